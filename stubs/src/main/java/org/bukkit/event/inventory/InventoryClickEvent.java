// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryInteractEvent {

	private static final HandlerList handlers = new HandlerList();
	private final InventoryType.SlotType slotType;
	private final int rawSlot;
	private final ClickType click;
	private final InventoryAction action;

	public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action) {
		super(view);
		this.slotType = type;
		this.rawSlot = slot;
		this.click = click;
		this.action = action;
	}

	/** The slot number in the whole view: slots below the top inventory's size are in the top inventory. */
	public int getRawSlot() {
		return rawSlot;
	}

	public InventoryType.SlotType getSlotType() {
		return slotType;
	}

	public ClickType getClick() {
		return click;
	}

	public InventoryAction getAction() {
		return action;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
