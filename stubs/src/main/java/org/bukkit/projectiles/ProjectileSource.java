// Stand-in for the Spigot API: something that can shoot projectiles (players).
package org.bukkit.projectiles;

public interface ProjectileSource {
}
