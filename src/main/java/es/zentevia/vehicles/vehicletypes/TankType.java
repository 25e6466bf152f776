/*
 * Holds one tank model's settings in final fields: six stand items, speed, acceleration, missile
 * power and fuel burn. The name, display name, permission, max health and fuel capacity go to
 * SubType's constructor and are not kept here. Nothing is checked or changed on the way in, so a
 * null item or a negative speed from the configuration is stored and returned as given.
 */
package es.zentevia.vehicles.vehicletypes;

import org.bukkit.inventory.ItemStack;

/**
 * One configured model of a tank (a key of its config section), as VehiclesMain.loadConfiguration
 * builds it. The items are what VehicleManager.spawn puts on the model's stands.
 */
public class TankType extends SubType {

	private final ItemStack mainItem;
	private final ItemStack mainItem2;
	private final ItemStack firstChainsItem;
	private final ItemStack secondChainsItem;
	private final ItemStack thirdChainsItem;
	private final ItemStack cannonItem;
	private final double maxSpeed;
	private final double acelerationValue;
	/**
	 * The only float among the numbers; the others are doubles, so callers must pass a float
	 * literal or cast.
	 */
	private final float missilePower;
	private final double fuelWasteSpeed;

	/**
	 * Parameter order differs from field order: name and displayName come between maxSpeed and
	 * acelerationValue, and maxHealth, permission and fuelCapacity sit between missilePower and
	 * fuelWasteSpeed. Two adjacent doubles swapped by a caller compile without error.
	 */
	public TankType(ItemStack mainItem, ItemStack mainItem2, ItemStack firstChainsItem, ItemStack secondChainsItem, ItemStack thirdChainsItem, ItemStack cannonItem, double maxSpeed, String name, String displayName, double acelerationValue, float missilePower, double maxHealth, String permission, int fuelCapacity, double fuelWasteSpeed) {
		super(name, displayName, permission, maxHealth, fuelCapacity);
		this.mainItem = mainItem;
		this.mainItem2 = mainItem2;
		this.firstChainsItem = firstChainsItem;
		this.secondChainsItem = secondChainsItem;
		this.thirdChainsItem = thirdChainsItem;
		this.cannonItem = cannonItem;
		this.maxSpeed = maxSpeed;
		this.acelerationValue = acelerationValue;
		this.missilePower = missilePower;
		this.fuelWasteSpeed = fuelWasteSpeed;
	}

	public ItemStack getMainItem() {
		return mainItem;
	}

	public ItemStack getMainItem2() {
		return mainItem2;
	}

	public ItemStack getFirstChainsItem() {
		return firstChainsItem;
	}

	public ItemStack getSecondChainsItem() {
		return secondChainsItem;
	}

	public ItemStack getThirdChainsItem() {
		return thirdChainsItem;
	}

	public ItemStack getCannonItem() {
		return cannonItem;
	}

	public double getMaxSpeed() {
		return maxSpeed;
	}

	public double getAcelerationValue() {
		return acelerationValue;
	}

	public float getMissilePower() {
		return missilePower;
	}

	public double getFuelWasteSpeed() {
		return fuelWasteSpeed;
	}
}
