/*
 * Carries the placing player, the spot, the type and the subtype's name to listeners. Only the
 * cancelled flag can change after construction. One static handler list is returned by both
 * handler getters, as Bukkit requires.
 */
package es.zentevia.vehicles.events;

import es.zentevia.vehicles.enums.VehicleType;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before a vehicle item is placed. Cancelling it keeps the item and spawns nothing.
 */
public class VehiclePlaceEvent extends Event implements Cancellable {
	
	private static final HandlerList handlers = new HandlerList();
	
	private final Player player;
	private final Location location;
	private final VehicleType vehicleType;
	/**
	 * The subtype as a plain name, not a VehicleSubType object, so a listener that needs the model
	 * must look it up.
	 */
	private final String subTypeName;
	/**
	 * Starts false, so placement goes ahead unless a listener sets it.
	 */
	private boolean cancelled = false;
	
	public VehiclePlaceEvent(Player player, Location location, VehicleType vehicleType, String subTypeName) {
		this.player = player;
		this.location = location;
		this.vehicleType = vehicleType;
		this.subTypeName = subTypeName;
	}
	
	public Player getPlayer() {
		return player;
	}
	
	public Location getLocation() {
		return location;
	}
	
	public VehicleType getVehicleType() {
		return vehicleType;
	}
	
	public String getSubTypeName() {
		return subTypeName;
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
