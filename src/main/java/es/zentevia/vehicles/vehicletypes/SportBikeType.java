package es.zentevia.vehicles.vehicletypes;

import org.bukkit.inventory.ItemStack;

/**
 * One configured model of a sport bike (a key of its config section), as VehiclesMain.loadConfiguration
 * builds it. The items are what VehicleManager.spawn puts on the model's stands.
 */
public class SportBikeType extends SubType {

	private final ItemStack wheelItem;
	private final double maxSpeed;
	private final double acelerationValue;
	private final double fuelWasteSpeed;

	public SportBikeType(ItemStack wheelItem, double maxSpeed, String name, String displayName, double acelerationValue, double maxHealth, String permission, int fuelCapacity, double fuelWasteSpeed) {
		super(name, displayName, permission, maxHealth, fuelCapacity);
		this.wheelItem = wheelItem;
		this.maxSpeed = maxSpeed;
		this.acelerationValue = acelerationValue;
		this.fuelWasteSpeed = fuelWasteSpeed;
	}

	public ItemStack getWheelItem() {
		return wheelItem;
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
