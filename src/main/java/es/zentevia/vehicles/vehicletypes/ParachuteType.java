package es.zentevia.vehicles.vehicletypes;

import org.bukkit.inventory.ItemStack;

/**
 * One configured model of a parachute (a key of its config section), as VehiclesMain.loadConfiguration
 * builds it. The items are what VehicleManager.spawn puts on the model's stands.
 */
public class ParachuteType extends SubType {

	private final ItemStack baseBannerItem;
	private final ItemStack pointBannerItem;
	private final double maxSpeed;
	private final double acelerationValue;

	public ParachuteType(ItemStack baseBannerItem, ItemStack pointBannerItem, double maxSpeed, String name, String displayName, double acelerationValue, double maxHealth, String permission) {
		super(name, displayName, permission, maxHealth, 0);
		this.baseBannerItem = baseBannerItem;
		this.pointBannerItem = pointBannerItem;
		this.maxSpeed = maxSpeed;
		this.acelerationValue = acelerationValue;
	}

	public ItemStack getBaseBannerItem() {
		return baseBannerItem;
	}

	public ItemStack getPointBannerItem() {
		return pointBannerItem;
	}

	public double getMaxSpeed() {
		return maxSpeed;
	}

	public double getAcelerationValue() {
		return acelerationValue;
	}
}
