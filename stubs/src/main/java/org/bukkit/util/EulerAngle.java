// Stand-in for the Spigot API: an immutable rotation in radians (armor stand poses).
package org.bukkit.util;

public class EulerAngle {

	public static final EulerAngle ZERO = new EulerAngle(0, 0, 0);

	private final double x;
	private final double y;
	private final double z;

	public EulerAngle(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getY() {
		return y;
	}

	@Override
	public String toString() {
		return String.format(java.util.Locale.ROOT, "(%.2f,%.2f,%.2f)", x, y, z);
	}
}
