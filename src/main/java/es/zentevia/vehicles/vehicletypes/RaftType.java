package es.zentevia.vehicles.vehicletypes;

import org.bukkit.inventory.ItemStack;

/**
 * One configured model of a raft (a key of its config section), as VehiclesMain.loadConfiguration
 * builds it. The items are what VehicleManager.spawn puts on the model's stands.
 */
public class RaftType extends SubType {

	private final ItemStack bannerItem;
	private final double maxSpeed;
	private final double acelerationValue;

	public RaftType(ItemStack bannerItem, double maxSpeed, String name, String displayName, double acelerationValue, double maxHealth, String permission) {
		super(name, displayName, permission, maxHealth, 0);
		this.bannerItem = bannerItem;
		this.maxSpeed = maxSpeed;
		this.acelerationValue = acelerationValue;
	}

	public ItemStack getBannerItem() {
		return bannerItem;
	}

	public double getMaxSpeed() {
		return maxSpeed;
	}

	public double getAcelerationValue() {
		return acelerationValue;
	}
}
