/*
 * Holds one tractor model's settings in final fields: eight stand items plus forward and backward
 * speed limits, acceleration, fuel burn and harvest speed. The name, display name, permission, max
 * health and fuel capacity go to SubType's constructor. Values are stored exactly as passed, with
 * no range or null checks, and each getter returns its field unchanged.
 */
package es.zentevia.vehicles.vehicletypes;

import org.bukkit.inventory.ItemStack;

/**
 * One configured model of a tractor (a key of its config section), as VehiclesMain.loadConfiguration
 * builds it. The items are what VehicleManager.spawn puts on the model's stands.
 */
public class TractorType extends SubType {

	private final ItemStack mainItem;
	private final ItemStack wheelItem;
	private final ItemStack wheelCoverItem;
	private final ItemStack motorItem;
	private final ItemStack bottomItem;
	private final ItemStack steeringWheelItem;
	private final ItemStack bigWheelOutsideItem;
	private final ItemStack bigWheelInsideItem;
	private final double maxSpeed;
	/**
	 * Kept apart from maxSpeed, so reversing can have its own cap; nothing here ties the two
	 * values together.
	 */
	private final double maxBackwardsSpeed;
	private final double acelerationValue;
	private final double fuelWasteSpeed;
	/**
	 * An int, unlike the other tuning numbers, which are all doubles.
	 */
	private final int harvestSpeed;

	/**
	 * Parameter order is not field order: name and displayName follow maxBackwardsSpeed, then come
	 * acelerationValue, maxHealth, permission and fuelCapacity, with harvestSpeed last. maxSpeed,
	 * maxBackwardsSpeed and acelerationValue are doubles, so mixing them up at a call site
	 * compiles silently.
	 */
	public TractorType(ItemStack mainItem, ItemStack wheelItem, ItemStack wheelCoverItem, ItemStack motorItem, ItemStack bottomItem, ItemStack steeringWheelItem, ItemStack bigWheelOutsideItem, ItemStack bigWheelInsideItem, double maxSpeed, double maxBackwardsSpeed, String name, String displayName, double acelerationValue, double maxHealth, String permission, int fuelCapacity, double fuelWasteSpeed, int harvestSpeed) {
		super(name, displayName, permission, maxHealth, fuelCapacity);
		this.mainItem = mainItem;
		this.wheelItem = wheelItem;
		this.wheelCoverItem = wheelCoverItem;
		this.motorItem = motorItem;
		this.bottomItem = bottomItem;
		this.steeringWheelItem = steeringWheelItem;
		this.bigWheelOutsideItem = bigWheelOutsideItem;
		this.bigWheelInsideItem = bigWheelInsideItem;
		this.maxSpeed = maxSpeed;
		this.maxBackwardsSpeed = maxBackwardsSpeed;
		this.acelerationValue = acelerationValue;
		this.fuelWasteSpeed = fuelWasteSpeed;
		this.harvestSpeed = harvestSpeed;
	}

	public ItemStack getMainItem() {
		return mainItem;
	}

	public ItemStack getWheelItem() {
		return wheelItem;
	}

	public ItemStack getWheelCoverItem() {
		return wheelCoverItem;
	}

	public ItemStack getMotorItem() {
		return motorItem;
	}

	public ItemStack getBottomItem() {
		return bottomItem;
	}

	public ItemStack getSteeringWheelItem() {
		return steeringWheelItem;
	}

	public ItemStack getBigWheelOutsideItem() {
		return bigWheelOutsideItem;
	}

	public ItemStack getBigWheelInsideItem() {
		return bigWheelInsideItem;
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

	public int getHarvestSpeed() {
		return harvestSpeed;
	}
}
