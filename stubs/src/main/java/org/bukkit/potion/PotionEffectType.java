// Stand-in for the Spigot API: the potion effect kinds the submarine gives its driver.
package org.bukkit.potion;

public final class PotionEffectType {

	public static final PotionEffectType WATER_BREATHING = new PotionEffectType("WATER_BREATHING");
	public static final PotionEffectType NIGHT_VISION = new PotionEffectType("NIGHT_VISION");

	private final String name;

	private PotionEffectType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
