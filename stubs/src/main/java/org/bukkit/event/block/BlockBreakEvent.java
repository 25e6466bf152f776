// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockBreakEvent extends BlockEvent implements Cancellable {

	private static final HandlerList handlers = new HandlerList();
	private boolean cancelled;

	public BlockBreakEvent(Block theBlock, Player player) {
		super(theBlock);
	}

	/** Whether the broken block drops its items: always, as no handler of this server turns it off. */
	public boolean isDropItems() {
		return true;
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
