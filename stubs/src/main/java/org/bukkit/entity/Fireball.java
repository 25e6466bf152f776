// Stand-in for the Spigot API and its server: a large fireball. It accelerates along its direction, and on hitting
// a solid block or an entity it explodes with its yield (a hit entity first takes 6 PROJECTILE damage).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class Fireball extends Projectile {

	private Vector power = new Vector();
	private float yield = 1;
	private boolean incendiary;

	public Fireball(Location at) {
		super(at, 1, 1);
		gravity = false;
	}

	@Override
	public EntityType getType() {
		return EntityType.FIREBALL;
	}

	/** The acceleration direction; its length does not matter (the game uses 0.1 per tick). */
	public void setDirection(Vector direction) {
		double len = direction.length();
		power = len == 0 ? new Vector() : direction.clone().multiply(0.1 / len);
	}

	public void setYield(float yield) {
		this.yield = yield;
	}

	public void setIsIncendiary(boolean incendiary) {
		this.incendiary = incendiary;
	}

	@Override
	protected void move() {
		if (ticksLived > 1200 || y > world.getMaxHeight() + 64 || y < world.getMinHeight() - 64) {
			remove();
			return;
		}
		Vector motion = velocity.clone();
		double len = motion.length();
		int steps = Math.max(1, (int) Math.ceil(len / 0.1));
		for (int i = 1; i <= steps; i++) {
			double f = i / (double) steps;
			double px = x + motion.getX() * f, py = y + 0.5 + motion.getY() * f, pz = z + motion.getZ() * f;
			Block b = world.getBlockAt((int) Math.floor(px), (int) Math.floor(py), (int) Math.floor(pz));
			boolean blockHit = b.getType().isSolid() && b.getBoundingBox().contains(px, py, pz);
			Entity target = null;
			for (Entity e : world.getNearbyEntities(new BoundingBox(px, py, pz, px, py, pz).expand(1, 1, 1), this)) {
				if (e == getShooter() || e instanceof Projectile || e instanceof Item || e.isDead()) continue;
				if (e.getBoundingBox().expand(0.3, 0.3, 0.3).contains(px, py, pz)) {
					target = e;
					break;
				}
			}
			if (blockHit || target != null) {
				x = px;
				y = py - 0.5;
				z = pz;
				if (target != null) target.damage(6, this, DamageCause.PROJECTILE);
				remove();
				world.createExplosion(new Location(world, px, py, pz), yield, incendiary, true, this);
				return;
			}
		}
		x += motion.getX();
		y += motion.getY();
		z += motion.getZ();
		velocity = motion.multiply(0.95).add(power);
	}
}
