/*
 * Notifies listeners that a vehicle hit something, without letting them cancel it; the vehicle is
 * stored exactly as given.
 */
package es.zentevia.vehicles.events;

import es.zentevia.vehicles.interfaces.Vehicle;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a driven vehicle runs into a block and stops.
 */
public class VehicleCollideEvent extends Event {
	
	/**
	 * One static list serves both getHandlers and getHandlerList, as Bukkit's handler registration
	 * requires.
	 */
	private static final HandlerList handlers = new HandlerList();
	
	private final Vehicle vehicle;
	
	public VehicleCollideEvent(Vehicle vehicle) {
		this.vehicle = vehicle;
	}
	
	public Vehicle getVehicle() {
		return vehicle;
	}
	
	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
	
	public static HandlerList getHandlerList() {
		return handlers;
	}
}
