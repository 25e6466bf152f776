/*
 * What VehicleCollideEvent and VehicleExitEvent hand their listeners: the vehicle's main stand,
 * riders, type and fuel, and calls to damage, heal or remove it.
 */
package es.zentevia.vehicles.interfaces;

import es.zentevia.vehicles.enums.VehicleType;

import java.util.List;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;

/**
 * A vehicle being ridden.
 */
public interface Vehicle {
	
	ArmorStand getMainStand();
	
	List<Player> getRidingPlayers();
	
	VehicleType getType();
	
	double getFuel();
	
	void setFuel(double fuel);
	
	long getInteractBlockingTime();
	
	void damage(double damage);
	
	void dismounted();
	
	void onDriverLeftClick();
	
	void onDriverRightClick();
	
	void remove();
	
	void setHealth(double health);
}
