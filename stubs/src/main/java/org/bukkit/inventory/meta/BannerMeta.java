// Stand-in for the Spigot API: the meta of a banner item (its pattern layers).
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.banner.Pattern;

/**
 * Bukkit's BannerMeta is an interface; this stub offers only addPattern.
 */
public class BannerMeta extends ItemMeta {

	private List<Pattern> patterns = new ArrayList<>();

	public void addPattern(Pattern pattern) {
		patterns.add(pattern);
	}

	@Override
	public boolean isEmpty() {
		return super.isEmpty() && patterns.isEmpty();
	}

	@Override
	public BannerMeta clone() {
		BannerMeta c = (BannerMeta) super.clone();
		c.patterns = new ArrayList<>(patterns);
		return c;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && patterns.equals(((BannerMeta) o).patterns);
	}

	@Override
	public int hashCode() {
		return super.hashCode() * 31 + patterns.hashCode();
	}
}
