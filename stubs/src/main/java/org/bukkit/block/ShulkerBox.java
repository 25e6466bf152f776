// Stand-in for the Spigot API: the state of a shulker box with its 27-slot inventory.
package org.bukkit.block;

import org.bukkit.block.data.BlockData;

public class ShulkerBox extends Container {

	ShulkerBox(Block block, BlockData data) {
		super(block, data, "Shulker Box");
	}
}
