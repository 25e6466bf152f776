/*
 * Keeps one plane model's three part items and its speed, take-off, bomb and fuel numbers in final
 * fields set once by the constructor. The shared values are passed to SubType, and nothing is
 * validated.
 */
package es.zentevia.vehicles.vehicletypes;

import org.bukkit.inventory.ItemStack;

/**
 * One configured model of a plane (a key of its config section), as VehiclesMain.loadConfiguration
 * builds it. The items are what VehicleManager.spawn puts on the model's stands.
 */
public class PlaneType extends SubType {

	private final ItemStack mainItem;
	private final ItemStack wheelItem;
	private final ItemStack wingsItem;
	private final double maxSpeed;
	private final double acelerationValue;
	private final double takeOffSpeed;
	private final float bombPower;
	private final double fuelWasteSpeed;

	/**
	 * name and displayName come after maxSpeed, and maxHealth, permission and fuelCapacity come
	 * after bombPower, so the order differs from the field order. bombPower is a float between
	 * doubles, so a double expression passed there needs a cast.
	 */
	public PlaneType(ItemStack mainItem, ItemStack wheelItem, ItemStack wingsItem, double maxSpeed, String name, String displayName, double acelerationValue, double takeOffSpeed, float bombPower, double maxHealth, String permission, int fuelCapacity, double fuelWasteSpeed) {
		super(name, displayName, permission, maxHealth, fuelCapacity);
		this.mainItem = mainItem;
		this.wheelItem = wheelItem;
		this.wingsItem = wingsItem;
		this.maxSpeed = maxSpeed;
		this.acelerationValue = acelerationValue;
		this.takeOffSpeed = takeOffSpeed;
		this.bombPower = bombPower;
		this.fuelWasteSpeed = fuelWasteSpeed;
	}

	/**
	 * Returns the held ItemStack itself, not a copy.
	 */
	public ItemStack getMainItem() {
		return mainItem;
	}

	public ItemStack getWheelItem() {
		return wheelItem;
	}

	public ItemStack getWingsItem() {
		return wingsItem;
	}

	public double getMaxSpeed() {
		return maxSpeed;
	}

	public double getAcelerationValue() {
		return acelerationValue;
	}

	public double getTakeOffSpeed() {
		return takeOffSpeed;
	}

	public float getBombPower() {
		return bombPower;
	}

	public double getFuelWasteSpeed() {
		return fuelWasteSpeed;
	}
}
