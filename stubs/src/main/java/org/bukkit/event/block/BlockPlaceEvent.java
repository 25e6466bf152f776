// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {

	private static final HandlerList handlers = new HandlerList();
	private final ItemStack itemInHand;
	private final Player player;
	private final EquipmentSlot hand;
	private final boolean canBuild;
	private boolean cancelled;

	/**
	 * Ignores the replaced state and the block placed against, which the Spigot event keeps for
	 * getBlockReplacedState and getBlockAgainst.
	 */
	public BlockPlaceEvent(Block placedBlock, BlockState replacedBlockState, Block placedAgainst, ItemStack itemInHand, Player thePlayer, boolean canBuild, EquipmentSlot hand) {
		super(placedBlock);
		this.itemInHand = itemInHand;
		this.player = thePlayer;
		this.canBuild = canBuild;
		this.hand = hand;
	}

	public Player getPlayer() {
		return player;
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public EquipmentSlot getHand() {
		return hand;
	}

	public boolean canBuild() {
		return canBuild;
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
