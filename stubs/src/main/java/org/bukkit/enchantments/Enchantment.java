// Stand-in for the Spigot API: the enchantments the plug-in puts on its drill pickaxe (pre-1.20.5 names).
package org.bukkit.enchantments;

public final class Enchantment {

	public static final Enchantment LOOT_BONUS_BLOCKS = new Enchantment("LOOT_BONUS_BLOCKS", 3);
	public static final Enchantment SILK_TOUCH = new Enchantment("SILK_TOUCH", 1);

	private final String name;
	private final int maxLevel;

	private Enchantment(String name, int maxLevel) {
		this.name = name;
		this.maxLevel = maxLevel;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	@Override
	public String toString() {
		return name;
	}
}
