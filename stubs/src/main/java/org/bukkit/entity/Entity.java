// Stand-in for the Spigot API and its server: an entity of the flat world (identity-stable; a removed entity
// keeps answering its getters). The host drives it with tick(); getHandle() is its server-internal side.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;
import org.spigotmc.event.entity.EntityDismountEvent;
import org.spigotmc.event.entity.EntityMountEvent;

import host.internal.EntityHandle;

public abstract class Entity {

	private static int lastId = 0;

	private final int id;
	private final UUID uuid;
	protected World world;
	protected double x;
	protected double y;
	protected double z;
	protected float yaw;
	protected float pitch;
	protected Vector velocity = new Vector();
	protected boolean onGround;
	protected boolean gravity = true;
	protected boolean removed;
	protected boolean invisible;
	protected boolean invulnerable;
	protected String customName;
	protected double xWidth;
	protected double zWidth;
	protected double height;
	protected int ticksLived;
	protected final List<Entity> passengers = new ArrayList<>();
	protected Entity vehicle;
	private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
	private final Set<String> tags = new LinkedHashSet<>();
	private EntityHandle handle;

	protected Entity(Location at, double width, double height, UUID uuid) {
		this.id = ++lastId;
		this.uuid = uuid != null ? uuid : UUID.nameUUIDFromBytes(("entity:" + id).getBytes(StandardCharsets.UTF_8));
		this.world = at.getWorld();
		this.x = at.getX();
		this.y = at.getY();
		this.z = at.getZ();
		this.yaw = at.getYaw();
		this.pitch = at.getPitch();
		this.xWidth = width;
		this.zWidth = width;
		this.height = height;
	}

	/** Host use: entity ids start again at 1 (a new world). */
	public static void resetIds() {
		lastId = 0;
	}

	public abstract EntityType getType();

	public int getEntityId() {
		return id;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	public String getName() {
		return customName != null ? customName : getType().name();
	}

	public World getWorld() {
		return world;
	}

	/** Host use (World.addEntity). */
	public void setWorld(World world) {
		this.world = world;
	}

	/** A fresh copy of the position. */
	public Location getLocation() {
		return new Location(world, x, y, z, yaw, pitch);
	}

	public Vector getVelocity() {
		return velocity.clone();
	}

	public void setVelocity(Vector v) {
		if (!Double.isFinite(v.getX()) || !Double.isFinite(v.getY()) || !Double.isFinite(v.getZ())) {
			throw new IllegalArgumentException("velocity not finite: " + v);
		}
		velocity = v.clone();
	}

	public boolean isOnGround() {
		return onGround;
	}

	public boolean hasGravity() {
		return gravity;
	}

	public void setGravity(boolean gravity) {
		this.gravity = gravity;
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String name) {
		this.customName = name;
	}

	public void setInvulnerable(boolean invulnerable) {
		this.invulnerable = invulnerable;
	}

	/** The box: xWidth by zWidth centred on the position, height up from the feet. */
	public BoundingBox getBoundingBox() {
		return new BoundingBox(x - xWidth / 2, y, z - zWidth / 2, x + xWidth / 2, y + height, z + zWidth / 2);
	}

	/** Host use (internal handle): resize the box. */
	public void setDimensions(double xWidth, double zWidth, double height) {
		this.xWidth = xWidth;
		this.zWidth = zWidth;
		this.height = height;
	}

	public double getHeight() {
		return height;
	}

	public List<Entity> getNearbyEntities(double x, double y, double z) {
		if (removed) return new ArrayList<>();
		return world.getNearbyEntities(getBoundingBox().expand(x, y, z), this);
	}

	// ---- life

	public boolean isDead() {
		return removed;
	}

	/** Takes the entity out of the world; passengers get off, and it leaves its vehicle. Getters keep answering. */
	public void remove() {
		if (removed) return;
		removed = true;
		for (Entity p : new ArrayList<>(passengers)) {
			dismount(p, true);
		}
		if (vehicle != null) vehicle.dismount(this, true);
		if (world != null) world.forgetEntity(this);
	}

	// ---- moving

	public boolean teleport(Location l) {
		return teleport(l, PlayerTeleportEvent.TeleportCause.PLUGIN);
	}

	/** As the server: an entity carrying passengers cannot teleport; a riding entity gets off first. */
	public boolean teleport(Location l, PlayerTeleportEvent.TeleportCause cause) {
		if (removed || !passengers.isEmpty()) return false;
		if (vehicle != null) leaveVehicle();
		moveTo(l);
		return true;
	}

	public void setRotation(float yaw, float pitch) {
		this.yaw = yaw;
		this.pitch = pitch;
	}

	/** Host use: move (and turn) directly, carrying passengers along. */
	public void moveTo(Location l) {
		if (l.getWorld() != null && l.getWorld() != world) {
			if (world != null && world.getEntityById(id) == this) {
				world.forgetEntity(this);
				l.getWorld().addEntity(this);
			}
			world = l.getWorld();
		}
		x = l.getX();
		y = l.getY();
		z = l.getZ();
		yaw = l.getYaw();
		pitch = l.getPitch();
		positionPassengers();
	}

	/** One server tick. A rider only follows its vehicle; everything else moves by its velocity. */
	public void tick() {
		ticksLived++;
		if (vehicle != null) {
			ridingTick();
			return;
		}
		if (hasPhysics()) {
			move();
		} else {
			onGround = restsOnGround();
		}
		positionPassengers();
	}

	/** Whether this entity moves by its velocity each tick. */
	protected boolean hasPhysics() {
		return true;
	}

	protected void ridingTick() {
	}

	/** Moves by the velocity with collision, then applies the game's gravity, drag and friction. */
	protected void move() {
		Vector motion = velocity.clone();
		if (Math.abs(motion.getX()) < 0.003) motion.setX(0);
		if (Math.abs(motion.getY()) < 0.003) motion.setY(0);
		if (Math.abs(motion.getZ()) < 0.003) motion.setZ(0);
		Vector done = world.collide(getBoundingBox(), motion);
		x += done.getX();
		y += done.getY();
		z += done.getZ();
		boolean hitY = done.getY() != motion.getY();
		onGround = hitY && motion.getY() < 0;
		if (done.getX() != motion.getX()) motion.setX(0);
		if (hitY) motion.setY(0);
		if (done.getZ() != motion.getZ()) motion.setZ(0);
		if (world.isWaterAt(x, y + 0.1, z)) {
			motion.multiply(0.8);
			if (gravity) motion.setY(motion.getY() - 0.02);
		} else {
			double f = onGround ? 0.546 : 0.91;
			motion.setX(motion.getX() * f);
			motion.setZ(motion.getZ() * f);
			motion.setY(((gravity ? motion.getY() - 0.08 : motion.getY())) * 0.98);
		}
		velocity = motion;
	}

	/** Whether the box rests on a solid block. */
	protected boolean restsOnGround() {
		return world.collide(getBoundingBox(), new Vector(0, -0.001, 0)).getY() > -0.001;
	}

	// ---- riding

	/** Height above the vehicle's feet where this passenger's feet are. */
	protected double ridingOffset(Entity passenger) {
		return height * 0.75 + passenger.myRidingOffset();
	}

	protected double myRidingOffset() {
		return 0;
	}

	/** Host use: puts the passengers where they sit on this entity. */
	public void positionPassengers() {
		for (Entity p : passengers) {
			p.x = x;
			p.y = y + ridingOffset(p);
			p.z = z;
			p.velocity = new Vector();
			p.onGround = false;
			p.positionPassengers();
		}
	}

	@Deprecated
	public Entity getPassenger() {
		return passengers.isEmpty() ? null : passengers.get(0);
	}

	/** Ejects the current passengers, then seats this one (EntityMountEvent). */
	@Deprecated
	public boolean setPassenger(Entity passenger) {
		if (passenger == this) throw new IllegalArgumentException("Entity cannot ride itself.");
		eject();
		return addPassenger(passenger);
	}

	public List<Entity> getPassengers() {
		return new ArrayList<>(passengers);
	}

	/** Seats the passenger (it leaves any other vehicle first); EntityMountEvent, cancelled = no change. */
	public boolean addPassenger(Entity passenger) {
		if (passenger == this || passenger.removed || removed || passengers.contains(passenger)) return false;
		for (Entity v = this; v != null; v = v.vehicle) {
			if (v == passenger) return false;
		}
		if (passenger.vehicle != null && !passenger.leaveVehicle()) return false;
		EntityMountEvent event = new EntityMountEvent(passenger, this);
		Bukkit.getPluginManager().callEvent(event);
		if (event.isCancelled()) return false;
		passengers.add(passenger);
		passenger.vehicle = this;
		positionPassengers();
		return true;
	}

	/** Every passenger gets off (EntityDismountEvent each; a cancelled one stays). True if any got off. */
	public boolean eject() {
		boolean any = false;
		for (Entity p : new ArrayList<>(passengers)) {
			any |= dismount(p, false);
		}
		return any;
	}

	public Entity getVehicle() {
		return vehicle;
	}

	public boolean leaveVehicle() {
		if (vehicle == null) return false;
		return vehicle.dismount(this, false);
	}

	/** EntityDismountEvent; unless forced, a cancelled event keeps the passenger seated. */
	protected boolean dismount(Entity passenger, boolean force) {
		EntityDismountEvent event = new EntityDismountEvent(passenger, this);
		Bukkit.getPluginManager().callEvent(event);
		if (event.isCancelled() && !force) return false;
		passengers.remove(passenger);
		passenger.vehicle = null;
		if (passenger instanceof LivingEntity) {
			passenger.y = Math.max(passenger.y, y + height);
		}
		return true;
	}

	// ---- damage

	/**
	 * Host use: damage from a cause, with an optional damaging entity. Fires EntityDamageByEntityEvent (damager
	 * present) or EntityDamageEvent; unless cancelled, a living entity loses event.getDamage() health.
	 * Invulnerable entities take nothing (except from VOID). Returns whether damage was dealt.
	 */
	public boolean damage(double amount, Entity damager, DamageCause cause) {
		if (removed || (isInvulnerableTo(cause))) return false;
		EntityDamageEvent event = damager != null ? new EntityDamageByEntityEvent(damager, this, cause, amount)
				: new EntityDamageEvent(this, cause, amount);
		Bukkit.getPluginManager().callEvent(event);
		if (event.isCancelled()) return false;
		applyDamage(event.getDamage());
		return true;
	}

	protected boolean isInvulnerableTo(DamageCause cause) {
		return invulnerable && cause != DamageCause.VOID;
	}

	protected void applyDamage(double amount) {
	}

	// ---- data kept on the entity

	public void setMetadata(String key, MetadataValue value) {
		List<MetadataValue> list = metadata.computeIfAbsent(key, k -> new ArrayList<>());
		list.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
		list.add(value);
	}

	public boolean hasMetadata(String key) {
		List<MetadataValue> list = metadata.get(key);
		return list != null && !list.isEmpty();
	}

	public Set<String> getScoreboardTags() {
		return tags;
	}

	public boolean addScoreboardTag(String tag) {
		if (tags.size() >= 1024) return false;
		return tags.add(tag);
	}

	public boolean removeScoreboardTag(String tag) {
		return tags.remove(tag);
	}

	// ---- server internals

	/** The server-internal object of this entity (host.internal). */
	public Object getHandle() {
		if (handle == null) handle = createHandle();
		return handle;
	}

	protected EntityHandle createHandle() {
		return new EntityHandle(this);
	}

	public boolean isInvisible() {
		return invisible;
	}

	public void setInvisible(boolean invisible) {
		this.invisible = invisible;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + id + (customName != null ? " " + customName : "") + "]";
	}
}
