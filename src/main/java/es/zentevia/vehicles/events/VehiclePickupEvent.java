/*
 * Carries who is picking up which parked vehicle, and where, together with two flags a listener
 * can set: cancelled and the permission override. Everything else is fixed at construction. One
 * static handler list is returned by both handler getters, as Bukkit's event registration needs.
 */
package es.zentevia.vehicles.events;

import es.zentevia.vehicles.enums.VehicleType;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a player sneak-clicks a parked vehicle to pick it up. Cancelling it stops the
 * pickup; enabling the permission override lets a player who is not the owner pick it up.
 */
public class VehiclePickupEvent extends Event implements Cancellable {
	
	private static final HandlerList handlers = new HandlerList();
	
	private final Player player;
	/**
	 * The owner's UUID in string form, kept as the caller passed it; the event does not parse it.
	 */
	private final String ownerUUID;
	private final Location location;
	private final String subTypeName;
	private final VehicleType vehicleType;
	private boolean cancelled = false;
	/**
	 * Starts false, so the owner check applies unless a listener turns the override on.
	 */
	private boolean overridePermission = false;
	
	/**
	 * Values are stored as passed, with no null checks.
	 */
	public VehiclePickupEvent(Player player, String ownerUUID, Location location, String subTypeName, VehicleType vehicleType) {
		this.player = player;
		this.ownerUUID = ownerUUID;
		this.location = location;
		this.subTypeName = subTypeName;
		this.vehicleType = vehicleType;
	}
	
	public Player getPlayer() {
		return player;
	}
	
	public String getOwnerUUID() {
		return ownerUUID;
	}
	
	public Location getLocation() {
		return location;
	}
	
	public String getSubTypeName() {
		return subTypeName;
	}
	
	public VehicleType getVehicleType() {
		return vehicleType;
	}
	
	public boolean isOverridePermissionEnabled() {
		return overridePermission;
	}
	
	public void setOverridePermissionEnabled(boolean overridePermission) {
		this.overridePermission = overridePermission;
	}
	
	@Override
	public boolean isCancelled() {
		return cancelled;
	}
	
	@Override
	public void setCancelled(boolean cancel) {
		this.cancelled = cancel;
	}
	
	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
	
	public static HandlerList getHandlerList() {
		return handlers;
	}
}
