// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractEntityEvent extends PlayerEvent implements Cancellable {

	private static final HandlerList handlers = new HandlerList();
	protected Entity clickedEntity;
	private boolean cancelled;

	public PlayerInteractEntityEvent(Player who, Entity clickedEntity, EquipmentSlot hand) {
		super(who);
		this.clickedEntity = clickedEntity;
	}

	public Entity getRightClicked() {
		return clickedEntity;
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
