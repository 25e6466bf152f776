package es.zentevia.vehicles.events;

import es.zentevia.vehicles.enums.VehicleType;
import es.zentevia.vehicles.interfaces.VehicleSubType;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a player is about to mount a parked vehicle. Cancelling it keeps the player off.
 * The subtype is null when the vehicle's subtype is no longer configured.
 */
public class VehicleEnterEvent extends Event implements Cancellable {
	
	private static final HandlerList handlers = new HandlerList();
	
	private final Player player;
	private final VehicleSubType subType;
	private final VehicleType vehicleType;
	private final ArmorStand mainStand;
	private boolean cancelled = false;
	
	public VehicleEnterEvent(Player player, VehicleSubType subType, VehicleType vehicleType, ArmorStand mainStand) {
		this.player = player;
		this.subType = subType;
		this.vehicleType = vehicleType;
		this.mainStand = mainStand;
	}
	
	public Player getPlayer() {
		return player;
	}
	
	public VehicleSubType getSubType() {
		return subType;
	}
	
	public VehicleType getVehicleType() {
		return vehicleType;
	}
	
	public ArmorStand getMainStand() {
		return mainStand;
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
