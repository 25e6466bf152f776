/*
 * Keeps one mecha model's settings: fourteen part items, movement and fuel numbers, three thrust
 * values, and separate gun and hook groups that each have an enabled flag. The constructor fixes
 * every value once in final fields and passes name, display name, permission, health and fuel
 * capacity to SubType; the getters return them unchanged. Each value is stored whether or not its
 * group is enabled, and nothing is checked for null or range.
 */
package es.zentevia.vehicles.vehicletypes;

import org.bukkit.Color;
import org.bukkit.inventory.ItemStack;

/**
 * One configured model of a mecha (a key of its config section), as VehiclesMain.loadConfiguration
 * builds it. The items are what VehicleManager.spawn puts on the model's stands.
 */
public class MechaType extends SubType {

	private final ItemStack bodyItem1;
	private final ItemStack bodyItem2;
	private final ItemStack wheelItem1;
	private final ItemStack wheelItem2;
	private final ItemStack jointsItem;
	private final ItemStack leftHandItem;
	private final ItemStack seatItem;
	private final ItemStack armsItem;
	private final ItemStack gunItem1;
	private final ItemStack gunItem2;
	private final ItemStack headLampItem;
	private final ItemStack shoulderItem;
	private final ItemStack wheelJointItem1;
	private final ItemStack wheelJointItem2;
	private final double maxSpeed;
	private final double maxBackwardsSpeed;
	private final double acelerationValue;
	private final double fuelWasteSpeed;
	/**
	 * The three thrust values are plain doubles; the class sets no relation between them and
	 * doesn't require any of them to be positive.
	 */
	private final double thrustAcceleration;
	private final double thrustTime;
	private final double thrustRecoverSpeed;
	/**
	 * The gun values from here to gunShootDelay are kept even when gunEnabled is false; this class
	 * does not tie them to the flag.
	 */
	private final boolean gunEnabled;
	private final double gunRange;
	private final double gunProjectileSpeed;
	private final double gunDamage;
	private final double gunFuelWaste;
	/**
	 * gunColor is a Bukkit Color object held by reference, and the constructor accepts null for
	 * it.
	 */
	private final Color gunColor;
	private final double gunShootDelay;
	/**
	 * The hook group mirrors the gun group with range, projectile speed, shoot delay, damage and
	 * fuel waste, but has no colour. It is likewise stored regardless of hookEnabled.
	 */
	private final boolean hookEnabled;
	private final double hookRange;
	private final double hookProjectileSpeed;
	private final double hookShootDelay;
	private final double hookDamage;
	private final double hookFuelWaste;

	/**
	 * The parameters run as follows: the fourteen items in field order, then maxSpeed,
	 * maxBackwardsSpeed, name, displayName, acelerationValue, maxHealth, permission, fuelCapacity,
	 * fuelWasteSpeed, the three thrust values, the seven gun values and the six hook values. The
	 * gun group takes gunShootDelay last, after gunColor, while the hook group takes
	 * hookShootDelay before hookDamage, so the two groups are not in the same order.
	 */
	public MechaType(ItemStack bodyItem1, ItemStack bodyItem2, ItemStack wheelItem1, ItemStack wheelItem2, ItemStack jointsItem, ItemStack leftHandItem, ItemStack seatItem, ItemStack armsItem, ItemStack gunItem1, ItemStack gunItem2, ItemStack headLampItem, ItemStack shoulderItem, ItemStack wheelJointItem1, ItemStack wheelJointItem2, double maxSpeed, double maxBackwardsSpeed, String name, String displayName, double acelerationValue, double maxHealth, String permission, int fuelCapacity, double fuelWasteSpeed, double thrustAcceleration, double thrustTime, double thrustRecoverSpeed, boolean gunEnabled, double gunRange, double gunProjectileSpeed, double gunDamage, double gunFuelWaste, Color gunColor, double gunShootDelay, boolean hookEnabled, double hookRange, double hookProjectileSpeed, double hookShootDelay, double hookDamage, double hookFuelWaste) {
		super(name, displayName, permission, maxHealth, fuelCapacity);
		this.bodyItem1 = bodyItem1;
		this.bodyItem2 = bodyItem2;
		this.wheelItem1 = wheelItem1;
		this.wheelItem2 = wheelItem2;
		this.jointsItem = jointsItem;
		this.leftHandItem = leftHandItem;
		this.seatItem = seatItem;
		this.armsItem = armsItem;
		this.gunItem1 = gunItem1;
		this.gunItem2 = gunItem2;
		this.headLampItem = headLampItem;
		this.shoulderItem = shoulderItem;
		this.wheelJointItem1 = wheelJointItem1;
		this.wheelJointItem2 = wheelJointItem2;
		this.maxSpeed = maxSpeed;
		this.maxBackwardsSpeed = maxBackwardsSpeed;
		this.acelerationValue = acelerationValue;
		this.fuelWasteSpeed = fuelWasteSpeed;
		this.thrustAcceleration = thrustAcceleration;
		this.thrustTime = thrustTime;
		this.thrustRecoverSpeed = thrustRecoverSpeed;
		this.gunEnabled = gunEnabled;
		this.gunRange = gunRange;
		this.gunProjectileSpeed = gunProjectileSpeed;
		this.gunDamage = gunDamage;
		this.gunFuelWaste = gunFuelWaste;
		this.gunColor = gunColor;
		this.gunShootDelay = gunShootDelay;
		this.hookEnabled = hookEnabled;
		this.hookRange = hookRange;
		this.hookProjectileSpeed = hookProjectileSpeed;
		this.hookShootDelay = hookShootDelay;
		this.hookDamage = hookDamage;
		this.hookFuelWaste = hookFuelWaste;
	}

	/**
	 * The item getters return the stored ItemStacks themselves, not copies, so edits to them reach
	 * every caller.
	 */
	public ItemStack getBodyItem1() {
		return bodyItem1;
	}

	public ItemStack getBodyItem2() {
		return bodyItem2;
	}

	public ItemStack getWheelItem1() {
		return wheelItem1;
	}

	public ItemStack getWheelItem2() {
		return wheelItem2;
	}

	public ItemStack getJointsItem() {
		return jointsItem;
	}

	public ItemStack getLeftHandItem() {
		return leftHandItem;
	}

	public ItemStack getSeatItem() {
		return seatItem;
	}

	public ItemStack getArmsItem() {
		return armsItem;
	}

	public ItemStack getGunItem1() {
		return gunItem1;
	}

	public ItemStack getGunItem2() {
		return gunItem2;
	}

	public ItemStack getHeadLampItem() {
		return headLampItem;
	}

	public ItemStack getShoulderItem() {
		return shoulderItem;
	}

	public ItemStack getWheelJointItem1() {
		return wheelJointItem1;
	}

	public ItemStack getWheelJointItem2() {
		return wheelJointItem2;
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

	public double getThrustAcceleration() {
		return thrustAcceleration;
	}

	public double getThrustTime() {
		return thrustTime;
	}

	public double getThrustRecoverSpeed() {
		return thrustRecoverSpeed;
	}

	/**
	 * isGunEnabled and isHookEnabled only report the flags; the gun and hook getters below return
	 * their values either way.
	 */
	public boolean isGunEnabled() {
		return gunEnabled;
	}

	public double getGunRange() {
		return gunRange;
	}

	public double getGunProjectileSpeed() {
		return gunProjectileSpeed;
	}

	public double getGunDamage() {
		return gunDamage;
	}

	public double getGunFuelWaste() {
		return gunFuelWaste;
	}

	public Color getGunColor() {
		return gunColor;
	}

	public double getGunShootDelay() {
		return gunShootDelay;
	}

	public boolean isHookEnabled() {
		return hookEnabled;
	}

	public double getHookRange() {
		return hookRange;
	}

	public double getHookProjectileSpeed() {
		return hookProjectileSpeed;
	}

	public double getHookShootDelay() {
		return hookShootDelay;
	}

	public double getHookDamage() {
		return hookDamage;
	}

	public double getHookFuelWaste() {
		return hookFuelWaste;
	}
}
