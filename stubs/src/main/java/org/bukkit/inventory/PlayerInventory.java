// Stand-in for the Spigot API and its server: a player's 41 slots (0-8 hotbar, 9-35 storage, 36-39 boots/leggings/
// chestplate/helmet, 40 off hand) and the held hotbar slot.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

public class PlayerInventory extends Inventory {

	private int held;

	public PlayerInventory(HumanEntity owner) {
		super(owner, 41, "Inventory");
	}

	@Override
	protected int storageSize() {
		return 36;
	}

	public int getHeldItemSlot() {
		return held;
	}

	public void setHeldItemSlot(int slot) {
		if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
		held = slot;
	}

	public ItemStack getItemInMainHand() {
		return stored(held);
	}

	public void setItemInMainHand(ItemStack item) {
		setItem(held, item);
	}

	public ItemStack getItemInOffHand() {
		return stored(40);
	}

	public void setItemInOffHand(ItemStack item) {
		setItem(40, item);
	}

	private ItemStack stored(int slot) {
		ItemStack i = getItem(slot);
		return i == null ? new ItemStack(Material.AIR) : i;
	}
}
