package es.zentevia.vehicles.vehicletypes;

import es.zentevia.vehicles.interfaces.VehicleSubType;

import org.bukkit.inventory.ItemStack;

/**
 * One configured model of a raft (a key of its config section), as VehiclesMain.loadConfiguration
 * builds it. The items are what VehicleManager.spawn puts on the model's stands.
 */
public class RaftType implements VehicleSubType {

	private final ItemStack bannerItem;
	private final double maxSpeed;
	private final String name;
	private final String displayName;
	private final double acelerationValue;
	private final double maxHealth;
	private final String permission;

	public RaftType(ItemStack bannerItem, double maxSpeed, String name, String displayName, double acelerationValue, double maxHealth, String permission) {
		this.bannerItem = bannerItem;
		this.maxSpeed = maxSpeed;
		this.name = name;
		this.displayName = displayName;
		this.acelerationValue = acelerationValue;
		this.maxHealth = maxHealth;
		this.permission = permission;
	}

	public ItemStack getBannerItem() {
		return bannerItem;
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
