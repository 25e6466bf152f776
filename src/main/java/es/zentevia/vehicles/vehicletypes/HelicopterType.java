package es.zentevia.vehicles.vehicletypes;

import es.zentevia.vehicles.interfaces.VehicleSubType;

import org.bukkit.inventory.ItemStack;

/**
 * One configured model of a helicopter (a key of its config section), as VehiclesMain.loadConfiguration
 * builds it. The items are what VehicleManager.spawn puts on the model's stands.
 */
public class HelicopterType implements VehicleSubType {

	private final ItemStack mainItem;
	private final ItemStack helixItem;
	private final double maxSpeed;
	private final String name;
	private final String displayName;
	private final double acelerationValue;
	private final double rotorSpeedValue;
	private final float missilePower;
	private final double maxHealth;
	private final String permission;
	private final int fuelCapacity;
	private final double fuelWasteSpeed;

	public HelicopterType(ItemStack mainItem, ItemStack helixItem, double maxSpeed, String name, String displayName, double acelerationValue, double rotorSpeedValue, float missilePower, double maxHealth, String permission, int fuelCapacity, double fuelWasteSpeed) {
		this.mainItem = mainItem;
		this.helixItem = helixItem;
		this.maxSpeed = maxSpeed;
		this.name = name;
		this.displayName = displayName;
		this.acelerationValue = acelerationValue;
		this.rotorSpeedValue = rotorSpeedValue;
		this.missilePower = missilePower;
		this.maxHealth = maxHealth;
		this.permission = permission;
		this.fuelCapacity = fuelCapacity;
		this.fuelWasteSpeed = fuelWasteSpeed;
	}

	public ItemStack getMainItem() {
		return mainItem;
	}

	public ItemStack getHelixItem() {
		return helixItem;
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

	public double getRotorSpeedValue() {
		return rotorSpeedValue;
	}

	public float getMissilePower() {
		return missilePower;
	}

	@Override
	public double getMaxHealth() {
		return maxHealth;
	}

	@Override
	public String getPermission() {
		return permission;
	}

	@Override
	public int getFuelCapacity() {
		return fuelCapacity;
	}

	public double getFuelWasteSpeed() {
		return fuelWasteSpeed;
	}
}
