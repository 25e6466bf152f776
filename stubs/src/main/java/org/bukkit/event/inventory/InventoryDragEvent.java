// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {

	private static final HandlerList handlers = new HandlerList();
	private final Map<Integer, ItemStack> addedItems;

	public InventoryDragEvent(InventoryView what, ItemStack newCursor, ItemStack oldCursor, boolean right, Map<Integer, ItemStack> slots) {
		super(what);
		this.addedItems = slots;
	}

	public Set<Integer> getRawSlots() {
		return addedItems.keySet();
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
