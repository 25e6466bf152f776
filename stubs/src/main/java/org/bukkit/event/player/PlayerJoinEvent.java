// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerJoinEvent extends PlayerEvent {

	private static final HandlerList handlers = new HandlerList();
	private String message;

	public PlayerJoinEvent(Player player, String joinMessage) {
		super(player);
		this.message = joinMessage;
	}

	public String getJoinMessage() {
		return message;
	}

	public void setJoinMessage(String joinMessage) {
		this.message = joinMessage;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
