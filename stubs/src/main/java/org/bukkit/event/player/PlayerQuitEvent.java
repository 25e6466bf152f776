// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerQuitEvent extends PlayerEvent {

	private static final HandlerList handlers = new HandlerList();

	public PlayerQuitEvent(Player player, String quitMessage) {
		super(player);
	}


	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
