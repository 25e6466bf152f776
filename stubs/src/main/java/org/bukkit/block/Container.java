// Stand-in for the Spigot API: a block state with a 27-slot inventory (chest, shulker box).
package org.bukkit.block;

import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public abstract class Container extends BlockState implements InventoryHolder {

	private final Inventory inventory;

	Container(Block block, BlockData data, String title) {
		super(block, data);
		inventory = new Inventory(this, 27, title);
	}

	@Override
	public Inventory getInventory() {
		return inventory;
	}

	@Override
	public BlockState copy() {
		Container c = (Container) super.copy();
		c.inventory.setContents(Inventory.cloneItems(inventory.getContents()));
		return c;
	}
}
