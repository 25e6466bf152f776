/*
 * Keeps one drill model's movement, fuel and mining settings in final fields that the constructor
 * fixes once; the getters return them unchanged. The shared name, display name, permission, health
 * and fuel capacity go up to SubType. Nothing is range-checked, so a negative level, delay or
 * speed is stored as given.
 */
package es.zentevia.vehicles.vehicletypes;

import org.bukkit.inventory.ItemStack;

/**
 * One configured model of a drill (a key of its config section), as VehiclesMain.loadConfiguration
 * builds it. The items are what VehicleManager.spawn puts on the model's stands.
 */
public class DrillType extends SubType {

	private final ItemStack mainItem;
	private final ItemStack wheelItem;
	private final double maxSpeed;
	private final double maxBackwardsSpeed;
	private final double acelerationValue;
	private final double fuelWasteSpeed;
	private final int hardness;
	private final int fortuneLevel;
	private final int silkTouchLevel;
	private final double blockBreakDamage;
	private final int animationDelay;
	private final int miningSpeed;

	/**
	 * The constructor order differs from the field order: name and displayName come after the two
	 * speeds, and maxHealth, permission and fuelCapacity come before fuelWasteSpeed. The six
	 * mining values come last, in field order, and blockBreakDamage is the only double among them.
	 */
	public DrillType(ItemStack mainItem, ItemStack wheelItem, double maxSpeed, double maxBackwardsSpeed, String name, String displayName, double acelerationValue, double maxHealth, String permission, int fuelCapacity, double fuelWasteSpeed, int hardness, int fortuneLevel, int silkTouchLevel, double blockBreakDamage, int animationDelay, int miningSpeed) {
		super(name, displayName, permission, maxHealth, fuelCapacity);
		this.mainItem = mainItem;
		this.wheelItem = wheelItem;
		this.maxSpeed = maxSpeed;
		this.maxBackwardsSpeed = maxBackwardsSpeed;
		this.acelerationValue = acelerationValue;
		this.fuelWasteSpeed = fuelWasteSpeed;
		this.hardness = hardness;
		this.fortuneLevel = fortuneLevel;
		this.silkTouchLevel = silkTouchLevel;
		this.blockBreakDamage = blockBreakDamage;
		this.animationDelay = animationDelay;
		this.miningSpeed = miningSpeed;
	}

	/**
	 * Returns the held ItemStack itself, not a copy, so edits to it reach every caller.
	 */
	public ItemStack getMainItem() {
		return mainItem;
	}

	public ItemStack getWheelItem() {
		return wheelItem;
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

	public int getHardness() {
		return hardness;
	}

	public int getFortuneLevel() {
		return fortuneLevel;
	}

	public int getSilkTouchLevel() {
		return silkTouchLevel;
	}

	public double getBlockBreakDamage() {
		return blockBreakDamage;
	}

	public int getAnimationDelay() {
		return animationDelay;
	}

	public int getMiningSpeed() {
		return miningSpeed;
	}
}
