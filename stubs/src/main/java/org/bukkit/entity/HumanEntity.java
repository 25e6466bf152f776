// Stand-in for the Spigot API and its server: a human (player) with its inventory, open inventory and game mode.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public abstract class HumanEntity extends LivingEntity implements InventoryHolder {

	protected final String name;
	private final PlayerInventory inventory;
	private final Inventory crafting;
	private InventoryView openView;
	private boolean closing;
	private ItemStack cursor = new ItemStack(Material.AIR);
	private GameMode gameMode = GameMode.SURVIVAL;

	protected HumanEntity(String name, Location at, UUID uuid) {
		super(at, 0.6, 1.8, uuid);
		this.name = name;
		this.inventory = new PlayerInventory(this);
		this.crafting = new Inventory(this, 5, "Crafting");
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public PlayerInventory getInventory() {
		return inventory;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	@Override
	protected boolean isInvulnerableTo(DamageCause cause) {
		return super.isInvulnerableTo(cause)
				|| ((gameMode == GameMode.CREATIVE || gameMode == GameMode.SPECTATOR) && cause != DamageCause.VOID);
	}

	/**
	 * Fixed at 1.62, even while sneaking; on the real server a sneaking player's eye height is
	 * lower.
	 */
	@Override
	public double getEyeHeight() {
		return 1.62;
	}

	@Override
	protected double myRidingOffset() {
		return -0.35;
	}

	// ---- equipment lives in the player inventory

	@Override
	public ItemStack getSlot(EquipmentSlot slot) {
		ItemStack i = inventory.getItem(slotIndex(slot));
		return i == null ? new ItemStack(Material.AIR) : i;
	}

	@Override
	public void setSlot(EquipmentSlot slot, ItemStack item) {
		inventory.setItem(slotIndex(slot), item == null ? null : item.clone());
	}

	private int slotIndex(EquipmentSlot slot) {
		switch (slot) {
		case HAND:
			return inventory.getHeldItemSlot();
		case OFF_HAND:
			return 40;
		case FEET:
			return 36;
		case LEGS:
			return 37;
		case CHEST:
			return 38;
		default:
			return 39;
		}
	}

	// ---- open inventory

	/** The open inventory; with none open, the player's own crafting view. */
	public InventoryView getOpenInventory() {
		if (openView == null) return new InventoryView(crafting, inventory, this, "Crafting");
		return openView;
	}

	/** Opens the inventory (closing an open one first, with InventoryCloseEvent). */
	public InventoryView openInventory(Inventory inv) {
		// No InventoryOpenEvent is fired here; on the real server one is, and a cancelled one
		// leaves the inventory unopened.
		if (openView != null) closeInventory();
		openView = new InventoryView(inv, inventory, this, inv.getTitle());
		inv.getViewers().add(this);
		return openView;
	}

	/** Closes the open inventory: InventoryCloseEvent, then the view is gone. */
	public void closeInventory() {
		if (openView == null || closing) return;
		InventoryView view = openView;
		closing = true;
		try {
			Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
		} finally {
			closing = false;
		}
		view.getTopInventory().getViewers().remove(this);
		if (openView == view) openView = null;
	}

	public ItemStack getItemOnCursor() {
		return cursor;
	}

	public void setItemOnCursor(ItemStack item) {
		cursor = item == null ? new ItemStack(Material.AIR) : item;
	}
}
