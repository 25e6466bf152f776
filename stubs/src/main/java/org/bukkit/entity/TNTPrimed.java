// Stand-in for the Spigot API and its server: primed TNT; it falls, and when its fuse runs out it explodes
// with its yield (breaking blocks).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class TNTPrimed extends Entity {

	private int fuseTicks = 80;
	private float yield = 4;

	public TNTPrimed(Location at) {
		super(at, 0.98, 0.98, null);
	}

	@Override
	public EntityType getType() {
		return EntityType.PRIMED_TNT;
	}

	public void setFuseTicks(int ticks) {
		fuseTicks = ticks;
	}

	public void setYield(float yield) {
		this.yield = yield;
	}

	@Override
	protected void move() {
		Vector motion = velocity.clone();
		Vector done = world.collide(getBoundingBox(), motion);
		x += done.getX();
		y += done.getY();
		z += done.getZ();
		onGround = done.getY() != motion.getY() && motion.getY() < 0;
		if (done.getY() != motion.getY()) motion.setY(0);
		motion.setY(motion.getY() - 0.04);
		motion.multiply(0.98);
		if (onGround) motion.multiply(new Vector(0.7, -0.5, 0.7));
		velocity = motion;
		fuseTicks--;
		if (fuseTicks <= 0) {
			remove();
			world.createExplosion(new Location(world, x, y + height / 16, z), yield, false, true, this);
		}
	}
}
