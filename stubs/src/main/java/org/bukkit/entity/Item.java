// Stand-in for the Spigot API and its server: a dropped item; once its pick-up delay is over, a player
// standing at it picks it up (what does not fit stays on the ground).
package org.bukkit.entity;

import java.util.HashMap;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class Item extends Entity {

	private ItemStack item;
	private int pickupDelay = 10;

	public Item(Location at, ItemStack item) {
		super(at, 0.25, 0.25, null);
		this.item = item;
	}

	@Override
	public EntityType getType() {
		return EntityType.DROPPED_ITEM;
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
		double f = onGround ? 0.6 * 0.98 : 0.98;
		velocity = new Vector(motion.getX() * f, motion.getY() * 0.98, motion.getZ() * f);
		if (pickupDelay > 0) {
			pickupDelay--;
			return;
		}
		for (Entity e : world.getNearbyEntities(getBoundingBox().expand(1, 0.5, 1), this)) {
			if (!(e instanceof Player) || e.isDead() || ((Player) e).getGameMode() == GameMode.SPECTATOR) continue;
			HashMap<Integer, ItemStack> left = ((Player) e).getInventory().addItem(item.clone());
			if (left.isEmpty()) {
				remove();
				return;
			}
			item = left.values().iterator().next();
		}
	}
}
