/*
 * Keeps one racing car model's four part items, its forward and backward speed limits,
 * acceleration and fuel use in final fields set once by the constructor. The common values go up
 * to SubType, and no input is checked.
 */
package es.zentevia.vehicles.vehicletypes;

import org.bukkit.inventory.ItemStack;

/**
 * One configured model of a racing car (a key of its config section), as VehiclesMain.loadConfiguration
 * builds it. The items are what VehicleManager.spawn puts on the model's stands.
 */
public class RacingCarType extends SubType {

	private final ItemStack mainItem;
	private final ItemStack wheelItem;
	private final ItemStack glassItem;
	private final ItemStack wingItem;
	private final double maxSpeed;
	private final double maxBackwardsSpeed;
	private final double acelerationValue;
	private final double fuelWasteSpeed;

	/**
	 * The four ItemStacks come first, in field order. name and displayName follow the two speeds,
	 * and maxHealth, permission and fuelCapacity come before fuelWasteSpeed.
	 */
	public RacingCarType(ItemStack mainItem, ItemStack wheelItem, ItemStack glassItem, ItemStack wingItem, double maxSpeed, double maxBackwardsSpeed, String name, String displayName, double acelerationValue, double maxHealth, String permission, int fuelCapacity, double fuelWasteSpeed) {
		super(name, displayName, permission, maxHealth, fuelCapacity);
		this.mainItem = mainItem;
		this.wheelItem = wheelItem;
		this.glassItem = glassItem;
		this.wingItem = wingItem;
		this.maxSpeed = maxSpeed;
		this.maxBackwardsSpeed = maxBackwardsSpeed;
		this.acelerationValue = acelerationValue;
		this.fuelWasteSpeed = fuelWasteSpeed;
	}

	/**
	 * Returns the stored ItemStack itself, not a copy, so a change to it reaches every caller.
	 */
	public ItemStack getMainItem() {
		return mainItem;
	}

	public ItemStack getWheelItem() {
		return wheelItem;
	}

	public ItemStack getGlassItem() {
		return glassItem;
	}

	public ItemStack getWingItem() {
		return wingItem;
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
