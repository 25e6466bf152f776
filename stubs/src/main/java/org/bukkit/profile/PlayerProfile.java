// Stand-in for the Spigot API: a player profile (id, name, skin textures), as used for custom heads.
package org.bukkit.profile;

import java.util.Objects;
import java.util.UUID;

public class PlayerProfile implements Cloneable {

	private final UUID uniqueId;
	private final String name;
	private PlayerTextures textures = new PlayerTextures();

	/** What Bukkit.createPlayerProfile(uuid, name) makes. */
	public PlayerProfile(UUID uniqueId, String name) {
		if (uniqueId == null && (name == null || name.isBlank())) throw new IllegalArgumentException("Name and ID cannot both be blank");
		this.uniqueId = uniqueId;
		this.name = name;
	}

	/** A copy of the textures; change it and give it back with setTextures. */
	public PlayerTextures getTextures() {
		return textures.clone();
	}

	public void setTextures(PlayerTextures textures) {
		this.textures = textures == null ? new PlayerTextures() : textures.clone();
	}

	@Override
	public PlayerProfile clone() {
		PlayerProfile c = new PlayerProfile(uniqueId, name);
		c.textures = textures.clone();
		return c;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PlayerProfile)) return false;
		PlayerProfile p = (PlayerProfile) o;
		return Objects.equals(uniqueId, p.uniqueId) && Objects.equals(name, p.name) && textures.equals(p.textures);
	}

	@Override
	public int hashCode() {
		return Objects.hash(uniqueId, name, textures);
	}
}
