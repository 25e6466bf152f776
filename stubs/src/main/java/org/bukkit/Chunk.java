// Stand-in for the Spigot API: a 16x16 column of a world; it holds the entities standing in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;

public class Chunk {

	private final World world;
	private final int x;
	private final int z;

	public Chunk(World world, int x, int z) {
		this.world = world;
		this.x = x;
		this.z = z;
	}

	public int getX() {
		return x;
	}

	public int getZ() {
		return z;
	}

	public Entity[] getEntities() {
		List<Entity> in = new ArrayList<>();
		for (Entity e : world.getEntities()) {
			Location l = e.getLocation();
			if (l.getBlockX() >> 4 == x && l.getBlockZ() >> 4 == z) in.add(e);
		}
		return in.toArray(new Entity[0]);
	}

	/** The flat world keeps every chunk loaded. */
	public boolean isLoaded() {
		return true;
	}

	public boolean load() {
		return true;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Chunk && ((Chunk) o).world == world && ((Chunk) o).x == x && ((Chunk) o).z == z;
	}

	@Override
	public int hashCode() {
		return x * 31 + z;
	}

	@Override
	public String toString() {
		return "Chunk[" + x + "," + z + "]";
	}
}
