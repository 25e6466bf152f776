// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.spigotmc.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityEvent;

public class EntityMountEvent extends EntityEvent implements Cancellable {

	private static final HandlerList handlers = new HandlerList();
	private final Entity mount;
	private boolean cancelled;

	public EntityMountEvent(Entity what, Entity mount) {
		super(what);
		this.mount = mount;
	}

	public Entity getMount() {
		return mount;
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
