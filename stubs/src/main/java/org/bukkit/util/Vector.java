// Stand-in for the Spigot API: a mutable 3-D vector (its operations change it in place and return it).
package org.bukkit.util;

/**
 * Each arithmetic method changes this vector in place and returns it, so a value that must stay
 * unchanged has to be cloned first. normalize of a zero vector gives NaN. equals allows 1e-6 per
 * axis, while hashCode hashes the exact bits.
 */
public class Vector implements Cloneable {

	protected double x;
	protected double y;
	protected double z;

	public Vector() {
	}

	public Vector(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public Vector setX(double x) {
		this.x = x;
		return this;
	}

	public Vector setY(double y) {
		this.y = y;
		return this;
	}

	public Vector setZ(double z) {
		this.z = z;
		return this;
	}

	public Vector add(Vector v) {
		x += v.x;
		y += v.y;
		z += v.z;
		return this;
	}

	public Vector subtract(Vector v) {
		x -= v.x;
		y -= v.y;
		z -= v.z;
		return this;
	}

	public Vector multiply(Vector v) {
		x *= v.x;
		y *= v.y;
		z *= v.z;
		return this;
	}

	public Vector multiply(double m) {
		x *= m;
		y *= m;
		z *= m;
		return this;
	}

	public Vector divide(Vector v) {
		x /= v.x;
		y /= v.y;
		z /= v.z;
		return this;
	}

	public double length() {
		return Math.sqrt(x * x + y * y + z * z);
	}

	public double lengthSquared() {
		return x * x + y * y + z * z;
	}

	public Vector normalize() {
		double len = length();
		x /= len;
		y /= len;
		z /= len;
		return this;
	}

	@Override
	public Vector clone() {
		return new Vector(x, y, z);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Vector)) return false;
		Vector v = (Vector) o;
		return Math.abs(x - v.x) < 1e-6 && Math.abs(y - v.y) < 1e-6 && Math.abs(z - v.z) < 1e-6;
	}

	@Override
	public int hashCode() {
		int h = 7;
		h = 79 * h + Long.hashCode(Double.doubleToLongBits(x));
		h = 79 * h + Long.hashCode(Double.doubleToLongBits(y));
		h = 79 * h + Long.hashCode(Double.doubleToLongBits(z));
		return h;
	}

	@Override
	public String toString() {
		return x + "," + y + "," + z;
	}
}
