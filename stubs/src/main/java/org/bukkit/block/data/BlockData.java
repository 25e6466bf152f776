// Stand-in for the Spigot API: the state data of a block (material plus its properties).
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {

	Material getMaterial();

	String getAsString();

	BlockData clone();
}
