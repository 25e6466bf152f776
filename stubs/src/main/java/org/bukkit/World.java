// Stand-in for the Spigot API and its server: a flat world (bedrock at -64, stone to 62, grass at 63, air above)
// with sparse block changes, its entities and their per-tick physics.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

import host.internal.BlockDataImpl;

public class World {

	public static final int MIN_Y = -64;
	public static final int MAX_Y = 320;

	private final String name;
	private final Map<Long, BlockDataImpl> changed = new HashMap<>();
	private final Map<Long, Chunk> chunks = new HashMap<>();
	private final Map<Integer, Entity> entities = new LinkedHashMap<>();

	/** A new flat world; entity ids start again at 1. */
	public World(String name) {
		this.name = name;
		Entity.resetIds();
	}

	public String getName() {
		return name;
	}

	public int getMinHeight() {
		return MIN_Y;
	}

	public int getMaxHeight() {
		return MAX_Y;
	}

	public Location getSpawnLocation() {
		return new Location(this, 0.5, 64, 0.5);
	}

	// ---- blocks

	private static long key(int x, int y, int z) {
		return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
	}

	/** The flat layers, unless the block was changed. */
	public BlockDataImpl getBlockDataAt(int x, int y, int z) {
		BlockDataImpl d = changed.get(key(x, y, z));
		if (d != null) return d;
		Material m;
		if (y < MIN_Y || y >= MAX_Y) m = Material.VOID_AIR;
		else if (y == MIN_Y) m = Material.BEDROCK;
		else if (y < 63) m = Material.STONE;
		else if (y == 63) m = Material.GRASS_BLOCK;
		else m = Material.AIR;
		return BlockDataImpl.create(m);
	}

	public void setBlockDataAt(int x, int y, int z, BlockData data) {
		if (y < MIN_Y || y >= MAX_Y) return;
		changed.put(key(x, y, z), (BlockDataImpl) data.clone());
	}

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public Block getBlockAt(Location l) {
		return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ());
	}

	public Chunk getChunkAt(int x, int z) {
		return chunks.computeIfAbsent(((long) x << 32) | (z & 0xFFFFFFFFL), k -> new Chunk(this, x, z));
	}

	public Chunk getChunkAt(Location l) {
		return getChunkAt(l.getBlockX() >> 4, l.getBlockZ() >> 4);
	}

	/** Water or a plant that always stands in water. */
	public boolean isWaterAt(double x, double y, double z) {
		Material m = getBlockDataAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)).getMaterial();
		return m == Material.WATER || m == Material.SEAGRASS || m == Material.TALL_SEAGRASS || m == Material.KELP || m == Material.KELP_PLANT;
	}

	/** How far a box can move by this motion before solid blocks stop it (Y first, then X, then Z). */
	public Vector collide(BoundingBox box, Vector motion) {
		double dx = motion.getX(), dy = motion.getY(), dz = motion.getZ();
		List<BoundingBox> solids = new ArrayList<>();
		int x0 = (int) Math.floor(box.getMinX() + Math.min(0, dx) - 1e-7), x1 = (int) Math.floor(box.getMaxX() + Math.max(0, dx) + 1e-7);
		int y0 = (int) Math.floor(box.getMinY() + Math.min(0, dy) - 1e-7), y1 = (int) Math.floor(box.getMaxY() + Math.max(0, dy) + 1e-7);
		int z0 = (int) Math.floor(box.getMinZ() + Math.min(0, dz) - 1e-7), z1 = (int) Math.floor(box.getMaxZ() + Math.max(0, dz) + 1e-7);
		y0 = Math.max(y0, MIN_Y);
		y1 = Math.min(y1, MAX_Y - 1);
		for (int x = x0; x <= x1; x++) {
			for (int z = z0; z <= z1; z++) {
				for (int y = y0; y <= y1; y++) {
					BlockDataImpl d = getBlockDataAt(x, y, z);
					if (d.getMaterial().isSolid()) {
						solids.add(new BoundingBox(x, y, z, x + 1, y + Block.shapeHeight(d), z + 1));
					}
				}
			}
		}
		BoundingBox b = box.clone();
		dy = clip(b, solids, dy, 1);
		b.shift(0, dy, 0);
		dx = clip(b, solids, dx, 0);
		b.shift(dx, 0, 0);
		dz = clip(b, solids, dz, 2);
		return new Vector(dx, dy, dz);
	}

	private static double clip(BoundingBox b, List<BoundingBox> solids, double d, int axis) {
		if (d == 0) return 0;
		double e = 1e-7;
		for (BoundingBox s : solids) {
			boolean ox = b.getMaxX() > s.getMinX() + e && b.getMinX() < s.getMaxX() - e;
			boolean oy = b.getMaxY() > s.getMinY() + e && b.getMinY() < s.getMaxY() - e;
			boolean oz = b.getMaxZ() > s.getMinZ() + e && b.getMinZ() < s.getMaxZ() - e;
			double bMin, bMax, sMin, sMax;
			if (axis == 0) {
				if (!oy || !oz) continue;
				bMin = b.getMinX(); bMax = b.getMaxX(); sMin = s.getMinX(); sMax = s.getMaxX();
			} else if (axis == 1) {
				if (!ox || !oz) continue;
				bMin = b.getMinY(); bMax = b.getMaxY(); sMin = s.getMinY(); sMax = s.getMaxY();
			} else {
				if (!ox || !oy) continue;
				bMin = b.getMinZ(); bMax = b.getMaxZ(); sMin = s.getMinZ(); sMax = s.getMaxZ();
			}
			if (d > 0 && bMax <= sMin + e) d = Math.max(0, Math.min(d, sMin - bMax));
			else if (d < 0 && bMin >= sMax - e) d = Math.min(0, Math.max(d, sMax - bMin));
		}
		return d;
	}

	// ---- entities

	/** Adds an entity (e.g. a joining player) to this world. */
	public void addEntity(Entity e) {
		e.setWorld(this);
		entities.put(e.getEntityId(), e);
	}

	/** Takes an entity out of the list; host use by Entity.remove() and world changes. */
	public void forgetEntity(Entity e) {
		entities.remove(e.getEntityId());
	}

	public Entity getEntityById(int id) {
		return entities.get(id);
	}

	public List<Entity> getEntities() {
		return new ArrayList<>(entities.values());
	}

	/** Entities whose box overlaps the box of half-size x, y, z around the location. */
	public Collection<Entity> getNearbyEntities(Location l, double x, double y, double z) {
		BoundingBox area = new BoundingBox(l.getX() - x, l.getY() - y, l.getZ() - z, l.getX() + x, l.getY() + y, l.getZ() + z);
		return getNearbyEntities(area, null);
	}

	/** Host use: entities whose box touches the area, except one. */
	public List<Entity> getNearbyEntities(BoundingBox area, Entity except) {
		List<Entity> list = new ArrayList<>();
		for (Entity e : entities.values()) {
			if (e == except) continue;
			BoundingBox b = e.getBoundingBox();
			if (b.getMinX() <= area.getMaxX() && b.getMaxX() >= area.getMinX() && b.getMinY() <= area.getMaxY()
					&& b.getMaxY() >= area.getMinY() && b.getMinZ() <= area.getMaxZ() && b.getMaxZ() >= area.getMinZ()) {
				list.add(e);
			}
		}
		return list;
	}

	public Entity spawnEntity(Location l, EntityType type) {
		switch (type) {
		case ARMOR_STAND:
			return spawn(l, ArmorStand.class);
		case FIREBALL:
			return spawn(l, Fireball.class);
		case PRIMED_TNT:
			return spawn(l, TNTPrimed.class);
		case MINECART:
			return spawn(l, Minecart.class);
		case BOAT:
			return spawn(l, Boat.class);
		default:
			throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
		}
	}

	public <T extends Entity> T spawn(Location l, Class<T> type) {
		return spawn(l, type, null);
	}

	/**
	 * Creates the entity, lets the function prepare it, fires CreatureSpawnEvent (reason CUSTOM) for living
	 * entities and adds it unless that event is cancelled.
	 */
	public <T extends Entity> T spawn(Location l, Class<T> type, Consumer<? super T> function) {
		Entity e;
		Location at = l.clone();
		at.setWorld(this);
		if (type == ArmorStand.class) e = new ArmorStand(at);
		else if (type == Fireball.class) e = new Fireball(at);
		else if (type == TNTPrimed.class) e = new TNTPrimed(at);
		else if (type == Minecart.class) e = new Minecart(at);
		else if (type == Boat.class) e = new Boat(at);
		else throw new IllegalArgumentException("Cannot spawn an entity of class " + type.getName());
		T t = type.cast(e);
		if (function != null) function.accept(t);
		if (e instanceof LivingEntity) {
			CreatureSpawnEvent event = new CreatureSpawnEvent((LivingEntity) e, CreatureSpawnEvent.SpawnReason.CUSTOM);
			Bukkit.getPluginManager().callEvent(event);
			if (event.isCancelled()) return t;
		}
		addEntity(e);
		return t;
	}

	public Item dropItem(Location l, ItemStack item) {
		Location at = l.clone();
		at.setWorld(this);
		Item e = new Item(at, item.clone());
		addEntity(e);
		return e;
	}

	/** As dropItem, with the small hop the game gives (no random spread, so runs repeat). */
	public Item dropItemNaturally(Location l, ItemStack item) {
		Item e = dropItem(l, item);
		e.setVelocity(new Vector(0, 0.2, 0));
		return e;
	}

	// ---- effects: sounds reach the players in hearing range (16 blocks, or 16 times a volume above 1)

	public void playSound(Location l, Sound sound, float volume, float pitch) {
		if (l == null || sound == null) throw new IllegalArgumentException("location and sound are required");
		for (Entity e : getEntities()) {
			if (e instanceof Player && e.getLocation().distance(l) <= 16 * Math.max(1, volume)) {
				System.out.println("[" + e.getName() + "|sound] " + sound + " " + volume + " " + pitch);
			}
		}
	}

	public void spawnParticle(Particle particle, Location l, int count) {
		checkData(particle, null);
	}

	public <T> void spawnParticle(Particle particle, Location l, int count, T data) {
		checkData(particle, data);
	}

	public void spawnParticle(Particle particle, Location l, int count, double ox, double oy, double oz, double extra) {
		checkData(particle, null);
	}

	private static void checkData(Particle particle, Object data) {
		Class<?> want = particle.getDataType();
		if (want == Void.class ? data != null : !want.isInstance(data)) {
			throw new IllegalArgumentException("data should be " + want + " got " + (data == null ? "null" : data.getClass()));
		}
	}

	// ---- explosions

	/**
	 * An explosion of the given power: entities within 2*power take the game's explosion damage (through the
	 * damage events; ENTITY_EXPLOSION with the source as damager, else BLOCK_EXPLOSION) and are pushed away;
	 * with breakBlocks, breakable blocks (hardness 0 to below 50) within 0.75*power become air. No fire is placed.
	 */
	public boolean createExplosion(Location l, float power, boolean setFire, boolean breakBlocks, Entity source) {
		double reach = power * 2.0;
		if (reach > 0) {
			for (Entity e : getNearbyEntities(l, reach, reach, reach)) {
				if (e.isDead() || e == source) continue;
				Location el = e.getLocation();
				double dist = el.distance(l) / reach;
				if (dist > 1) continue;
				double eyeY = e instanceof LivingEntity ? ((LivingEntity) e).getEyeHeight() : 0;
				Vector push = new Vector(el.getX() - l.getX(), el.getY() + eyeY - l.getY(), el.getZ() - l.getZ());
				double impact = 1 - dist;
				double damage = (int) ((impact * impact + impact) / 2 * 7 * reach + 1);
				if (push.lengthSquared() > 0) e.setVelocity(e.getVelocity().add(push.normalize().multiply(impact)));
				e.damage(damage, source, source == null ? DamageCause.BLOCK_EXPLOSION : DamageCause.ENTITY_EXPLOSION);
			}
		}
		if (breakBlocks) {
			double r = power * 0.75;
			int cx = l.getBlockX(), cy = l.getBlockY(), cz = l.getBlockZ(), ri = (int) Math.ceil(r);
			for (int x = cx - ri; x <= cx + ri; x++) {
				for (int y = cy - ri; y <= cy + ri; y++) {
					for (int z = cz - ri; z <= cz + ri; z++) {
						double dx = x + 0.5 - l.getX(), dy = y + 0.5 - l.getY(), dz = z + 0.5 - l.getZ();
						if (dx * dx + dy * dy + dz * dz > r * r) continue;
						Material m = getBlockDataAt(x, y, z).getMaterial();
						if (m.isAir() || m == Material.WATER || m == Material.LAVA || m.getHardness() < 0 || m.getHardness() >= 50) continue;
						setBlockDataAt(x, y, z, Material.AIR.createBlockData());
					}
				}
			}
		}
		return true;
	}

	// ---- ticking

	/** One server tick of every entity: physics, riders, fuses, projectiles, pick-ups. */
	public void tick() {
		for (Entity e : getEntities()) {
			if (entities.get(e.getEntityId()) == e) e.tick();
		}
	}

	@Override
	public String toString() {
		return "World[" + name + "]";
	}
}
