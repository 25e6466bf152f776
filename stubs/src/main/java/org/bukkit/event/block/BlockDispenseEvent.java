// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class BlockDispenseEvent extends BlockEvent implements Cancellable {

	private static final HandlerList handlers = new HandlerList();
	private final ItemStack item;
	private boolean cancelled;

	public BlockDispenseEvent(Block block, ItemStack dispensed, Vector velocity) {
		super(block);
		this.item = dispensed;
	}

	public ItemStack getItem() {
		return item.clone();
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
