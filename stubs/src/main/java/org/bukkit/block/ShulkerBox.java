// Stand-in for the Spigot API: the state of a shulker box with its 27-slot inventory.
package org.bukkit.block;

import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class ShulkerBox extends BlockState implements InventoryHolder {

	private final Inventory inventory = new Inventory(this, 27, "Shulker Box");

	ShulkerBox(Block block, BlockData data) {
		super(block, data);
	}

	@Override
	public Inventory getInventory() {
		return inventory;
	}

	@Override
	public BlockState copy() {
		ShulkerBox c = (ShulkerBox) super.copy();
		c.inventory.setContents(Inventory.cloneItems(inventory.getContents()));
		return c;
	}
}
