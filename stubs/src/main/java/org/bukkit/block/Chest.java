// Stand-in for the Spigot API: the state of a chest with its 27-slot inventory.
package org.bukkit.block;

import org.bukkit.block.data.BlockData;

public class Chest extends Container {

	Chest(Block block, BlockData data) {
		super(block, data, "Chest");
	}
}
