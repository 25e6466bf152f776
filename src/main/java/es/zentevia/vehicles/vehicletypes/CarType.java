/*
 * Keeps one car model's settings in final fields that the constructor sets once, and the getters
 * return them unchanged. The shared name, display name, permission, health and fuel capacity are
 * passed up to SubType. No value is checked, so a null item or an out-of-range number is kept as
 * given.
 */
package es.zentevia.vehicles.vehicletypes;

import org.bukkit.inventory.ItemStack;

/**
 * One configured model of a car (a key of its config section), as VehiclesMain.loadConfiguration
 * builds it. The items are what VehicleManager.spawn puts on the model's stands.
 */
public class CarType extends SubType {

	private final ItemStack mainItem;
	private final ItemStack wheelItem;
	private final ItemStack lightsItem;
	private final ItemStack backLightsItem;
	private final ItemStack steeringWheelItem;
	private final double maxSpeed;
	private final double maxBackwardsSpeed;
	private final double acelerationValue;
	private final double fuelWasteSpeed;

	/**
	 * The arguments are positional and don't follow the field order: the two speeds come before
	 * name and displayName, and maxHealth, permission and fuelCapacity sit between
	 * acelerationValue and fuelWasteSpeed. A swapped pair of doubles still compiles and stores
	 * each value in the wrong field.
	 */
	public CarType(ItemStack mainItem, ItemStack wheelItem, ItemStack lightsItem, ItemStack backLightsItem, ItemStack steeringWheelItem, double maxSpeed, double maxBackwardsSpeed, String name, String displayName, double acelerationValue, double maxHealth, String permission, int fuelCapacity, double fuelWasteSpeed) {
		super(name, displayName, permission, maxHealth, fuelCapacity);
		this.mainItem = mainItem;
		this.wheelItem = wheelItem;
		this.lightsItem = lightsItem;
		this.backLightsItem = backLightsItem;
		this.steeringWheelItem = steeringWheelItem;
		this.maxSpeed = maxSpeed;
		this.maxBackwardsSpeed = maxBackwardsSpeed;
		this.acelerationValue = acelerationValue;
		this.fuelWasteSpeed = fuelWasteSpeed;
	}

	/**
	 * Returns the stored ItemStack itself, not a copy, so a change to it reaches every later
	 * caller of this getter.
	 */
	public ItemStack getMainItem() {
		return mainItem;
	}

	public ItemStack getWheelItem() {
		return wheelItem;
	}

	public ItemStack getLightsItem() {
		return lightsItem;
	}

	public ItemStack getBackLightsItem() {
		return backLightsItem;
	}

	public ItemStack getSteeringWheelItem() {
		return steeringWheelItem;
	}

	public double getMaxSpeed() {
		return maxSpeed;
	}

	public double getMaxBackwardsSpeed() {
		return maxBackwardsSpeed;
	}

	public double getAcelerationValue() {
		return acelerationValue;
	}

	public double getFuelWasteSpeed() {
		return fuelWasteSpeed;
	}
}
