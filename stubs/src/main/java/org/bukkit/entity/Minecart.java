// Stand-in for the Spigot API: a minecart (a plain entity here; vehicle stands may not mount it).
package org.bukkit.entity;

import org.bukkit.Location;

public class Minecart extends Entity {

	public Minecart(Location at) {
		super(at, 0.98, 0.7, null);
	}

	@Override
	public EntityType getType() {
		return EntityType.MINECART;
	}
}
