// Stand-in for the Spigot API: a position with yaw/pitch in a world (operations change it in place).
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location implements Cloneable {

	private World world;
	private double x;
	private double y;
	private double z;
	private float yaw;
	private float pitch;

	public Location(World world, double x, double y, double z) {
		this(world, x, y, z, 0, 0);
	}

	public Location(World world, double x, double y, double z, float yaw, float pitch) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public World getWorld() {
		return world;
	}

	public void setWorld(World world) {
		this.world = world;
	}

	public Chunk getChunk() {
		return world.getChunkAt(this);
	}

	public Block getBlock() {
		return world.getBlockAt(this);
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

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public int getBlockX() {
		return (int) Math.floor(x);
	}

	public int getBlockY() {
		return (int) Math.floor(y);
	}

	public int getBlockZ() {
		return (int) Math.floor(z);
	}

	public float getYaw() {
		return yaw;
	}

	public void setYaw(float yaw) {
		this.yaw = yaw;
	}

	public float getPitch() {
		return pitch;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	/** Unit vector of yaw/pitch in degrees: yaw 0 faces +Z, yaw 90 faces -X, positive pitch looks down. */
	public Vector getDirection() {
		double rotX = Math.toRadians(yaw);
		double rotY = Math.toRadians(pitch);
		double xz = Math.cos(rotY);
		return new Vector(-xz * Math.sin(rotX), -Math.sin(rotY), xz * Math.cos(rotX));
	}

	public Location add(Location l) {
		sameWorld(l);
		x += l.x;
		y += l.y;
		z += l.z;
		return this;
	}

	public Location add(Vector v) {
		x += v.getX();
		y += v.getY();
		z += v.getZ();
		return this;
	}

	public Location add(double x, double y, double z) {
		this.x += x;
		this.y += y;
		this.z += z;
		return this;
	}

	public Location subtract(Location l) {
		sameWorld(l);
		x -= l.x;
		y -= l.y;
		z -= l.z;
		return this;
	}

	public Location subtract(Vector v) {
		x -= v.getX();
		y -= v.getY();
		z -= v.getZ();
		return this;
	}

	public Location subtract(double x, double y, double z) {
		this.x -= x;
		this.y -= y;
		this.z -= z;
		return this;
	}

	public double distance(Location l) {
		return Math.sqrt(distanceSquared(l));
	}

	public double distanceSquared(Location l) {
		sameWorld(l);
		double dx = x - l.x, dy = y - l.y, dz = z - l.z;
		return dx * dx + dy * dy + dz * dz;
	}

	private void sameWorld(Location l) {
		if (l == null) throw new IllegalArgumentException("Cannot measure distance to a null location");
		if (l.world != world) throw new IllegalArgumentException("Cannot measure distance between worlds");
	}

	public Vector toVector() {
		return new Vector(x, y, z);
	}

	@Override
	public Location clone() {
		return new Location(world, x, y, z, yaw, pitch);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Location)) return false;
		Location l = (Location) o;
		// Doubles are compared with == and worlds by identity, so 0.0 equals -0.0 and NaN never
		// matches, whereas Bukkit compares doubleToLongBits and the worlds with equals.
		return world == l.world && x == l.x && y == l.y && z == l.z && yaw == l.yaw && pitch == l.pitch;
	}

	@Override
	public int hashCode() {
		int h = world == null ? 0 : world.hashCode();
		h = 19 * h + Double.hashCode(x);
		h = 19 * h + Double.hashCode(y);
		h = 19 * h + Double.hashCode(z);
		h = 19 * h + Float.hashCode(yaw);
		return 19 * h + Float.hashCode(pitch);
	}

	@Override
	public String toString() {
		// Prints the world name, coordinates to two places and angles to one, not Bukkit's
		// "Location{world=...,x=...}" form.
		return String.format(java.util.Locale.ROOT, "%s %.2f %.2f %.2f yaw=%.1f pitch=%.1f",
				world == null ? "null" : world.getName(), x, y, z, yaw, pitch);
	}
}
