/*
 * Keeps one helicopter model's two part items and its flight and fuel numbers in final fields set
 * once by the constructor. The common name, display name, permission, health and fuel capacity go
 * up to SubType, and no value is checked.
 */
package es.zentevia.vehicles.vehicletypes;

import org.bukkit.inventory.ItemStack;

/**
 * One configured model of a helicopter (a key of its config section), as VehiclesMain.loadConfiguration
 * builds it. The items are what VehicleManager.spawn puts on the model's stands.
 */
public class HelicopterType extends SubType {

	private final ItemStack mainItem;
	private final ItemStack helixItem;
	private final double maxSpeed;
	private final double acelerationValue;
	private final double rotorSpeedValue;
	private final float missilePower;
	private final double fuelWasteSpeed;

	/**
	 * In the argument list, name and displayName follow maxSpeed. missilePower is a float among
	 * doubles, so passing a double expression there needs a cast.
	 */
	public HelicopterType(ItemStack mainItem, ItemStack helixItem, double maxSpeed, String name, String displayName, double acelerationValue, double rotorSpeedValue, float missilePower, double maxHealth, String permission, int fuelCapacity, double fuelWasteSpeed) {
		super(name, displayName, permission, maxHealth, fuelCapacity);
		this.mainItem = mainItem;
		this.helixItem = helixItem;
		this.maxSpeed = maxSpeed;
		this.acelerationValue = acelerationValue;
		this.rotorSpeedValue = rotorSpeedValue;
		this.missilePower = missilePower;
		this.fuelWasteSpeed = fuelWasteSpeed;
	}

	/**
	 * Returns the held ItemStack itself, not a copy.
	 */
	public ItemStack getMainItem() {
		return mainItem;
	}

	public ItemStack getHelixItem() {
		return helixItem;
	}

	public double getMaxSpeed() {
		return maxSpeed;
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

	public double getFuelWasteSpeed() {
		return fuelWasteSpeed;
	}
}
