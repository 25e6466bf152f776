package es.zentevia.vehicles.vehicletypes;

import es.zentevia.vehicles.interfaces.VehicleSubType;

import org.bukkit.inventory.ItemStack;

/**
 * One configured model of a plane (a key of its config section), as VehiclesMain.loadConfiguration
 * builds it. The items are what VehicleManager.spawn puts on the model's stands.
 */
public class PlaneType implements VehicleSubType {

	private final ItemStack mainItem;
	private final ItemStack wheelItem;
	private final ItemStack wingsItem;
	private final double maxSpeed;
	private final String name;
	private final String displayName;
	private final double acelerationValue;
	private final double takeOffSpeed;
	private final float bombPower;
	private final double maxHealth;
	private final String permission;
	private final int fuelCapacity;
	private final double fuelWasteSpeed;

	public PlaneType(ItemStack mainItem, ItemStack wheelItem, ItemStack wingsItem, double maxSpeed, String name, String displayName, double acelerationValue, double takeOffSpeed, float bombPower, double maxHealth, String permission, int fuelCapacity, double fuelWasteSpeed) {
		this.mainItem = mainItem;
		this.wheelItem = wheelItem;
		this.wingsItem = wingsItem;
		this.maxSpeed = maxSpeed;
		this.name = name;
		this.displayName = displayName;
		this.acelerationValue = acelerationValue;
		this.takeOffSpeed = takeOffSpeed;
		this.bombPower = bombPower;
		this.maxHealth = maxHealth;
		this.permission = permission;
		this.fuelCapacity = fuelCapacity;
		this.fuelWasteSpeed = fuelWasteSpeed;
	}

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

	public double getTakeOffSpeed() {
		return takeOffSpeed;
	}

	public float getBombPower() {
		return bombPower;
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
