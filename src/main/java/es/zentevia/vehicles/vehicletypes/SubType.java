package es.zentevia.vehicles.vehicletypes;

import es.zentevia.vehicles.interfaces.VehicleSubType;

/**
 * What every configured model holds: its key, display name, permission, health and fuel tank
 * (0 for the types that burn no fuel).
 */
public abstract class SubType implements VehicleSubType {

	private final String name;
	private final String displayName;
	private final String permission;
	private final double maxHealth;
	private final int fuelCapacity;

	protected SubType(String name, String displayName, String permission, double maxHealth, int fuelCapacity) {
		this.name = name;
		this.displayName = displayName;
		this.permission = permission;
		this.maxHealth = maxHealth;
		this.fuelCapacity = fuelCapacity;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getPermission() {
		return permission;
	}

	@Override
	public double getMaxHealth() {
		return maxHealth;
	}

	@Override
	public int getFuelCapacity() {
		return fuelCapacity;
	}
}
