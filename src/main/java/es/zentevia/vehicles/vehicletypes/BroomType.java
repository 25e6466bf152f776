package es.zentevia.vehicles.vehicletypes;

import es.zentevia.vehicles.interfaces.VehicleSubType;

/**
 * One configured model of a broom (a key of its config section), as VehiclesMain.loadConfiguration
 * builds it. The items are what VehicleManager.spawn puts on the model's stands.
 */
public class BroomType implements VehicleSubType {

	private final double maxSpeed;
	private final String name;
	private final String displayName;
	private final double acelerationValue;
	private final double upSpeedValue;
	private final double maxHealth;
	private final String permission;

	public BroomType(double maxSpeed, String name, String displayName, double acelerationValue, double upSpeedValue, double maxHealth, String permission) {
		this.maxSpeed = maxSpeed;
		this.name = name;
		this.displayName = displayName;
		this.acelerationValue = acelerationValue;
		this.upSpeedValue = upSpeedValue;
		this.maxHealth = maxHealth;
		this.permission = permission;
	}

	public double getMaxSpeed() {
		return maxSpeed;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	public double getAcelerationValue() {
		return acelerationValue;
	}

	public double getUpSpeedValue() {
		return upSpeedValue;
	}

	@Override
	public double getMaxHealth() {
		return maxHealth;
	}

	@Override
	public String getPermission() {
		return permission;
	}
}
