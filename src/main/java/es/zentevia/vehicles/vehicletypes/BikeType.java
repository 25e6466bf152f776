package es.zentevia.vehicles.vehicletypes;

import es.zentevia.vehicles.interfaces.VehicleSubType;

import org.bukkit.inventory.ItemStack;

/**
 * One configured model of a bike (a key of its config section), as VehiclesMain.loadConfiguration
 * builds it. The items are what VehicleManager.spawn puts on the model's stands.
 */
public class BikeType implements VehicleSubType {

	private final ItemStack seatItem;
	private final ItemStack wheelItem;
	private final ItemStack backLampItem;
	private final double maxSpeed;
	private final String name;
	private final String displayName;
	private final double acelerationValue;
	private final double maxHealth;
	private final String permission;
	private final int fuelCapacity;
	private final double fuelWasteSpeed;

	public BikeType(ItemStack seatItem, ItemStack wheelItem, ItemStack backLampItem, double maxSpeed, String name, String displayName, double acelerationValue, double maxHealth, String permission, int fuelCapacity, double fuelWasteSpeed) {
		this.seatItem = seatItem;
		this.wheelItem = wheelItem;
		this.backLampItem = backLampItem;
		this.maxSpeed = maxSpeed;
		this.name = name;
		this.displayName = displayName;
		this.acelerationValue = acelerationValue;
		this.maxHealth = maxHealth;
		this.permission = permission;
		this.fuelCapacity = fuelCapacity;
		this.fuelWasteSpeed = fuelWasteSpeed;
	}

	public ItemStack getSeatItem() {
		return seatItem;
	}

	public ItemStack getWheelItem() {
		return wheelItem;
	}

	public ItemStack getBackLampItem() {
		return backLampItem;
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
