// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryInteractEvent {

	private static final HandlerList handlers = new HandlerList();
	private final int rawSlot;

	public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action) {
		super(view);
		this.rawSlot = slot;
	}

	/** The slot number in the whole view: slots below the top inventory's size are in the top inventory. */
	public int getRawSlot() {
		return rawSlot;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
