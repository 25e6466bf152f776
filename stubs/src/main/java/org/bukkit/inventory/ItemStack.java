// Stand-in for the Spigot API: a stack of items with its meta (equal when type, amount and meta are equal).
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {

	private Material type;
	private int amount;
	private ItemMeta meta;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		if (type == null) throw new IllegalArgumentException("Material cannot be null");
		this.type = type;
		this.amount = amount;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getMaxStackSize() {
		return type.getMaxStackSize();
	}

	public boolean hasItemMeta() {
		return meta != null && !meta.isEmpty();
	}

	/** A copy of the meta (a fresh one of the right kind when none is set); null for AIR. */
	public ItemMeta getItemMeta() {
		if (type.isAir()) return null;
		return meta == null ? ItemMeta.forType(type) : meta.clone();
	}

	public boolean setItemMeta(ItemMeta meta) {
		this.meta = meta == null ? null : meta.clone();
		return true;
	}

	/** Same type and meta, any amount. */
	public boolean isSimilar(ItemStack o) {
		if (o == null) return false;
		if (o == this) return true;
		if (type != o.type) return false;
		ItemMeta a = hasItemMeta() ? meta : null, b = o.hasItemMeta() ? o.meta : null;
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ItemStack && ((ItemStack) o).amount == amount && isSimilar((ItemStack) o);
	}

	@Override
	public int hashCode() {
		return (type.hashCode() * 31 + amount) * 31 + (hasItemMeta() ? meta.hashCode() : 0);
	}

	@Override
	public ItemStack clone() {
		ItemStack c = new ItemStack(type, amount);
		c.meta = meta == null ? null : meta.clone();
		return c;
	}
}
