// Stand-in for the Spigot API: the meta of a player head (the profile whose skin it shows).
package org.bukkit.inventory.meta;

import org.bukkit.profile.PlayerProfile;

public class SkullMeta extends ItemMeta {

	private PlayerProfile profile;

	SkullMeta() {
	}

	public void setOwnerProfile(PlayerProfile profile) {
		this.profile = profile == null ? null : profile.clone();
	}

	@Override
	public boolean isEmpty() {
		return super.isEmpty() && profile == null;
	}

	@Override
	public SkullMeta clone() {
		SkullMeta c = (SkullMeta) super.clone();
		c.profile = profile == null ? null : profile.clone();
		return c;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && java.util.Objects.equals(profile, ((SkullMeta) o).profile);
	}

	@Override
	public int hashCode() {
		return super.hashCode() * 31 + java.util.Objects.hashCode(profile);
	}
}
