package es.zentevia.vehicles.vehicletypes;

import org.bukkit.inventory.ItemStack;

/**
 * One configured model of a bike (a key of its config section), as VehiclesMain.loadConfiguration
 * builds it. The items are what VehicleManager.spawn puts on the model's stands.
 */
public class BikeType extends SubType {

	private final ItemStack seatItem;
	private final ItemStack wheelItem;
	private final ItemStack backLampItem;
	private final double maxSpeed;
	private final double acelerationValue;
	private final double fuelWasteSpeed;

	public BikeType(ItemStack seatItem, ItemStack wheelItem, ItemStack backLampItem, double maxSpeed, String name, String displayName, double acelerationValue, double maxHealth, String permission, int fuelCapacity, double fuelWasteSpeed) {
		super(name, displayName, permission, maxHealth, fuelCapacity);
		this.seatItem = seatItem;
		this.wheelItem = wheelItem;
		this.backLampItem = backLampItem;
		this.maxSpeed = maxSpeed;
		this.acelerationValue = acelerationValue;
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

	public double getAcelerationValue() {
		return acelerationValue;
	}

	public double getFuelWasteSpeed() {
		return fuelWasteSpeed;
	}
}
