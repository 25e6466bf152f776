/*
 * Tests the rail, water and air vehicles through console verbs: each test builds terrain with
 * setblock, places the vehicle from its item, refuels and mounts it with the HostTest helpers,
 * then steps ticks and checks positions, yaws, health, fuel bar and output lines. shape() records
 * the sorted distances from the main stand to each part, so a test can compare the model parked
 * before a ride with the model after the rider sneaks off and show that every part went back.
 * parts() finds those stands by the main stand's UUID in their names within 8 blocks, so shape
 * covers only parts inside that box.
 */
package es.zentevia.vehicles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.type.RedstoneRail;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Train, raft, submarine, plane, helicopter and parachute, driven from the console. */
class RailWaterAirVehiclesTest extends HostTest {

	/** The icon bar of a quarter-full tank: 4 or 5 of its 20 icons filled. */
	private static final String FUEL_BAR = "[Alex|actionbar] §7Fuel: §8[§a|§a|§a|§a|";

	/**
	 * Returns null once the entity is gone, where stand() would fail; tests use it to check that a
	 * vehicle was removed.
	 */
	private static Entity entity(int id) {
		return player("Alex").getWorld().getEntities().stream().filter(e -> e.getEntityId() == id).findFirst().orElse(null);
	}

	/** setblock over a box. */
	private void fill(int x0, int x1, int y0, int y1, int z0, int z1, String block) {
		// All bounds are inclusive and each block is one setblock verb, so channel(5, ...) runs 3
		// by 5 by 14 = 210 of them.
		for (int x = x0; x <= x1; x++) {
			for (int y = y0; y <= y1; y++) {
				for (int z = z0; z <= z1; z++) {
					run("setblock " + x + " " + y + " " + z + " " + block);
				}
			}
		}
	}

	/** The other stands of the model: their names hold the main stand's id. */
	private static List<ArmorStand> parts(ArmorStand main) {
		List<ArmorStand> parts = new ArrayList<>();
		// The 8-block box and the UUID in the name keep the parts of other vehicles out.
		for (Entity e : main.getNearbyEntities(8, 8, 8)) {
			if (e instanceof ArmorStand && e.getCustomName() != null && e.getCustomName().contains(main.getUniqueId().toString())) {
				parts.add((ArmorStand) e);
			}
		}
		return parts;
	}

	/** Distance of every part to the main stand (but the helicopter's rotor blades, which spin). */
	private static List<Double> shape(ArmorStand main) {
		List<Double> d = new ArrayList<>();
		for (ArmorStand part : parts(main)) {
			// Helicopter parts wearing a banner, the rotor blades, are skipped because their
			// distance changes as they turn; every other part is kept.
			if (!part.getCustomName().startsWith("HeliPart;") || !part.getHelmet().getType().name().endsWith("_BANNER")) {
				// Rounded to thousandths, so 1.23456 becomes 1.235 and float noise does not spoil
				// the equality check.
				d.add(Math.round(part.getLocation().distance(main.getLocation()) * 1000) / 1000.0);
			}
		}
		// Sorting makes the comparison independent of the order getNearbyEntities returns.
		d.sort(null);
		return d;
	}

	private static int count(String text, String part) {
		// Limit -1 keeps trailing empty strings, so a part at the very end still counts: "a,b,"
		// split on "," gives 3 pieces, a count of 2.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	// ---- train

	/** A rectangle of rails, x 3..9 and z 0..6, with a curve in each corner. */
	private void railLoop() {
		// The fills cover the four straight sides but not the corners, which are then set to
		// curves joining them.
		fill(4, 8, 64, 64, 0, 0, "RAIL shape=east_west");
		fill(4, 8, 64, 64, 6, 6, "RAIL shape=east_west");
		fill(3, 3, 64, 64, 1, 5, "RAIL shape=north_south");
		fill(9, 9, 64, 64, 1, 5, "RAIL shape=north_south");
		run("setblock 3 64 0 RAIL shape=south_east", "setblock 9 64 0 RAIL shape=south_west", "setblock 9 64 6 RAIL shape=north_west",
				"setblock 3 64 6 RAIL shape=north_east");
	}

	@Test
	void trainIsPlacedOnlyAboveARail() {
		run("join Alex op", "as Alex getTrain Standard");
		// On grass the train is refused with a message.
		assertTrue(run("place Alex 3 64 0").contains("[Alex] §cA train can only be placed on rails."));
		// Clicking the block above the rail places the train down onto it, centred at 3.5 64 0.5.
		run("setblock 3 64 0 RAIL shape=north_south", "place Alex 3 65 0");
		ArmorStand main = stand(entityId("Train;"));
		assertEquals(new Location(main.getWorld(), 3.5, 64, 0.5), main.getLocation());
		// A train starts with 60 health.
		assertEquals(60, main.getHealth());
		assertFalse(run("inv Alex").contains("CHEST"));
	}

	@Test
	void trainFollowsTheRailsRoundEveryCurveWithItsModel() {
		railLoop();
		// Placed on the west side at z 2, on a north-south rail.
		run("join Alex op", "as Alex getTrain Standard", "place Alex 3 65 2");
		int id = entityId("Train;");
		ArmorStand main = stand(id);
		List<Double> parked = shape(main);
		refuelAndMount("Alex", main, 5);
		run("input Alex 1 0");
		List<Float> yaws = new ArrayList<>();
		StringBuilder out = new StringBuilder();
		// For 60 ticks the main stand must stay within 0.6 of one of the four track lines, and
		// each change of yaw is recorded once.
		for (int i = 0; i < 60; i++) {
			out.append(run("tick"));
			Location l = main.getLocation();
			assertTrue(Math.abs(l.getX() - 3.5) < 0.6 || Math.abs(l.getX() - 9.5) < 0.6 || Math.abs(l.getZ() - 0.5) < 0.6
					|| Math.abs(l.getZ() - 6.5) < 0.6, "off the track at " + l);
			if (yaws.isEmpty() || yaws.get(yaws.size() - 1) != l.getYaw()) {
				yaws.add(l.getYaw());
			}
		}
		// Yaws 0, 270, 180, 90, 0 show the train taking all four corners and coming back to its
		// starting heading.
		assertEquals(List.of(0f, 270f, 180f, 90f, 0f), yaws.subList(0, 5));
		assertTrue(out.toString().contains(FUEL_BAR), out.toString());
		// 5 coal give 100 fuel at 20 each, so anything lower shows that driving burned some.
		assertTrue(vehicle("Alex").getFuel() < 100);
		// The rider is carried along, staying within 2 blocks of the main stand.
		assertTrue(player("Alex").getLocation().distance(main.getLocation()) < 2);
		run("sneak Alex on", "tick");
		assertEquals(parked, shape(main));
	}

	@Test
	void trainReversesAndClimbsSlopesAtCoordinateZeroTooWithoutBeingThrown() {
		run("join Alex op");
		// West up an ascending-west rail at x = 0, then north up an ascending-north rail at z = 0, each onto a track one
		// block higher: {rail position, flat shape, slope shape, where the train is placed, its yaw once reversed}.
		String[][] tracks = {{"%d 64 10", "east_west", "ascending_west", "3 65 10", "90"},
				{"10 64 %d", "north_south", "ascending_north", "10 65 3", "180"}};
		for (String[] t : tracks) {
			for (int i = 1; i <= 4; i++) {
				run("setblock " + String.format(t[0], i) + " RAIL shape=" + t[1]);
			}
			run("setblock " + String.format(t[0], 0) + " RAIL shape=" + t[2]);
			for (int i = -1; i >= -8; i--) {
				// Each block past coordinate 0 gets stone with a rail on top, a track one block
				// higher than the flat part.
				run("setblock " + String.format(t[0], i) + " STONE", "setblock " + String.format(t[0], i).replace(" 64 ", " 65 ") + " RAIL shape=" + t[1]);
			}
			run("as Alex getTrain Standard", "tp Alex " + t[3], "place Alex " + t[3]);
			refuelAndMount("Alex", stand(entityId("Train;")), 5);
			ArmorStand main = vehicle("Alex").getMainStand();
			// Input -1 reverses; two ticks later the yaw must match the table, 90 toward the
			// western slope and 180 toward the northern one.
			run("input Alex -1 0", "tick 2");
			assertEquals(Float.parseFloat(t[4]), main.getLocation().getYaw());
			run("input Alex 1 0");
			double top = 0;
			for (int i = 0; i < 30; i++) {
				run("tick");
				top = Math.max(top, main.getLocation().getY());
			}
			Location l = main.getLocation();
			// The train must end on the upper track at y 65, never rise half a block above it, and
			// have x + z below 5, which from a start of 3 + 10 = 13 means it went over the slope.
			assertTrue(top < 65.5 && l.getY() == 65 && l.getX() + l.getZ() < 5, "top " + top + ", now at " + l);
			// Dismounts and runs vehicleClear so that entityId in the next round finds the new
			// train, not this one.
			run("sneak Alex on", "tick", "sneak Alex off", "as Alex vehicleClear 50");
		}
	}

	@Test
	void poweredRailsPushTheTrainEvenWithAnEmptyTankAndADetectorRailIsPoweredWhileItPasses() {
		fill(3, 3, 64, 64, 0, 3, "POWERED_RAIL shape=north_south");
		fill(3, 3, 64, 64, 4, 14, "RAIL shape=north_south");
		run("setblock 3 64 5 DETECTOR_RAIL shape=north_south");
		run("join Alex op", "as Alex getTrain Standard", "tp Alex 3 65 1", "place Alex 3 65 1");
		refuelAndMount("Alex", stand(entityId("Train;")), 0);
		ArmorStand main = vehicle("Alex").getMainStand();
		// With no fuel and the powered rails off, the train holds at z 1.5.
		run("tick 10");
		assertEquals(1.5, main.getLocation().getZ(), 1e-9);
		// Switching the powered rails on pushes the train south along the track.
		fill(3, 3, 64, 64, 0, 3, "POWERED_RAIL shape=north_south,powered=true");
		boolean sensed = false;
		for (int i = 0; i < 40; i++) {
			run("tick");
			// The detector rail is sampled every tick because it is powered only while the train
			// is on it.
			sensed |= ((RedstoneRail) main.getWorld().getBlockAt(3, 64, 5).getBlockData()).isPowered();
		}
		assertTrue(sensed, "the detector rail was never powered");
		run("tick 40");
		double z = main.getLocation().getZ();
		run("tick 5");
		// With an empty tank the train must stop past z 6 and stay put over the next 5 ticks.
		assertTrue(z > 6 && z == main.getLocation().getZ(), "stopped at " + z);
		// Once the train has passed, the detector rail is no longer powered.
		assertFalse(((RedstoneRail) main.getWorld().getBlockAt(3, 64, 5).getBlockData()).isPowered());
	}

	@Test
	void trainHornSoundsTwiceAfter250TicksOfRunning() {
		railLoop();
		run("join Alex op", "as Alex getTrain Standard", "tp Alex 3 65 2", "place Alex 3 65 2");
		refuelAndMount("Alex", stand(entityId("Train;")), 5);
		String horn = "[Alex|sound] ENTITY_SKELETON_HORSE_DEATH 7.0 4.0";
		// No horn in the first 240 ticks of running, then exactly two in the next 40.
		assertEquals(0, count(run("input Alex 1 0", "tick 240"), horn));
		assertEquals(2, count(run("tick 40"), horn));
	}

	@Test
	void trainStorageOpensForTheDriverAndDropsAtHisFeetWhenDestroyed() throws Exception {
		// The driver is spared the hit, which would kill him.
		config("transferDamageToRider: true", "transferDamageToRider: false");
		fill(3, 3, 64, 64, 0, 3, "RAIL shape=north_south");
		run("join Alex op", "as Alex getTrain Standard", "tp Alex 3 65 1", "place Alex 3 65 1");
		int id = entityId("Train;");
		refuelAndMount("Alex", stand(id), 0);
		// After the click block, using the main stand while riding opens the train's storage.
		run("tick 25", "use Alex " + id);
		assertTrue(run("inv Alex").contains("open: \"Vehicle storage\""));
		run("put Alex 0 DIAMOND 3", "close Alex", "tick 10");
		// Damage of 100 is over the train's 60 health, so the train is destroyed and the rider is
		// dismounted.
		String out = run("damage " + id + " 100");
		assertTrue(out.contains("[Alex] §cYour train has been destroyed!"), out);
		assertNull(player("Alex").getVehicle());
		assertNull(entity(id));
		// Dropped at his feet, he picks them up again once their pick-up delay is over.
		assertTrue(run("tick 15", "inv Alex").contains("DIAMOND x3"));
	}

	// ---- raft and submarine

	/** A water channel x 2..4, z -1..12, `depth` blocks deep down from y 63; Alex stands at its end looking down at it. */
	private void channel(int depth, String type) {
		// Water fills y 64 - depth up to 63: depth 1 fills y 63 only, depth 5 fills 59..63.
		fill(2, 4, 64 - depth, 63, -1, 12, "WATER");
		// Standing at z -1.5 just north of the water, yaw 0 faces +z and pitch 45 looks down at
		// the channel.
		run("join Alex op", "as Alex get" + type + " Standard", "tp Alex 3.5 64 -1.5 0 45");
	}

	@Test
	void raftIsPlacedOnTheWaterItsPlayerLooksAt() {
		channel(1, "Raft");
		// Clicking a block is refused; the raft is placed only by a use aimed at water.
		assertTrue(run("place Alex 3 64 -2").contains("[Alex] §cA raft can only be placed on water: right-click while looking at water."));
		// Looking up, the use places nothing and the raft item stays.
		run("look Alex 0 -45", "use Alex");
		assertTrue(run("inv Alex").contains("\"§6Raft\""));
		run("look Alex 0 45", "use Alex");
		ArmorStand main = stand(entityId("Raft;"));
		// Looking down at the water places the raft on its surface at 3.5 63 0.5.
		assertEquals(new Location(main.getWorld(), 3.5, 63, 0.5), main.getLocation());
		assertFalse(run("inv Alex").contains("Raft"));
	}

	@Test
	void raftSailsAndTurnsOnTheWater() {
		channel(1, "Raft");
		run("use Alex");
		int id = entityId("Raft;");
		ArmorStand main = stand(id);
		List<Double> parked = shape(main);
		refuelAndMount("Alex", main, 0);
		String out = run("input Alex 1 0", "tick 30");
		Location l = main.getLocation();
		// After 30 ticks the raft has sailed past z 4, floats between 63.2 and 64 and stays on x
		// 3.5.
		assertTrue(l.getZ() > 4 && l.getY() > 63.2 && l.getY() < 64 && l.getX() == 3.5, l.toString());
		// No fuel bar is shown for the raft.
		assertFalse(out.contains("actionbar"));
		run("input Alex 0 1", "tick 10");
		// Sideways input for 10 ticks turns it to -10 degrees, one degree a tick.
		assertEquals(-10, main.getLocation().getYaw(), 0.01);
		run("sneak Alex on", "tick");
		assertEquals(parked, shape(main));
	}

	@Test
	void raftPickedUpComesBackWithHealthAndStorageButNoFuel() {
		channel(1, "Raft");
		run("use Alex");
		int id = entityId("Raft;");
		refuelAndMount("Alex", stand(id), 0);
		// Three diamonds go into storage; after leaving and the click block, a sneaking use picks
		// the raft up.
		run("tick 25", "use Alex " + id, "put Alex 0 DIAMOND 3", "close Alex", "sneak Alex on", "tick 25");
		run("use Alex " + id);
		assertNull(entity(id));
		// The item's lore keeps health 20/20 and shows no fuel line.
		assertTrue(run("inv Alex").contains("slot 0: CHEST x1 \"§6Raft\" lore=[§7Health: §f20/20]\n"));
		run("tp Alex 3.5 64 -1.5 0 45", "sneak Alex off", "use Alex");
		refuelAndMount("Alex", stand(id = entityId("Raft;")), 0);
		// Placed again, the raft's storage still holds the three diamonds.
		assertTrue(run("tick 25", "use Alex " + id, "inv Alex").contains("slot 0: DIAMOND x3"));
	}

	@Test
	void submarineSailsSinksAndRisesWithJumpUnderWater() {
		channel(5, "Submarine");
		run("use Alex");
		int id = entityId("Subma;");
		List<Double> parked = shape(stand(id));
		refuelAndMount("Alex", stand(id), 5);
		ArmorStand main = vehicle("Alex").getMainStand();
		String out = run("input Alex 1 0", "tick 20");
		Location l = main.getLocation();
		// Forward for 20 ticks, the submarine moves and sinks below 61.5 in the five-deep channel.
		assertTrue(l.getZ() > 2 && l.getY() < 61.5, l.toString());
		assertTrue(out.contains(FUEL_BAR), out);
		run("input Alex 0 0 jump", "tick 10");
		// Jump for 10 ticks raises it one block.
		assertEquals(l.getY() + 1, main.getLocation().getY(), 0.05);
		// The propeller is the part holding a banner; its arm pose turns by 0.1 each tick.
		ArmorStand blade = parts(main).stream().filter(e -> e.getItemInHand().getType().name().endsWith("_BANNER")).findFirst().get();
		double angle = blade.getRightArmPose().getY();
		run("tick");
		assertEquals(0.1, blade.getRightArmPose().getY() - angle, 1e-9);
		run("sneak Alex on", "tick");
		assertEquals(parked, shape(main));
	}

	@Test
	void submarineCameraPacketsReachTheDriver() {
		channel(5, "Submarine");
		run("use Alex");
		int id = entityId("Subma;");
		refuelAndMount("Alex", stand(id), 5);
		// Using the main stand while riding spawns an armour stand one block ahead, whose id is
		// read from the spawn line.
		String on = run("tick 25", "use Alex " + id);
		// The camera is one block ahead of the main stand.
		Location at = vehicle("Alex").getMainStand().getLocation().add(0, 0, 1);
		String xyz = String.format(Locale.ROOT, "%.2f %.2f %.2f", at.getX(), at.getY(), at.getZ());
		Matcher m = Pattern.compile("\\[Alex\\|packet\\] spawn (\\d+) ARMOR_STAND " + xyz).matcher(on);
		assertTrue(m.find(), on);
		String cam = m.group(1);
		// The spawn is followed by its position, head yaw and the camera switch to it.
		assertTrue(on.contains("[Alex|packet] position " + cam + " " + xyz + " 0.0 0.0\n[Alex|packet] headyaw " + cam + " 0.0\n[Alex|packet] camera " + cam), on);
		assertTrue(run("tick").contains("[Alex|packet] data " + cam + " invisible=true"));
		Location l = player("Alex").getVehicle().getLocation();
		// With the camera on, forward input moves the camera once in 6 ticks while the seat's z
		// stays the same.
		String look = run("input Alex 1 0", "tick 6");
		assertEquals(1, count(look, "[Alex|packet] position " + cam));
		assertEquals(l.getZ(), player("Alex").getVehicle().getLocation().getZ(), 1e-9);
		// Jump leaves the view: the camera goes back to entity 1 and the camera stand is removed.
		assertTrue(run("input Alex 0 0 jump", "tick").contains("[Alex|packet] camera 1\n[Alex|packet] remove " + cam));
	}

	@Test
	void onlySneakingLeavesASubmarineUnderWater() {
		channel(5, "Submarine");
		run("use Alex");
		int id = entityId("Subma;");
		refuelAndMount("Alex", stand(id), 5);
		run("tick 20");
		Player alex = player("Alex");
		// After 20 ticks the rider's eyes are under water and he is still seated.
		assertEquals(Material.WATER, alex.getEyeLocation().getBlock().getType());
		assertNotNull(alex.getVehicle());
		Location l = vehicle("Alex").getMainStand().getLocation();
		// Sneaking dismounts him, drops the vehicle from the rider map and leaves the submarine
		// where it was.
		run("sneak Alex on", "tick");
		assertNull(alex.getVehicle());
		assertNull(vehicle("Alex"));
		assertEquals(l, stand(id).getLocation());
	}

	// ---- plane

	/** Alex (an op unless told otherwise) places a fuelled plane at 3 64 0 and sits in it; returns its main stand. */
	private ArmorStand plane(String join) {
		// The console gives the plane, so the rider need not be an op; the join verb decides
		// whether he is.
		run(join, "givePlane Alex Standard", "place Alex 3 64 0");
		refuelAndMount("Alex", stand(entityId("Plane;")), 5);
		return vehicle("Alex").getMainStand();
	}

	@Test
	void planeTakesOffAboveTakeOffSpeedFliesAndLandsWithWheelsRetractedInFlight() {
		ArmorStand main = plane("join Alex op");
		List<Double> parked = shape(main);
		// The wheel is the player-head part named with /0.7/; parked, it sits at 63.3, 0.7 under
		// the main stand at 64.
		ArmorStand wheel = parts(main).stream().filter(e -> e.getCustomName().contains("/0.7/") && e.getHelmet().getType() == Material.PLAYER_HEAD)
				.findFirst().get();
		String out = run("look Alex 0 -30", "input Alex 1 0", "tick 30");
		// After 30 ticks of forward input with pitch up, the plane is still on the ground.
		assertEquals(64, main.getLocation().getY());
		assertEquals(63.3, wheel.getLocation().getY(), 1e-9);
		assertTrue(out.contains(FUEL_BAR), out);
		run("tick 20");
		double y = main.getLocation().getY();
		// Twenty ticks more take it above 65.
		assertTrue(y > 65, "at " + y);
		run("look Alex 0 0", "tick 40");
		// Level flight keeps its height for 40 ticks, and the wheel, now at the main stand's
		// height, is retracted.
		assertEquals(y, main.getLocation().getY(), 1e-9);
		assertEquals(y, wheel.getLocation().getY(), 1e-9);
		run("look Alex 0 30", "tick 40");
		// Pitching down brings it back to 64 with the wheel out again, more than 80 blocks from
		// the start.
		assertEquals(64, main.getLocation().getY());
		assertEquals(63.3, wheel.getLocation().getY(), 1e-9);
		assertTrue(main.getLocation().getZ() > 80);
		// 200 idle ticks let it come to rest before the rider leaves.
		run("input Alex 0 0", "tick 200", "sneak Alex on", "tick");
		assertEquals(parked, shape(main));
	}

	@Test
	void anotherPlayerTakesThePlanesSecondSeatAndFliesAlong() {
		ArmorStand main = plane("join Alex op");
		run("join Bob", "tp Bob 3 64 2", "use Bob " + main.getEntityId());
		Entity seat = player("Bob").getVehicle();
		// The second player sits on the stand named ";SecondSeat" and both are listed as riders.
		assertTrue(seat.getCustomName().endsWith(";SecondSeat"), seat.getCustomName());
		assertEquals(List.of(player("Alex"), player("Bob")), vehicle("Alex").getRidingPlayers());
		run("look Alex 0 -30", "input Alex 1 0", "tick 60");
		assertTrue(main.getLocation().getY() > 66);
		assertEquals(seat, player("Bob").getVehicle());
		// After take-off the second player keeps his seat and stays within 2.5 blocks of the main
		// stand.
		assertTrue(player("Bob").getLocation().distance(main.getLocation()) < 2.5);
	}

	@Test
	void planeLeftInTheAirSettlesOnTheGroundAndBothRidersGetOff() {
		ArmorStand main = plane("join Alex op");
		run("join Bob", "tp Bob 3 64 2", "use Bob " + main.getEntityId(), "look Alex 0 -30", "input Alex 1 0", "tick 60");
		// Leaving in flight brings the plane down to 64 and dismounts both riders.
		run("sneak Alex on", "tick");
		assertEquals(64, main.getLocation().getY());
		assertNull(player("Alex").getVehicle());
		assertNull(player("Bob").getVehicle());
		assertNull(vehicle("Alex"));
	}

	@Test
	void planeDropsABombOnRightClickWithTntAndThePermission() {
		// Not an op here, so bombing depends on the permission given below.
		ArmorStand main = plane("join Alex");
		int id = main.getEntityId();
		run("look Alex 0 -30", "input Alex 1 0", "tick 60", "look Alex 0 0", "give Alex TNT 2", "hold Alex 0");
		// Without the permission, right-click with TNT opens the storage.
		assertTrue(run("use Alex " + id, "inv Alex").contains("open: \"Vehicle storage\""));
		run("close Alex", "perm Alex Planes.throwBombs", "tick 25", "use Alex " + id);
		// With it, and after the click block, one of the two TNT is used.
		assertTrue(run("inv Alex").contains("slot 0: TNT x1"));
		ArmorStand bomb = stand(entityId("$BOMB$"));
		Location at = bomb.getLocation();
		// The bomb appears one block under the rider, and the ground below is still grass.
		assertEquals(player("Alex").getLocation().getY() - 1, at.getY(), 1e-9);
		assertEquals(Material.GRASS_BLOCK, at.getWorld().getBlockAt(at.getBlockX(), 63, at.getBlockZ()).getType());
		run("tick 10");
		assertTrue(bomb.isDead());
		// Ten ticks later the bomb is gone and so is the grass block.
		assertEquals(Material.AIR, at.getWorld().getBlockAt(at.getBlockX(), 63, at.getBlockZ()).getType());
	}

	// ---- helicopter

	/** Alex places a helicopter at 3 64 0 and boards it with the coal; returns its main stand. */
	private ArmorStand helicopter(int coal) {
		run("join Alex op", "as Alex getHelicopter Standard", "place Alex 3 64 0");
		refuelAndMount("Alex", stand(entityId("Heli;")), coal);
		return vehicle("Alex").getMainStand();
	}

	private static ArmorStand blade(ArmorStand main) {
		// The first part wearing a banner on its head is a rotor blade.
		return parts(main).stream().filter(e -> e.getHelmet().getType().name().endsWith("_BANNER")).findFirst().get();
	}

	@Test
	void helicopterClimbsWithJumpSinksWithoutAndFliesForwardOnlyInTheAirWithItsRotorTurning() {
		ArmorStand main = helicopter(5);
		List<Double> parked = shape(main);
		String out = run("input Alex 1 0", "tick 10");
		// On the ground, forward input alone does not move it.
		assertEquals(new Location(main.getWorld(), 3.5, 64, 0.5), main.getLocation());
		assertTrue(out.contains(FUEL_BAR), out);
		run("input Alex 1 0 jump", "tick 10");
		Location up = main.getLocation();
		// Jump for 10 ticks lifts it 3 blocks, to 67.
		assertEquals(67, up.getY(), 1e-9);
		run("input Alex 1 0", "tick 5");
		// Without jump it sinks 1.5 in 5 ticks, to 65.5, while moving forward more than a block.
		assertEquals(65.5, main.getLocation().getY(), 1e-9);
		assertTrue(main.getLocation().getZ() > up.getZ() + 1);
		float yaw = blade(main).getLocation().getYaw();
		run("tick");
		// The rotor blade turns 15 degrees a tick.
		assertEquals(15, blade(main).getLocation().getYaw() - yaw, 1e-3);
		run("input Alex 0 0", "tick 20", "sneak Alex on", "tick");
		assertEquals(parked, shape(main));
	}

	@Test
	void helicopterFiresAMissileWithAFireChargeElseOpensItsStorage() {
		// A stone wall 3 wide and 3 high at z 10, ahead of the helicopter.
		fill(2, 4, 64, 66, 10, 10, "STONE");
		ArmorStand main = helicopter(5);
		run("tick 25");
		// Without a fire charge in hand, right-click opens the storage.
		assertTrue(run("use Alex " + main.getEntityId(), "inv Alex").contains("open: \"Vehicle storage\""));
		run("close Alex", "give Alex FIRE_CHARGE 2", "hold Alex 0", "tick 25", "use Alex " + main.getEntityId());
		assertTrue(run("inv Alex").contains("slot 0: FIRE_CHARGE x1"));
		// One fire charge is used and a fireball appears at 3.5 64 3.5, three blocks ahead.
		assertTrue(run("entities").contains("FIREBALL name=- at 3.50 64.00 3.50"));
		run("tick 20");
		// Twenty ticks later the wall's middle block is gone, and so is the fireball.
		assertEquals(Material.AIR, main.getWorld().getBlockAt(3, 65, 10).getType());
		assertFalse(run("entities").contains("FIREBALL"));
	}

	@Test
	void emptyHelicopterNeitherClimbsNorTurnsItsRotor() {
		ArmorStand main = helicopter(0);
		float yaw = blade(main).getLocation().getYaw();
		String out = run("input Alex 1 0 jump", "tick 10");
		// With no fuel, jump shows an empty-tank message, the helicopter stays at 64 and the blade
		// does not move.
		assertTrue(out.contains("[Alex|actionbar] §cOut of fuel!"), out);
		assertEquals(64, main.getLocation().getY());
		assertEquals(yaw, blade(main).getLocation().getYaw());
	}

	// ---- parachute

	@Test
	void parachuteOpensInTheAirSeatsItsPlayerSixTicksLaterAndGlidesDown() {
		run("join Alex op", "as Alex getParachute Standard");
		// On the ground the parachute is refused with a message.
		assertTrue(run("place Alex 3 64 0").contains("[Alex] §cA parachute is opened by right-clicking in the air."));
		// At y 90 with yaw 90, a use opens the parachute at the player's spot.
		run("tp Alex 3.5 90 0.5 90 0", "use Alex");
		ArmorStand main = stand(entityId("Para;"));
		assertEquals(new Location(main.getWorld(), 3.5, 90, 0.5), main.getLocation());
		List<Double> parked = shape(main);
		run("tick 5");
		assertNull(player("Alex").getVehicle());
		run("tick");
		// The player is not seated after 5 ticks, only after the sixth.
		assertNotNull(player("Alex").getVehicle());
		assertEquals(90, main.getLocation().getYaw());
		run("tick 40");
		Location l = main.getLocation();
		// It falls 0.09 a tick, so 40 ticks give 90 - 3.6 = 86.4.
		assertEquals(90 - 40 * 0.09, l.getY(), 1e-6);
		// Yaw 90 faces -x, so it drifts past x -4 while z stays 0.5.
		assertTrue(l.getX() < -4 && l.getZ() == 0.5, l.toString());
		run("input Alex 0 1", "tick 10");
		// Sideways input turns it one degree a tick: 10 ticks give 80.
		assertEquals(80, main.getLocation().getYaw(), 1e-3);
		run("input Alex 0 0", "tick 300");
		// 300 more ticks bring it down to the ground at 64.
		assertEquals(64, main.getLocation().getY());
		run("sneak Alex on", "tick");
		assertEquals(parked, shape(main));
	}

	@Test
	void parachuteLeftBehindComesBackAsAnItemWithItsHealth() {
		// Not an op and given the item by the console; tick 6 seats the player.
		run("join Alex", "giveParachute Alex Standard", "tp Alex 3.5 70 0.5", "use Alex", "tick 6");
		int id = entityId("Para;");
		// At 0.09 a tick, the 6 blocks from 70 down to 64 take under 70 ticks, so after 100 it has
		// landed; sneaking removes it and returns the item with health 10/10.
		run("tick 100", "sneak Alex on", "tick");
		assertNull(entity(id));
		assertTrue(run("inv Alex").contains("slot 0: CHEST x1 \"§eParachute\" lore=[§7Health: §f10/10]\n"));
	}
}
