package es.zentevia.vehicles.events;

import es.zentevia.vehicles.interfaces.Vehicle;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when the driver leaves a vehicle. Cancelling it seats the driver again (while online);
 * setRemoveOnDismount(true) hands the vehicle back as an item even where the config keeps it.
 */
public class VehicleExitEvent extends Event implements Cancellable {
	
	private static final HandlerList handlers = new HandlerList();
	
	private final Player player;
	private final Vehicle vehicle;
	private boolean cancelled = false;
	private boolean removeOnDismount = false;
	
	public VehicleExitEvent(Player player, Vehicle vehicle) {
		this.player = player;
		this.vehicle = vehicle;
	}
	
	public Player getPlayer() {
		return player;
	}
	
	public Vehicle getVehicle() {
		return vehicle;
	}
	
	public boolean removeOnDismountSet() {
		return removeOnDismount;
	}
	
	public void setRemoveOnDismount(boolean removeOnDismount) {
		this.removeOnDismount = removeOnDismount;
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
