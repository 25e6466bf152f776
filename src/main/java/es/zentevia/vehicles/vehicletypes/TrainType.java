package es.zentevia.vehicles.vehicletypes;

import es.zentevia.vehicles.interfaces.VehicleSubType;

import org.bukkit.inventory.ItemStack;

/**
 * One configured model of a train (a key of its config section), as VehiclesMain.loadConfiguration
 * builds it. The items are what VehicleManager.spawn puts on the model's stands.
 */
public class TrainType implements VehicleSubType {

	private final ItemStack wheelItem;
	private final ItemStack lampItem;
	private final ItemStack chimneyItem;
	private final double maxSpeed;
	private final String name;
	private final String displayName;
	private final double acelerationValue;
	private final double maxHealth;
	private final String permission;
	private final int fuelCapacity;
	private final double fuelWasteSpeed;

	public TrainType(ItemStack wheelItem, ItemStack lampItem, ItemStack chimneyItem, double maxSpeed, String name, String displayName, double acelerationValue, double maxHealth, String permission, int fuelCapacity, double fuelWasteSpeed) {
		this.wheelItem = wheelItem;
		this.lampItem = lampItem;
		this.chimneyItem = chimneyItem;
		this.maxSpeed = maxSpeed;
		this.name = name;
		this.displayName = displayName;
		this.acelerationValue = acelerationValue;
		this.maxHealth = maxHealth;
		this.permission = permission;
		this.fuelCapacity = fuelCapacity;
		this.fuelWasteSpeed = fuelWasteSpeed;
	}

	public ItemStack getWheelItem() {
		return wheelItem;
	}

	public ItemStack getLampItem() {
		return lampItem;
	}

	public ItemStack getChimneyItem() {
		return chimneyItem;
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
