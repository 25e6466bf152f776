// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockBreakEvent extends BlockEvent implements Cancellable {

	private static final HandlerList handlers = new HandlerList();
	private final Player player;
	private boolean dropItems = true;
	private boolean cancelled;

	public BlockBreakEvent(Block theBlock, Player player) {
		super(theBlock);
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}

	/** Whether the block drops its items when broken (true unless a handler said otherwise). */
	public boolean isDropItems() {
		return dropItems;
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

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
