/*
 * Runs the jobs shared by every type through each type's own class code, looping over the types
 * each job applies to. TYPES holds each type's Standard health and fuel capacity, which the tests
 * use to predict item lore. place puts Alex's item down in the way that type needs, ride mounts
 * him and fills the storage, and each test leaves him dismounted before the next type is placed 20
 * blocks further along x. model maps each stand to its offset in the main stand's frame, so a
 * shape can be compared before and after a turn.
 */
package es.zentevia.vehicles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.junit.jupiter.api.Test;

import es.zentevia.vehicles.enums.VehicleType;
import es.zentevia.vehicles.interfaces.Vehicle;
import es.zentevia.vehicles.utils.EntityUtils;
import es.zentevia.vehicles.utils.StorageUtils;

/**
 * The shared jobs (storage, pick-up, destruction, remove-on-dismount, steering) on every type that the other test
 * classes leave out: each type runs them through its own class code, so each test loops over those types.
 */
class EveryVehicleTest extends HostTest {

	/** A type with the max health and fuel capacity (0: burns none) of its Standard subtype. */
	record T(String type, int health, int fuel) {
		/**
		 * VehicleType.getName is the prefix of the main stand's custom name, which entityId uses
		 * to find the stand.
		 */
		String prefix() {
			return Arrays.stream(VehicleType.values()).filter(v -> v.getConfigName().equals(type)).findFirst().get().getName();
		}

		/**
		 * A substring check on one string: "Car" is not in it, so it returns true, while "Mecha"
		 * is, so it returns false.
		 */
		boolean storage() {
			return !"Broom Mecha Parachute Submarine".contains(type);
		}
	}

	private static final Map<String, T> TYPES = new HashMap<>();
	static {
		// Each entry is "name health fuel", for example "Tank 100 400" gives T("Tank", 100, 400).
		for (String t : ("Bike 20 200,Car 40 300,Train 60 400,Raft 20 0,Plane 40 400,Parachute 10 0,Helicopter 40 400,Tank 100 400,"
				+ "Submarine 60 400,Broom 20 0,HoverBike 30 300,SportBike 20 200,RacingCar 30 300,Drill 80 400,Tractor 60 400,Mecha 100 400").split(",")) {
			String[] s = t.split(" ");
			TYPES.put(s[0], new T(s[0], Integer.parseInt(s[1]), Integer.parseInt(s[2])));
		}
	}

	/**
	 * A name missing from TYPES gives a null element in the array.
	 */
	private static T[] types(String names) {
		return Arrays.stream(names.split(" ")).map(TYPES::get).toArray(T[]::new);
	}

	/** The first stack stored in Alex's item of the type. */
	private static String stored(T t) {
		// The item's meta is a block state whose chest inventory holds the stored stacks; only
		// slot 0 is read.
		ItemStack i = ((Chest) ((BlockStateMeta) item("Alex", t.type).getItemMeta()).getBlockState()).getInventory().getItem(0);
		return i == null ? "-" : i.getType() + " x" + i.getAmount();
	}

	/**
	 * Alex places the type's item where its placer wants it, at x 64 0 facing +z: a train on a rail, a raft or submarine
	 * on water looked at, a parachute opened high in the air (it seats him 6 ticks later), the rest on the ground.
	 */
	private ArmorStand place(T t, int x) {
		if (item("Alex", t.type) == null) {
			run("give" + t.type + " Alex Standard");
		}
		int slot = Arrays.asList(player("Alex").getInventory().getContents()).indexOf(item("Alex", t.type));
		if (slot > 8) { // into the hotbar's last slot: raw slots are 5..31 for slots 9..35, 32..40 for the hotbar
			// Raw slot is slot minus 4: pick the item up, swap it with raw 40 (hotbar slot 8), and
			// put whatever came back into the first slot.
			run("click Alex " + (slot - 4), "click Alex 40", "click Alex " + (slot - 4));
		}
		// After the move the item is in slot 8, so min(slot, 8) selects it either way.
		run("hold Alex " + Math.min(slot, 8));
		switch (t.type) {
		case "Train" -> run("setblock " + x + " 64 0 RAIL shape=north_south", "tp Alex " + x + ".5 65 -1.5 0 0", "place Alex " + x + " 65 0");
		case "Raft", "Submarine" -> {
			for (int i = 0; i < 90; i++) {
				// Fills a 3 by 5 by 6 pool: i % 3 gives x-1 to x+1, i / 3 % 5 gives y 59 to 63, i
				// / 15 - 1 gives z -1 to 4; for example i = 89 gives x+1, 63, 4.
				run("setblock " + (x - 1 + i % 3) + " " + (59 + i / 3 % 5) + " " + (i / 15 - 1) + " WATER");
			}
			// Pitch 45 makes Alex look down at the water in front of him.
			run("tp Alex " + x + ".5 64 -1.5 0 45", "use Alex");
		}
		case "Parachute" -> run("tp Alex " + x + ".5 90 0.5 0 0", "use Alex");
		default -> run("tp Alex " + x + ".5 64 -1.5 0 0", "place Alex " + x + " 64 0");
		}
		run("tick 25");
		return stand(entityId(t.prefix() + ";"));
	}

	/** Alex gets on (the parachute seated him already) and, where it has one, puts diamonds into its storage. */
	private Vehicle ride(T t, ArmorStand main, int diamonds) {
		// Placing a parachute already seats him, so using it again is skipped.
		if (!t.type.equals("Parachute")) {
			run("use Alex " + main.getEntityId());
		}
		assertNotNull(vehicle("Alex"), t.type);
		if (t.storage()) {
			// The second use, 21 ticks after mounting, is the one expected to open the storage.
			String out = run("tick 21", "use Alex " + main.getEntityId());
			assertTrue(out.contains("Alex has \"Vehicle storage\" open"), t.type + out);
			run("put Alex 0 DIAMOND " + diamonds, "close Alex");
		}
		run("tick 10");
		return vehicle("Alex");
	}

	/** No stand of the model is left. */
	private void assertGone(T t, ArmorStand main) {
		assertTrue(main.isDead(), t.type);
		assertFalse(run("entities").contains(main.getUniqueId().toString()), t.type);
	}

	@Test
	void everyStorageTypeOpensItsStorageForTheDriverOnlyByItsOwnFlagAndKeepsItsContents() throws Exception {
		// Turns every type's storage flag from true to false, so each type is then enabled on its
		// own.
		config(Arrays.stream(TYPES.keySet().toArray(String[]::new)).flatMap(n -> Stream.of("enable" + n + "Storage: true", "enable" + n + "Storage: false"))
				.toArray(String[]::new));
		run("join Alex");
		int x = 0;
		for (T t : types("Car Drill HoverBike RacingCar SportBike")) {
			ArmorStand main = place(t, x += 20);
			run("use Alex " + main.getEntityId(), "tick 21");
			// With its flag off, using the vehicle while riding opens no storage.
			assertFalse(run("use Alex " + main.getEntityId(), "inv Alex").contains("Vehicle storage"), t.type);
			run("sneak Alex on", "tick", "sneak Alex off", "tick 21");
			config("enable" + t.type + "Storage: false", "enable" + t.type + "Storage: true");
			ride(t, main, 4);
			assertTrue(run("tick 21", "use Alex " + main.getEntityId(), "inv Alex").contains("open: \"Vehicle storage\" (27 slots)\n    slot 0: DIAMOND x4"), t.type);
			run("close Alex", "sneak Alex on", "tick", "sneak Alex off", "tick 21");
			assertNull(vehicle("Alex"), t.type);
			// The diamonds put in while riding stay saved on the main stand after dismounting.
			assertEquals(4, StorageUtils.readFromArmorStand(main)[0].getAmount(), t.type);
			config("enable" + t.type + "Storage: true", "enable" + t.type + "Storage: false");
		}
	}

	@Test
	void everyTypeIsPickedUpWithItsHealthFuelAndStorageAndPlacedAgainWithThem() throws Exception {
		// Keeps the parachute in place on dismount, so it can be picked up like the others.
		config("removeParachuteOnDismount: true", "removeParachuteOnDismount: false");
		run("join Alex");
		int x = 0;
		for (T t : types("Broom Drill Helicopter HoverBike Mecha Parachute Plane RacingCar SportBike Submarine Tank Tractor Train")) {
			ArmorStand main = place(t, x += 20);
			if (t.fuel > 0) {
				refuel("Alex", main, 25);
				// After refuelling, fuel equals the subtype's capacity, for example 400 for the
				// Tank.
				assertEquals(t.fuel, EntityUtils.getCurrentFuel(main, null), 0.001, t.type);
			}
			Vehicle v = ride(t, main, 3);
			run("damage " + main.getEntityId() + " 5 BLOCK_EXPLOSION", "tick 2");
			// Truncated to int because the lore shows whole fuel, for example "Fuel: 395/400".
			int fuel = (int) v.getFuel();
			// Sneaking and using the stand picks the vehicle up as an item.
			run("sneak Alex on", "tick 25", "use Alex " + main.getEntityId());
			assertGone(t, main);
			// Health in the lore is max minus the 5 damage, for example 95/100 for the Tank.
			String health = "§7Health: §f" + (t.health - 5) + "/" + t.health;
			assertEquals(t.fuel > 0 ? health + " | §7Fuel: §f" + fuel + "/" + t.fuel : health, lore("Alex", t.type));
			assertEquals(t.storage() ? "DIAMOND x3" : "-", stored(t), t.type);
			run("sneak Alex off");
			main = place(t, x);
			assertEquals(t.health - 5, main.getHealth(), 0.001, t.type);
			assertEquals(fuel, EntityUtils.getCurrentFuel(main, null), 0.001, t.type);
			ItemStack[] box = StorageUtils.readFromArmorStand(main);
			assertEquals(t.storage(), box[0] != null && box[0].getAmount() == 3, t.type);
			run("sneak Alex on", "tick", "sneak Alex off", "tick 21");
		}
	}

	@Test
	void everyTypeIsDestroyedAtZeroHealthWithItsMessageAndDropsItsStorage() throws Exception {
		// The driver is spared the hit, which would kill him.
		config("transferDamageToRider: true", "transferDamageToRider: false");
		run("join Alex");
		int x = 0;
		for (T t : types("Broom Car Drill Helicopter HoverBike Mecha Parachute Plane RacingCar Raft SportBike Submarine Tank Tractor")) {
			ArmorStand main = place(t, x += 20);
			// Puts a space before each capital but the first and lowercases, so "HoverBike"
			// becomes "hover bike".
			String name = t.type.replaceAll("(?<=.)([A-Z])", " $1").toLowerCase();
			ride(t, main, 1);
			int before = count("Alex", Material.DIAMOND);
			// Leaves exactly 1 health, for example 99 damage on the Tank's 100.
			String out = run("damage " + main.getEntityId() + " " + (t.health - 1) + " BLOCK_EXPLOSION", "tick 10");
			assertEquals(1, main.getHealth(), 0.001, t.type);
			out = run("damage " + main.getEntityId() + " 1 BLOCK_EXPLOSION");
			assertTrue(out.contains("[Alex] §cYour " + name + " has been destroyed!"), t.type + out);
			assertNull(vehicle("Alex"), t.type);
			assertNull(player("Alex").getVehicle(), t.type);
			assertGone(t, main);
			run("tick 15");
			// After 15 ticks the dropped storage diamond is back in Alex's inventory, for types
			// that have storage.
			assertEquals(t.storage() ? before + 1 : before, count("Alex", Material.DIAMOND), t.type);
			// Destruction gives no item back.
			assertNull(item("Alex", t.type), t.type);
		}
	}

	@Test
	void everyTypeComesBackAsAnItemWithItsStorageWhenRemovedOnDismountByItsOwnFlag() throws Exception {
		run("join Alex");
		int x = 0;
		for (T t : types("Broom Car Drill Helicopter Mecha Plane RacingCar Raft SportBike Submarine Tank Tractor Train")) {
			// For example "removeCarOnDismount: ", switched from false to true below.
			String flag = "remove" + t.type + "OnDismount: ";
			ArmorStand main = place(t, x += 20);
			ride(t, main, 2);
			run("sneak Alex on", "tick", "sneak Alex off", "tick 21");
			// With the flag still false, dismounting leaves the vehicle standing.
			assertFalse(main.isDead(), t.type);
			config(flag + "false", flag + "true");
			run("use Alex " + main.getEntityId(), "tick", "sneak Alex on", "tick", "sneak Alex off");
			assertNull(vehicle("Alex"), t.type);
			assertGone(t, main);
			String health = "§7Health: §f" + t.health + "/" + t.health;
			// Unrefuelled, the lore shows full health and 0 fuel.
			assertEquals(t.fuel > 0 ? health + " | §7Fuel: §f0/" + t.fuel : health, lore("Alex", t.type));
			assertEquals(t.storage() ? "DIAMOND x2" : "-", stored(t), t.type);
			config(flag + "true", flag + "false");
			run("tick 21");
		}
	}

	/** Every stand of the model (but the helicopter's rotor blades, which spin): its offset along the main stand's forward, left and up. */
	private static Map<Entity, double[]> model(ArmorStand main) {
		Map<Entity, double[]> model = new HashMap<>();
		Location c = main.getLocation();
		double yaw = Math.toRadians(c.getYaw());
		for (Entity e : main.getWorld().getEntities()) {
			String n = e.getCustomName();
			if (n != null && n.contains(";" + main.getUniqueId() + ";") && !(n.startsWith("HeliPart;") && ((ArmorStand) e).getHelmet().getType() == Material.WHITE_BANNER)) {
				double dx = e.getLocation().getX() - c.getX(), dz = e.getLocation().getZ() - c.getZ();
				// Rotates the world offset into the main stand's frame, where yaw 0 faces +z:
				// forward is dz cos - dx sin, left is dx cos + dz sin; at yaw 90, forward is -dx
				// and left is dz.
				model.put(e, new double[] {dz * Math.cos(yaw) - dx * Math.sin(yaw), dx * Math.cos(yaw) + dz * Math.sin(yaw), e.getLocation().getY() - c.getY()});
			}
		}
		return model;
	}

	@Test
	void partYawsWrittenWithADecimalCommaAreRead() {
		run("join Alex");
		int x = 0;
		for (T t : types("Mecha Submarine SportBike")) {
			ArmorStand main = place(t, x += 20);
			for (Entity e : model(main).keySet()) {
				// Turns a trailing ".digits" of each part's name into ",digits", for example
				// ";12.5" into ";12,5"; riding and dismounting must still work.
				e.setCustomName(e.getCustomName().replaceFirst("\\.(\\d+)$", ",$1"));
			}
			ride(t, main, 1);
			run("sneak Alex on", "tick", "sneak Alex off", "tick 21");
		}
	}

	@Test
	void bikeCarAndPlaneWithoutTheirSecondSeatDriveAndComeBackAsAnItemWithTheirFuel() throws Exception {
		run("join Alex");
		int x = 0;
		for (T t : types("Bike Car Plane")) {
			String flag = "remove" + t.type + "OnDismount: ";
			config(flag + "false", flag + "true");
			ArmorStand main = place(t, x += 20);
			// Removes only the stand whose name ends in ";SecondSeat".
			model(main).keySet().stream().filter(e -> e.getCustomName().endsWith(";SecondSeat")).forEach(Entity::remove);
			refuel("Alex", main, 3);
			Vehicle v = ride(t, main, 2);
			assertEquals(1, v.getRidingPlayers().size(), t.type);
			// Forward input for 20 ticks must move Alex past z 1.
			run("input Alex 1 0", "tick 20", "input Alex 0 0");
			assertTrue(player("Alex").getLocation().getZ() > 1, t.type + " " + player("Alex").getLocation());
			int fuel = (int) v.getFuel();
			run("sneak Alex on", "tick", "sneak Alex off");
			assertGone(t, main);
			assertEquals("§7Health: §f" + t.health + "/" + t.health + " | §7Fuel: §f" + fuel + "/" + t.fuel, lore("Alex", t.type));
			config(flag + "true", flag + "false");
		}
	}

	@Test
	void steeringTurnsThePlaneHelicopterAndSubmarineAsOneModel() {
		run("join Alex");
		int x = 0;
		for (T t : types("Plane Helicopter Submarine")) {
			ArmorStand main = place(t, x += 20);
			Map<Entity, double[]> parked = model(main);
			refuel("Alex", main, 3);
			ride(t, main, 1);
			float yaw = main.getLocation().getYaw();
			// Steering input for 30 ticks lowers yaw by 30, one degree a tick.
			run("input Alex 0 1", "tick 30", "input Alex 0 0", "tick");
			assertEquals(-30, main.getLocation().getYaw() - yaw, 0.01, t.type);
			assertSameModel(parked, model(main));
			run("sneak Alex on", "tick", "sneak Alex off", "tick 21");
		}
	}
}
