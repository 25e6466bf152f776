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
	public boolean equals(Object o) {
		if (!(o instanceof EulerAngle)) return false;
		EulerAngle a = (EulerAngle) o;
		return x == a.x && y == a.y && z == a.z;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(x) * 31 * 31 + Double.hashCode(y) * 31 + Double.hashCode(z);
	}

	@Override
	public String toString() {
		return String.format(java.util.Locale.ROOT, "(%.2f,%.2f,%.2f)", x, y, z);
	}
}
