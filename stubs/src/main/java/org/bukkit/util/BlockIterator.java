// Stand-in for the Spigot API: the blocks along an entity's line of sight, nearest first, up to a distance.
package org.bukkit.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;

/**
 * Walks the block grid from the eye block, each step crossing whichever block face the ray meets
 * first (ties favour X, then Y). travelled is the ray distance to that face, and iteration ends
 * once it passes maxDistance, so 0 gives only the eye block, whereas in Bukkit 0 means no limit.
 */
public class BlockIterator implements Iterator<Block> {

	private final World world;
	private final double maxDistance;
	private final int stepX, stepY, stepZ;
	private final double deltaX, deltaY, deltaZ;
	private double nextX, nextY, nextZ;
	private int x, y, z;
	private double travelled;

	public BlockIterator(LivingEntity entity, int maxDistance) {
		Location eye = entity.getEyeLocation();
		Vector dir = eye.getDirection();
		this.world = eye.getWorld();
		this.maxDistance = maxDistance;
		x = eye.getBlockX();
		y = eye.getBlockY();
		z = eye.getBlockZ();
		stepX = (int) Math.signum(dir.getX());
		stepY = (int) Math.signum(dir.getY());
		stepZ = (int) Math.signum(dir.getZ());
		deltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1 / dir.getX());
		deltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1 / dir.getY());
		deltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1 / dir.getZ());
		nextX = stepX == 0 ? Double.MAX_VALUE : (stepX > 0 ? x + 1 - eye.getX() : eye.getX() - x) * deltaX;
		nextY = stepY == 0 ? Double.MAX_VALUE : (stepY > 0 ? y + 1 - eye.getY() : eye.getY() - y) * deltaY;
		nextZ = stepZ == 0 ? Double.MAX_VALUE : (stepZ > 0 ? z + 1 - eye.getZ() : eye.getZ() - z) * deltaZ;
	}

	@Override
	public boolean hasNext() {
		return travelled <= maxDistance;
	}

	@Override
	public Block next() {
		if (!hasNext()) throw new NoSuchElementException();
		Block b = world.getBlockAt(x, y, z);
		if (nextX <= nextY && nextX <= nextZ) {
			travelled = nextX;
			nextX += deltaX;
			x += stepX;
		} else if (nextY <= nextZ) {
			travelled = nextY;
			nextY += deltaY;
			y += stepY;
		} else {
			travelled = nextZ;
			nextZ += deltaZ;
			z += stepZ;
		}
		return b;
	}
}
