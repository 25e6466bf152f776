package es.zentevia.vehicles.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;

import es.zentevia.vehicles.VehiclesMain;
import es.zentevia.vehicles.beans.BoundingBoxData;
import es.zentevia.vehicles.interfaces.VehicleSubType;

/**
 * Entity helpers. The stand data (saved UUID, fuel, model group) is kept in the entity's scoreboard
 * tags, so it stays with the entity and can still be read after remove(). Moving, turning, sizing,
 * rider input and client packets go through the server internals, found by reflection in
 * initReflection.
 */
public class EntityUtils {

	/**
	 * True when clients draw held items the newer way, which places the submarine's banner blades
	 * lower and closer.
	 */
	public static boolean newHandRender = true;

	private static final String UUID_TAG = "vehicles.uuid:";
	private static final String FUEL_TAG = "vehicles.fuel:";
	private static final String GROUP_TAG = "vehicles.group:";

	// Every equipment slot locked for adding, changing and removing.
	private static final int ALL_SLOTS_DISABLED = 4144959;

	private static Method getHandle;
	private static Method handleId;
	private static Method handleSetLocation;
	private static Method handleGetYaw;
	private static Method handleSetYaw;
	private static Method handleSetSize;
	private static Method handleSetInvisible;
	private static Method handleGetData;
	private static Method standCreate;
	private static Method standSetSmall;
	private static Method standSetArms;
	private static Method standGetPose;
	private static Method standSetPose;
	private static Method standGetEquipment;
	private static Field standCanTick;
	private static Field standDisabledSlots;
	private static Field playerForward;
	private static Field playerSideways;
	private static Field playerJumping;
	private static Field playerConnection;
	private static Method connectionSend;
	private static Constructor<?> spawnPacket;
	private static Constructor<?> dataPacket;
	private static Constructor<?> equipmentPacket;
	private static Constructor<?> positionPacket;
	private static Constructor<?> headYawPacket;
	private static Constructor<?> removePacket;
	private static Constructor<?> cameraPacket;

	/**
	 * Finds the server internals once. The first separator is the package separator the class names
	 * are joined with.
	 */
	public static void initReflection(String[] separators) {
		String sep = separators[0];
		String pkg = "host" + sep + "internal" + sep;
		try {
			getHandle = Entity.class.getMethod("getHandle");
			Class<?> handle = Class.forName(pkg + "EntityHandle");
			Class<?> stand = Class.forName(pkg + "ArmorStandHandle");
			Class<?> player = Class.forName(pkg + "PlayerHandle");
			Class<?> data = Class.forName(pkg + "EntityData");
			handleId = handle.getMethod("getId");
			handleSetLocation = handle.getMethod("setLocation", double.class, double.class, double.class, float.class, float.class);
			handleGetYaw = handle.getMethod("getYaw");
			handleSetYaw = handle.getMethod("setYaw", float.class);
			handleSetSize = handle.getMethod("setSize", double.class, double.class, double.class);
			handleSetInvisible = handle.getMethod("setInvisible", boolean.class);
			handleGetData = handle.getMethod("getEntityData");
			standCreate = stand.getMethod("create", World.class, double.class, double.class, double.class, float.class, float.class);
			standSetSmall = stand.getMethod("setSmall", boolean.class);
			standSetArms = stand.getMethod("setShowArms", boolean.class);
			standGetPose = stand.getMethod("getPose");
			standSetPose = stand.getMethod("setPose", standGetPose.getReturnType());
			standGetEquipment = stand.getMethod("getEquipment");
			standCanTick = stand.getField("canTick");
			standDisabledSlots = stand.getField("disabledSlots");
			playerForward = player.getField("forward");
			playerSideways = player.getField("sideways");
			playerJumping = player.getField("jumping");
			playerConnection = player.getField("connection");
			connectionSend = playerConnection.getType().getMethod("send", Object.class);
			spawnPacket = Class.forName(pkg + "SpawnPacket").getConstructor(handle);
			dataPacket = Class.forName(pkg + "EntityDataPacket").getConstructor(int.class, data);
			equipmentPacket = Class.forName(pkg + "EquipmentPacket").getConstructor(int.class, Map.class);
			positionPacket = Class.forName(pkg + "PositionPacket").getConstructor(handle);
			headYawPacket = Class.forName(pkg + "HeadYawPacket").getConstructor(handle, float.class);
			removePacket = Class.forName(pkg + "RemovePacket").getConstructor(int.class);
			cameraPacket = Class.forName(pkg + "CameraPacket").getConstructor(handle);
		} catch (ReflectiveOperationException ex) {
			System.out.println("Vehicles >> The server internals could not be found: " + ex);
		}
	}

	private static Object invoke(Method m, Object target, Object... args) {
		try {
			return m.invoke(target, args);
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException("Server internals call failed: " + m.getName(), ex);
		}
	}

	private static Object create(Constructor<?> c, Object... args) {
		try {
			return c.newInstance(args);
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException("Server internals call failed: " + c.getName(), ex);
		}
	}

	private static Object get(Field f, Object target) {
		try {
			return f.get(target);
		} catch (IllegalAccessException ex) {
			throw new IllegalStateException("Server internals field unreadable: " + f.getName(), ex);
		}
	}

	private static void set(Field f, Object target, Object value) {
		try {
			f.set(target, value);
		} catch (IllegalAccessException ex) {
			throw new IllegalStateException("Server internals field unwritable: " + f.getName(), ex);
		}
	}

	// ---- stand data, kept in scoreboard tags

	private static String getTag(Entity e, String prefix) {
		for (String tag : e.getScoreboardTags()) {
			if (tag.startsWith(prefix)) {
				return tag.substring(prefix.length());
			}
		}
		return null;
	}

	private static void setTag(Entity e, String prefix, String value) {
		String old = getTag(e, prefix);
		if (old != null) {
			e.removeScoreboardTag(prefix + old);
		}
		e.addScoreboardTag(prefix + value);
	}

	/**
	 * The UUID stored on the stand when its vehicle was built, or null.
	 */
	public static String getSavedUUID(Entity e) {
		return getTag(e, UUID_TAG);
	}

	public static boolean checkSavedUUID(Entity e, String uuid) {
		return uuid != null && uuid.equals(getSavedUUID(e));
	}

	public static void setSavedUUID(Entity e, String uuid) {
		setTag(e, UUID_TAG, uuid);
	}

	/**
	 * The fuel stored on the main stand, at most the subtype's capacity; 0 when none is stored.
	 */
	public static double getCurrentFuel(ArmorStand stand, VehicleSubType type) {
		String fuel = getTag(stand, FUEL_TAG);
		if (fuel == null) {
			return 0;
		}
		double value = Double.parseDouble(fuel);
		if (type != null && type.getFuelCapacity() > 0 && value > type.getFuelCapacity()) {
			value = type.getFuelCapacity();
		}
		return value;
	}

	public static void setCurrentFuel(ArmorStand stand, double fuel) {
		setTag(stand, FUEL_TAG, Double.toString(fuel));
	}

	/**
	 * The part group of a model stand (1 is drawn turned, e.g. car glass or the tank turret); 0 when
	 * never set.
	 */
	public static int getModelGroup(ArmorStand stand) {
		String group = getTag(stand, GROUP_TAG);
		return group == null ? 0 : Integer.parseInt(group);
	}

	public static void setModelGroup(ArmorStand stand, int group) {
		setTag(stand, GROUP_TAG, Integer.toString(group));
	}

	// ---- moving and shaping

	public static void setGravity(ArmorStand stand, boolean gravity) {
		stand.setGravity(gravity);
	}

	/**
	 * Moves the entity with its rotation, also when it carries a passenger (teleport refuses that).
	 */
	public static void setLocation(Entity e, Location loc) {
		invoke(handleSetLocation, getNMSEntity(e), loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
	}

	public static void setYaw(Entity e, float yaw) {
		invoke(handleSetYaw, getNMSEntity(e), yaw);
	}

	public static float getYaw(Entity e) {
		return (Float) invoke(handleGetYaw, getNMSEntity(e));
	}

	/**
	 * Sizes the stand's collision box to the vehicle's.
	 */
	public static void setBoundingBox(ArmorStand stand, BoundingBoxData data) {
		invoke(handleSetSize, getNMSEntity(stand), data.getXWidth(), data.getZWidth(), data.getHeight());
	}

	/**
	 * Lets the stand run its physics each tick.
	 */
	public static void setCanTick(ArmorStand stand) {
		set(standCanTick, getNMSEntity(stand), true);
	}

	/**
	 * Locks every equipment slot so players can neither take nor put items.
	 */
	public static void removeSlots(ArmorStand stand) {
		set(standDisabledSlots, getNMSEntity(stand), ALL_SLOTS_DISABLED);
	}

	/**
	 * Marks the seat so its rider is not taken off under water (EventListener.onWaterDismount only
	 * lets a sneaking rider leave it).
	 */
	public static void setCustomPassengerList(ArmorStand seat) {
		seat.setMetadata("VEHICLES_UNDERWATER_VEHICLE", new FixedMetadataValue(VehiclesMain.getPlugin(), true));
	}

	// ---- rider input

	/**
	 * The rider's keys: [0] sideways (1 = left, -1 = right), [1] forward (1 = forward, -1 = back).
	 */
	public static float[] sidesFront(Player p) {
		Object handle = getNMSPlayer(p);
		return new float[] {(Float) get(playerSideways, handle), (Float) get(playerForward, handle)};
	}

	public static boolean isSpacePressed(Player p) {
		return (Boolean) get(playerJumping, getNMSPlayer(p));
	}

	// ---- world

	public static int getWorldMinY(World world) {
		return world.getMinHeight();
	}

	public static int getWorldMaxY(World world) {
		return world.getMaxHeight();
	}

	/**
	 * Makes sure the chunks within radius blocks of the location are loaded, so their entities can
	 * be found.
	 */
	public static void checkChunks(Location loc, int radius) {
		World world = loc.getWorld();
		for (int x = (loc.getBlockX() - radius) >> 4; x <= (loc.getBlockX() + radius) >> 4; x++) {
			for (int z = (loc.getBlockZ() - radius) >> 4; z <= (loc.getBlockZ() + radius) >> 4; z++) {
				if (!world.getChunkAt(x, z).isLoaded()) {
					world.getChunkAt(x, z).load();
				}
			}
		}
	}

	/**
	 * Fires the event a player placing the state's block at place would fire, and returns it.
	 */
	public static BlockPlaceEvent createBlockPlaceEvent(Player p, BlockState state, Block place) {
		BlockPlaceEvent event = new BlockPlaceEvent(place, state, place.getRelative(BlockFace.DOWN), new ItemStack(state.getType()), p, true, EquipmentSlot.HAND);
		Bukkit.getPluginManager().callEvent(event);
		return event;
	}

	// ---- server internals and client packets

	public static Object getNMSEntity(Entity e) {
		return invoke(getHandle, e);
	}

	public static Object getNMSPlayer(Player p) {
		return invoke(getHandle, p);
	}

	/**
	 * Sends a packet to the player. Note the order: packet first.
	 */
	public static void sendPacket(Object packet, Player p) {
		invoke(connectionSend, get(playerConnection, getNMSPlayer(p)), packet);
	}

	private static int id(Object nms) {
		return (Integer) invoke(handleId, nms);
	}

	/**
	 * A snapshot of every equipment slot of an internal armor stand.
	 */
	public static Object getArmorStandEquipment(Object nms) {
		return invoke(standGetEquipment, nms);
	}

	/**
	 * An internal armor stand that is never added to the world, with its own entity id.
	 */
	public static Object createNMSArmorStand(Location loc, boolean invisible, boolean small, boolean arms) {
		Object stand = invoke(standCreate, null, loc.getWorld(), loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
		invoke(handleSetInvisible, stand, invisible);
		invoke(standSetSmall, stand, small);
		invoke(standSetArms, stand, arms);
		return stand;
	}

	public static Object getArmorStandPose(Object nms) {
		return invoke(standGetPose, nms);
	}

	public static void setArmorStandPose(Object nms, Object pose) {
		invoke(standSetPose, nms, pose);
	}

	/**
	 * A snapshot of the entity data clients get (flags, name, poses).
	 */
	public static Object getMetadata(Object nms) {
		return invoke(handleGetData, nms);
	}

	/**
	 * Tells the player the entity wears and holds nothing; the entity itself keeps its items.
	 */
	public static void sendEmptyEquipmentPacket(Player p, Object nms) {
		Map<EquipmentSlot, ItemStack> empty = new LinkedHashMap<EquipmentSlot, ItemStack>();
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			empty.put(slot, new ItemStack(Material.AIR));
		}
		sendPacket(create(equipmentPacket, id(nms), empty), p);
	}

	public static void sendEquipmentPacket(Player p, Object nms, Object equipment) {
		sendPacket(create(equipmentPacket, id(nms), equipment), p);
	}

	public static void sendSpawnPacket(Player p, Object nms) {
		sendPacket(create(spawnPacket, nms), p);
	}

	public static void sendMetadataPacket(Player p, Object nms, Object metadata) {
		sendPacket(create(dataPacket, id(nms), metadata), p);
	}

	/**
	 * Moves the internal entity to loc and returns a packet holding that position.
	 */
	public static Object getLocationPacket(Object nms, Location loc) {
		invoke(handleSetLocation, nms, loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
		return create(positionPacket, nms);
	}

	public static void sendLocationPacket(Object nms, Location loc, Player p) {
		sendPacket(getLocationPacket(nms, loc), p);
	}

	public static void sendYawPacket(Object nms, float yaw, Player p) {
		invoke(handleSetYaw, nms, yaw);
		sendPacket(create(headYawPacket, nms, yaw), p);
	}

	public static void sendRemovePacket(Player p, Object nms) {
		sendPacket(create(removePacket, id(nms)), p);
	}

	/**
	 * Spawns, for the player only, an internal armor stand at loc to look through, and returns it.
	 */
	public static Object sendCameraEntity(Player p, Location loc) {
		Object camera = createNMSArmorStand(loc, false, false, false);
		sendSpawnPacket(p, camera);
		return camera;
	}

	/**
	 * Makes the internal entity invisible and tells the player.
	 */
	public static void setEntityInvisible(Object nms, Player p) {
		invoke(handleSetInvisible, nms, true);
		sendMetadataPacket(p, nms, getMetadata(nms));
	}

	/**
	 * The player sees the world from the entity (its own handle gives the normal view back).
	 */
	public static void setCamera(Player p, Object nms) {
		sendPacket(create(cameraPacket, nms), p);
	}
}
