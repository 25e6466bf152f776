/*
 * Keeps one submarine model's five items (a main item, a helix item and three numbered viewport
 * items) plus its speed, acceleration, rotor and fuel numbers. All are final and set once by the
 * constructor, with the shared values sent to SubType, and no value is checked.
 */
package es.zentevia.vehicles.vehicletypes;

import org.bukkit.inventory.ItemStack;

/**
 * One configured model of a submarine (a key of its config section), as VehiclesMain.loadConfiguration
 * builds it. The items are what VehicleManager.spawn puts on the model's stands.
 */
public class SubmarineType extends SubType {

	private final ItemStack mainItem;
	private final ItemStack helixItem;
	private final ItemStack viewportItem1;
	private final ItemStack viewportItem2;
	private final ItemStack viewportItem3;
	private final double maxSpeed;
	private final double acelerationValue;
	private final double rotorSpeedValue;
	private final double fuelWasteSpeed;

	/**
	 * name and displayName come after maxSpeed, and maxHealth, permission and fuelCapacity sit
	 * between rotorSpeedValue and fuelWasteSpeed. The three viewport items share a type, so
	 * swapping two of them compiles and stores each in the other's field.
	 */
	public SubmarineType(ItemStack mainItem, ItemStack helixItem, ItemStack viewportItem1, ItemStack viewportItem2, ItemStack viewportItem3, double maxSpeed, String name, String displayName, double acelerationValue, double rotorSpeedValue, double maxHealth, String permission, int fuelCapacity, double fuelWasteSpeed) {
		super(name, displayName, permission, maxHealth, fuelCapacity);
		this.mainItem = mainItem;
		this.helixItem = helixItem;
		this.viewportItem1 = viewportItem1;
		this.viewportItem2 = viewportItem2;
		this.viewportItem3 = viewportItem3;
		this.maxSpeed = maxSpeed;
		this.acelerationValue = acelerationValue;
		this.rotorSpeedValue = rotorSpeedValue;
		this.fuelWasteSpeed = fuelWasteSpeed;
	}

	public ItemStack getMainItem() {
		return mainItem;
	}

	public ItemStack getHelixItem() {
		return helixItem;
	}

	/**
	 * Returns the held ItemStack itself, not a copy.
	 */
	public ItemStack getViewportItem1() {
		return viewportItem1;
	}

	public ItemStack getViewportItem2() {
		return viewportItem2;
	}

	public ItemStack getViewportItem3() {
		return viewportItem3;
	}

	public double getMaxSpeed() {
		return maxSpeed;
	}

	public double getAcelerationValue() {
		return acelerationValue;
	}

	public double getRotorSpeedValue() {
		return rotorSpeedValue;
	}

	public double getFuelWasteSpeed() {
		return fuelWasteSpeed;
	}
}
