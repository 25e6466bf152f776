// Stand-in for the Spigot API: the state of a chest with its 27-slot inventory.
package org.bukkit.block;

import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Chest extends BlockState implements InventoryHolder {

	private final Inventory inventory = new Inventory(this, 27, "Chest");

	Chest(Block block, BlockData data) {
		super(block, data);
	}

	@Override
	public Inventory getInventory() {
		return inventory;
	}

	@Override
	public BlockState copy() {
		Chest c = (Chest) super.copy();
		c.inventory.setContents(Inventory.cloneItems(inventory.getContents()));
		return c;
	}
}
