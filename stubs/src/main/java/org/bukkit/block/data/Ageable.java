// Stand-in for the Spigot API: block data with a growth age (crops).
package org.bukkit.block.data;

public interface Ageable extends BlockData {

	int getAge();

	int getMaximumAge();
}
