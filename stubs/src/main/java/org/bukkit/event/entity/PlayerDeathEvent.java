// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends EntityEvent {

	private static final HandlerList handlers = new HandlerList();
	public PlayerDeathEvent(Player player, List<ItemStack> drops, int droppedExp, String deathMessage) {
		super(player);
	}

	@Override
	public Player getEntity() {
		return (Player) entity;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
