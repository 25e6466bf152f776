// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class CreatureSpawnEvent extends EntityEvent implements Cancellable {

	private static final HandlerList handlers = new HandlerList();
	private final SpawnReason spawnReason;
	private boolean cancelled;

	public CreatureSpawnEvent(LivingEntity spawnee, SpawnReason spawnReason) {
		super(spawnee);
		this.spawnReason = spawnReason;
	}

	@Override
	public LivingEntity getEntity() {
		return (LivingEntity) entity;
	}

	public SpawnReason getSpawnReason() {
		return spawnReason;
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

	public enum SpawnReason {
		CUSTOM
	}
}
