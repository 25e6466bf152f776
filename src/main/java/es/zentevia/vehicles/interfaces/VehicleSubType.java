package es.zentevia.vehicles.interfaces;

/**
 * One configured model of a vehicle type (a key of its config section).
 */
public interface VehicleSubType {
	
	String getName();
	
	String getDisplayName();
	
	/**
	 * The permission needed to place it, or null.
	 */
	String getPermission();
	
	double getMaxHealth();
	
	/**
	 * The fuel tank size; 0 for the types without fuel.
	 */
	int getFuelCapacity();
}
