// Stand-in for the Spigot API: an axis-aligned box in world coordinates (entity and block boxes).
package org.bukkit.util;

/**
 * The constructor orders each corner pair so min never exceeds max. expand and shift change this
 * box in place and return it. contains takes the min faces in but leaves the max faces out.
 */
public class BoundingBox implements Cloneable {

	private double minX, minY, minZ, maxX, maxY, maxZ;

	public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
		minX = Math.min(x1, x2);
		minY = Math.min(y1, y2);
		minZ = Math.min(z1, z2);
		maxX = Math.max(x1, x2);
		maxY = Math.max(y1, y2);
		maxZ = Math.max(z1, z2);
	}

	public double getMinX() {
		return minX;
	}

	public double getMinY() {
		return minY;
	}

	public double getMinZ() {
		return minZ;
	}

	public double getMaxX() {
		return maxX;
	}

	public double getMaxY() {
		return maxY;
	}

	public double getMaxZ() {
		return maxZ;
	}

	public BoundingBox expand(double x, double y, double z) {
		minX -= x;
		minY -= y;
		minZ -= z;
		maxX += x;
		maxY += y;
		maxZ += z;
		return this;
	}

	public BoundingBox shift(double x, double y, double z) {
		minX += x;
		minY += y;
		minZ += z;
		maxX += x;
		maxY += y;
		maxZ += z;
		return this;
	}

	public boolean contains(double x, double y, double z) {
		return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
	}

	@Override
	public BoundingBox clone() {
		return new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
	}

	@Override
	public String toString() {
		return "BoundingBox[" + minX + "," + minY + "," + minZ + " -> " + maxX + "," + maxY + "," + maxZ + "]";
	}
}
