// Stand-in for the Spigot API: a thrown trident (the plug-in only tests for it; this host never throws one).
package org.bukkit.entity;

import org.bukkit.Location;

public abstract class Trident extends Projectile {

	protected Trident(Location at) {
		super(at, 0.5, 0.5);
	}
}
