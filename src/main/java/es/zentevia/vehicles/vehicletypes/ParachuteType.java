package es.zentevia.vehicles.vehicletypes;

import es.zentevia.vehicles.interfaces.VehicleSubType;

import org.bukkit.inventory.ItemStack;

/**
 * One configured model of a parachute (a key of its config section), as VehiclesMain.loadConfiguration
 * builds it. The items are what VehicleManager.spawn puts on the model's stands.
 */
public class ParachuteType implements VehicleSubType {

	private final ItemStack baseBannerItem;
	private final ItemStack pointBannerItem;
	private final double maxSpeed;
	private final String name;
	private final String displayName;
	private final double acelerationValue;
	private final double maxHealth;
	private final String permission;

	public ParachuteType(ItemStack baseBannerItem, ItemStack pointBannerItem, double maxSpeed, String name, String displayName, double acelerationValue, double maxHealth, String permission) {
		this.baseBannerItem = baseBannerItem;
		this.pointBannerItem = pointBannerItem;
		this.maxSpeed = maxSpeed;
		this.name = name;
		this.displayName = displayName;
		this.acelerationValue = acelerationValue;
		this.maxHealth = maxHealth;
		this.permission = permission;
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
}
