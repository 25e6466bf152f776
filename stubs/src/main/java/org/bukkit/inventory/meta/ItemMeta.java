// Stand-in for the Spigot API: an item's name, lore and enchantments (subclasses add banner, block-state and skull data).
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;

public class ItemMeta implements Cloneable {

	private String displayName;
	private List<String> lore;
	private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();

	/** Host use: the meta kind the game uses for items of this material. */
	public static ItemMeta forType(Material m) {
		if (m.name().endsWith("_BANNER")) return new BannerMeta();
		if (m == Material.CHEST || m.name().endsWith("SHULKER_BOX")) return new BlockStateMeta(m);
		if (m == Material.PLAYER_HEAD) return new SkullMeta();
		return new ItemMeta();
	}

	public boolean hasDisplayName() {
		return displayName != null;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public boolean hasLore() {
		return lore != null;
	}

	/** A copy of the lore, or null when there is none. */
	public List<String> getLore() {
		return lore == null ? null : new ArrayList<>(lore);
	}

	public void setLore(List<String> lore) {
		this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
	}

	public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
		if (!ignoreLevelRestriction && level > ench.getMaxLevel()) return false;
		Integer old = enchants.put(ench, level);
		return old == null || old != level;
	}

	public int getEnchantLevel(Enchantment ench) {
		Integer l = enchants.get(ench);
		return l == null ? 0 : l;
	}

	/** Host use: nothing set at all (ItemStack.hasItemMeta is false then). */
	public boolean isEmpty() {
		return displayName == null && lore == null && enchants.isEmpty();
	}

	@Override
	public ItemMeta clone() {
		try {
			ItemMeta c = (ItemMeta) super.clone();
			c.lore = lore == null ? null : new ArrayList<>(lore);
			c.enchants = new LinkedHashMap<>(enchants);
			return c;
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass()) return false;
		ItemMeta m = (ItemMeta) o;
		return Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore) && enchants.equals(m.enchants);
	}

	@Override
	public int hashCode() {
		return Objects.hash(displayName, lore, enchants);
	}
}
