// Stand-in for the Spigot API: a boat (a plain entity here; vehicle stands may not mount it).
package org.bukkit.entity;

import org.bukkit.Location;

public class Boat extends Entity {

	public Boat(Location at) {
		super(at, 1.375, 0.5625, null);
	}

	@Override
	public EntityType getType() {
		return EntityType.BOAT;
	}
}
