// Stand-in for the Spigot API: the skin of a player profile.
package org.bukkit.profile;

import java.net.URL;
import java.util.Objects;

/**
 * Only a skin URL is kept, in a class rather than Bukkit's interface; equality compares the URLs'
 * text form.
 */
public class PlayerTextures implements Cloneable {

	private URL skin;

	public void setSkin(URL skin) {
		this.skin = skin;
	}

	@Override
	public PlayerTextures clone() {
		PlayerTextures c = new PlayerTextures();
		c.skin = skin;
		return c;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PlayerTextures && Objects.equals(String.valueOf(skin), String.valueOf(((PlayerTextures) o).skin));
	}

	@Override
	public int hashCode() {
		return String.valueOf(skin).hashCode();
	}
}
