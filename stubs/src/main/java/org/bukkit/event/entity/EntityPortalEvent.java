// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityPortalEvent extends EntityEvent implements Cancellable {

	private static final HandlerList handlers = new HandlerList();
	private final Location from;
	private Location to;
	private boolean cancelled;

	public EntityPortalEvent(Entity entity, Location from, Location to) {
		super(entity);
		this.from = from;
		this.to = to;
	}

	public Location getFrom() {
		return from;
	}

	public Location getTo() {
		return to;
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
