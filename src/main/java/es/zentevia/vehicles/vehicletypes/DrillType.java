package es.zentevia.vehicles.vehicletypes;

import es.zentevia.vehicles.interfaces.VehicleSubType;

import org.bukkit.inventory.ItemStack;

/**
 * One configured model of a drill (a key of its config section), as VehiclesMain.loadConfiguration
 * builds it. The items are what VehicleManager.spawn puts on the model's stands.
 */
public class DrillType implements VehicleSubType {

	private final ItemStack mainItem;
	private final ItemStack wheelItem;
	private final double maxSpeed;
	private final double maxBackwardsSpeed;
	private final String name;
	private final String displayName;
	private final double acelerationValue;
	private final double maxHealth;
	private final String permission;
	private final int fuelCapacity;
	private final double fuelWasteSpeed;
	private final int hardness;
	private final int fortuneLevel;
	private final int silkTouchLevel;
	private final double blockBreakDamage;
	private final int animationDelay;
	private final int miningSpeed;

	public DrillType(ItemStack mainItem, ItemStack wheelItem, double maxSpeed, double maxBackwardsSpeed, String name, String displayName, double acelerationValue, double maxHealth, String permission, int fuelCapacity, double fuelWasteSpeed, int hardness, int fortuneLevel, int silkTouchLevel, double blockBreakDamage, int animationDelay, int miningSpeed) {
		this.mainItem = mainItem;
		this.wheelItem = wheelItem;
		this.maxSpeed = maxSpeed;
		this.maxBackwardsSpeed = maxBackwardsSpeed;
		this.name = name;
		this.displayName = displayName;
		this.acelerationValue = acelerationValue;
		this.maxHealth = maxHealth;
		this.permission = permission;
		this.fuelCapacity = fuelCapacity;
		this.fuelWasteSpeed = fuelWasteSpeed;
		this.hardness = hardness;
		this.fortuneLevel = fortuneLevel;
		this.silkTouchLevel = silkTouchLevel;
		this.blockBreakDamage = blockBreakDamage;
		this.animationDelay = animationDelay;
		this.miningSpeed = miningSpeed;
	}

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
