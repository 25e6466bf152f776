/*
 * Stores one hover bike model: three movement and fuel numbers and ten ItemStacks (seven numbered
 * body items, a seat and two hand items). All are final and set once by the constructor, the
 * shared values are handed to SubType, and the getters return what was stored without any check.
 */
package es.zentevia.vehicles.vehicletypes;

import org.bukkit.inventory.ItemStack;

/**
 * One configured model of a hover bike (a key of its config section), as VehiclesMain.loadConfiguration
 * builds it. The items are what VehicleManager.spawn puts on the model's stands.
 */
public class HoverBikeType extends SubType {

	private final double maxSpeed;
	private final double acelerationValue;
	private final double fuelWasteSpeed;
	private final ItemStack bodyItem1;
	private final ItemStack bodyItem2;
	private final ItemStack bodyItem3;
	private final ItemStack bodyItem4;
	private final ItemStack bodyItem5;
	private final ItemStack bodyItem6;
	private final ItemStack bodyItem7;
	private final ItemStack seatItem;
	private final ItemStack handLItem;
	private final ItemStack handRItem;

	/**
	 * Here the numbers lead the argument list and all ten items trail it, in the order body 1 to
	 * 7, seat, left hand, right hand. Because these all share the ItemStack type, swapping two of
	 * them compiles and stores each in the other's field.
	 */
	public HoverBikeType(double maxSpeed, String name, String displayName, double acelerationValue, double maxHealth, String permission, int fuelCapacity, double fuelWasteSpeed, ItemStack bodyItem1, ItemStack bodyItem2, ItemStack bodyItem3, ItemStack bodyItem4, ItemStack bodyItem5, ItemStack bodyItem6, ItemStack bodyItem7, ItemStack seatItem, ItemStack handLItem, ItemStack handRItem) {
		super(name, displayName, permission, maxHealth, fuelCapacity);
		this.maxSpeed = maxSpeed;
		this.acelerationValue = acelerationValue;
		this.fuelWasteSpeed = fuelWasteSpeed;
		this.bodyItem1 = bodyItem1;
		this.bodyItem2 = bodyItem2;
		this.bodyItem3 = bodyItem3;
		this.bodyItem4 = bodyItem4;
		this.bodyItem5 = bodyItem5;
		this.bodyItem6 = bodyItem6;
		this.bodyItem7 = bodyItem7;
		this.seatItem = seatItem;
		this.handLItem = handLItem;
		this.handRItem = handRItem;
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

	/**
	 * Each body getter returns its stored ItemStack itself, not a copy.
	 */
	public ItemStack getBodyItem1() {
		return bodyItem1;
	}

	public ItemStack getBodyItem2() {
		return bodyItem2;
	}

	public ItemStack getBodyItem3() {
		return bodyItem3;
	}

	public ItemStack getBodyItem4() {
		return bodyItem4;
	}

	public ItemStack getBodyItem5() {
		return bodyItem5;
	}

	public ItemStack getBodyItem6() {
		return bodyItem6;
	}

	public ItemStack getBodyItem7() {
		return bodyItem7;
	}

	public ItemStack getSeatItem() {
		return seatItem;
	}

	public ItemStack getHandLItem() {
		return handLItem;
	}

	public ItemStack getHandRItem() {
		return handRItem;
	}
}
