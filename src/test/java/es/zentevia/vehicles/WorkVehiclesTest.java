/*
 * Checks the tractor, drill, tank and mecha by driving and using them through console verbs in the
 * flat test world. Every test starts from place(type, fuel), which puts the vehicle at one fixed
 * spot, so the blocks, players and positions the tests set up and expect are laid out around that
 * spot. Helpers read back what a vehicle did: storage() lists its inventory, and model() expresses
 * each part's position in the vehicle's own frame, so drive and the turret test can compare a
 * moved model with the parked one. Protect cancels block events at one location, so the tests can
 * show that a vehicle respects protection.
 */
package es.zentevia.vehicles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import es.zentevia.vehicles.beans.StorageVehicle;
import es.zentevia.vehicles.utils.EntityUtils;

/** Ground vehicles driven and used from the console: tractor, drill, tank and mecha. */
class WorkVehiclesTest extends HostTest {

	private Block block(int x, int y, int z) {
		return world().getBlockAt(x, y, z);
	}

	/**
	 * The cast to Ageable means the block there must be a crop or another ageable block; any other
	 * block fails the test with a ClassCastException.
	 */
	private int age(int x, int y, int z) {
		return ((Ageable) block(x, y, z).getBlockData()).getAge();
	}

	/**
	 * Lists Alex's vehicle storage in slot order as "TYPE xN" entries, skipping empty and air
	 * slots. An empty storage gives "", and the cast fails if Alex's vehicle has no storage.
	 */
	private String storage() {
		StringBuilder s = new StringBuilder();
		for (ItemStack i : ((StorageVehicle) vehicle("Alex")).getInventory().getContents()) {
			if (i != null && i.getType() != Material.AIR) {
				s.append(i.getType()).append(" x").append(i.getAmount()).append(' ');
			}
		}
		return s.toString().trim();
	}

	/** Alex gets the vehicle and places it at 3 64 0 (facing +z); with fuel, fills it with 5 coal (100 fuel). */
	private int place(String type, boolean fuel) {
		// Joining as op lets Alex run the get command. The id is then looked up by the custom-name
		// prefix type + ";", which the parts do not match because their names start with type +
		// "Part;".
		run("join Alex op", "as Alex get" + type + " Standard", "place Alex 3 64 0", "tick 25");
		int id = entityId(type + ";");
		if (fuel) {
			// Five coal give 100 fuel, the value the drive and mecha tests count down from (97
			// after a drive, 99 after one shot or hook).
			refuel("Alex", stand(id), 5);
		}
		return id;
	}

	/** Each part's offset from the main stand, turned back by the main stand's yaw (turret parts: by turretYaw). */
	private Map<Entity, double[]> model(ArmorStand main, String type, float turretYaw) {
		Map<Entity, double[]> m = new HashMap<>();
		Location c = main.getLocation();
		for (Entity e : world().getEntities()) {
			// Only live part stands of this type are collected; the main stand is the origin and
			// is not in the map.
			if (e.isDead() || e.getCustomName() == null || !e.getCustomName().startsWith(type + "Part;")) {
				continue;
			}
			// Parts in model group 1 (the turret) are turned back by turretYaw instead of the
			// hull's yaw, so a turret turned on its own still compares equal to the parked model.
			double yaw = Math.toRadians(EntityUtils.getModelGroup((ArmorStand) e) == 1 ? turretYaw : c.getYaw());
			double dx = e.getLocation().getX() - c.getX();
			double dz = e.getLocation().getZ() - c.getZ();
			// Example: with the main stand at yaw 90, a part one block toward -x (dx -1, dz 0)
			// gives (0 * -1 + 0, dy, 0 - (-1) * 1) = (0, dy, 1). That is the same value a part at
			// dz 1 gives when parked at yaw 0, so a turned model compares equal to the parked one.
			m.put(e, new double[] {dx * Math.cos(yaw) + dz * Math.sin(yaw), e.getLocation().getY() - c.getY(),
					dz * Math.cos(yaw) - dx * Math.sin(yaw)});
		}
		return m;
	}

	/** Mount, steer forward while turning, let it roll to a stop, check the model, the fuel, then get off. */
	private void drive(String type) {
		int id = place(type, true);
		ArmorStand main = stand(id);
		Map<Entity, double[]> parked = model(main, type, 0);
		assertTrue(run("use Alex " + id).contains("Alex now rides"));
		// Forward with half sideways input for 30 ticks, then 40 ticks without input, lets the
		// vehicle turn and roll to a stop before its position, yaw and model are checked.
		String out = run("input Alex 1 0.5", "tick 30", "input Alex 0 0", "tick 40");
		assertSame(main, vehicle("Alex").getMainStand());
		Location at = main.getLocation();
		// More than 3 blocks from the placed centre 3.5 0.5 and more than 5 degrees of yaw prove
		// that it both moved and turned.
		assertTrue(at.distance(new Location(world(), 3.5, 64, 0.5)) > 3, at.toString());
		assertTrue(Math.abs(at.getYaw()) > 5, at.toString());
		assertSameModel(parked, model(main, type, 0));
		assertTrue(out.contains(bar(5)) && out.contains(bar(4)), out);
		// Three of the 100 fuel are burnt over the 70 ticks.
		assertEquals(97, vehicle("Alex").getFuel(), 1e-9);
		// After Alex gets off, playerVehicles must be empty and the vehicle must stay parked
		// without gravity at the x where it stopped.
		assertTrue(run("sneak Alex on", "tick").contains("gets off"));
		assertNull(player("Alex").getVehicle());
		assertTrue(VehiclesMain.getPlugin().playerVehicles.isEmpty());
		assertFalse(main.hasGravity());
		assertEquals(at.getX(), main.getLocation().getX(), 0.01);
	}

	@Test
	void tractorDrives() {
		drive("Tractor");
	}

	@Test
	void drillDrives() {
		drive("Drill");
	}

	@Test
	void drillKeepsToItsConfiguredSpeeds() {
		// After 30 ticks forward, a single tick moves the drill 0.3 blocks along +z; after 40
		// ticks in reverse, one tick moves it back 0.15, half the forward speed. Each speed is
		// read over one tick after a long run in that direction.
		int id = place("Drill", true);
		ArmorStand main = stand(id);
		run("use Alex " + id, "input Alex 1 0", "tick 30");
		double z = main.getLocation().getZ();
		run("tick");
		assertEquals(0.3, main.getLocation().getZ() - z, 0.01);
		run("input Alex -1 0", "tick 40");
		z = main.getLocation().getZ();
		run("tick");
		assertEquals(-0.15, main.getLocation().getZ() - z, 0.01);
	}

	@Test
	void tankDrives() {
		drive("Tank");
	}

	@Test
	void mechaWalks() {
		drive("Mecha");
	}

	// ---- tractor

	@Test
	void tractorHarvestsRipeCropsIntoItsStorageAndReplantsThem() {
		// The ripe crops sit one block either side of the tractor's x (2 and 4). Mounting and 2
		// ticks harvest one wheat and one carrot into storage and replant both at age 0. The use
		// 23 ticks later opens the 27-slot storage, which shows them in slots 0 and 1.
		int id = place("Tractor", false);
		run("setblock 2 63 0 FARMLAND", "setblock 2 64 0 WHEAT age=7", "setblock 4 63 1 FARMLAND", "setblock 4 64 1 CARROTS age=7");
		run("use Alex " + id, "tick 2");
		assertEquals("WHEAT x1 CARROT x1", storage());
		assertEquals(Material.WHEAT, block(2, 64, 0).getType());
		assertEquals(0, age(2, 64, 0));
		assertEquals(Material.CARROTS, block(4, 64, 1).getType());
		assertEquals(0, age(4, 64, 1));
		run("tick 23", "use Alex " + id);
		assertTrue(run("inv Alex").contains("open: \"Vehicle storage\" (27 slots)\n    slot 0: WHEAT x1\n    slot 1: CARROT x1"));
	}

	@Test
	void tractorPlantsSeedsFromItsStorage() {
		int id = place("Tractor", false);
		// The second use, 25 ticks after mounting, opens the storage. Three wheat seeds put there
		// plant both farmland plots within 11 ticks, leaving one seed.
		run("setblock 2 63 0 FARMLAND", "setblock 4 63 1 FARMLAND", "use Alex " + id, "tick 25", "use Alex " + id);
		run("put Alex 0 WHEAT_SEEDS 3", "close Alex", "tick 11");
		assertEquals(Material.WHEAT, block(2, 64, 0).getType());
		assertEquals(Material.WHEAT, block(4, 64, 1).getType());
		assertEquals("WHEAT_SEEDS x1", storage());
	}

	/**
	 * Cancels any BlockBreakEvent or BlockPlaceEvent at the one block location it is given.
	 * Location.equals also compares world, yaw and pitch, which are 0 both in the block's location
	 * and in the locations the tests pass here.
	 */
	public static class Protect implements Listener {
		final Location at;

		Protect(Location at) {
			this.at = at;
		}

		@EventHandler
		public void onBreak(BlockBreakEvent e) {
			if (e.getBlock().getLocation().equals(at)) {
				e.setCancelled(true);
			}
		}

		@EventHandler
		public void onPlace(BlockPlaceEvent e) {
			if (e.getBlock().getLocation().equals(at)) {
				e.setCancelled(true);
			}
		}
	}

	@Test
	void tractorLeavesUnripeAndProtectedCrops() {
		int id = place("Tractor", false);
		// The listener is registered under the vehicles plug-in, so the tractor's harvest at 4 64
		// 1 is cancelled.
		Bukkit.getPluginManager().registerEvents(new Protect(new Location(world(), 4, 64, 1)), VehiclesMain.getPlugin());
		run("setblock 2 63 0 FARMLAND", "setblock 2 64 0 WHEAT age=3", "setblock 4 63 1 FARMLAND", "setblock 4 64 1 WHEAT age=7");
		// The unripe wheat (age 3) and the protected ripe wheat both keep their age, and nothing
		// reaches storage.
		run("use Alex " + id, "tick 12");
		assertEquals(3, age(2, 64, 0));
		assertEquals(7, age(4, 64, 1));
		assertEquals("", storage());
	}

	@Test
	void tractorPlantsWhatTheFloorTakesUnlessPlacingIsProtected() {
		int id = place("Tractor", false);
		Bukkit.getPluginManager().registerEvents(new Protect(new Location(world(), 4, 64, -1)), VehiclesMain.getPlugin());
		// Soul sand takes the nether wart and farmland takes the wheat seeds, so one of each is
		// planted. The plot at 4 64 -1 is protected against placing and stays air, so storage
		// keeps one of each.
		run("setblock 2 63 0 SOUL_SAND", "setblock 4 63 1 FARMLAND", "setblock 4 63 -1 FARMLAND", "use Alex " + id, "tick 25");
		run("use Alex " + id, "put Alex 0 NETHER_WART 2", "put Alex 1 WHEAT_SEEDS 2", "close Alex", "tick 11");
		assertEquals(Material.NETHER_WART, block(2, 64, 0).getType());
		assertEquals(Material.WHEAT, block(4, 64, 1).getType());
		assertEquals(Material.AIR, block(4, 64, -1).getType());
		assertEquals("NETHER_WART x1 WHEAT_SEEDS x1", storage());
	}

	// ---- drill

	private void wall(Material m) {
		// Builds a 3 by 3 wall over x 2-4 and y 64-66 at z 2, just ahead of the drill placed at 3
		// 64 0.
		for (int x = 2; x <= 4; x++) {
			for (int y = 64; y <= 66; y++) {
				run("setblock " + x + " " + y + " 2 " + m);
			}
		}
	}

	@Test
	void drillMinesTheBlocksAheadIntoItsStorage() {
		int id = place("Drill", false);
		wall(Material.STONE);
		// The middle block 3 65 2 is still stone at tick 19 and the whole wall is gone at tick 20,
		// so mining happens on the 20th tick after mounting. The 8 stone come back as COBBLESTONE
		// x8 and the coal ore as one coal.
		run("setblock 4 64 2 COAL_ORE", "use Alex " + id, "tick 19");
		assertEquals(Material.STONE, block(3, 65, 2).getType());
		run("tick");
		for (int x = 2; x <= 4; x++) {
			for (int y = 64; y <= 66; y++) {
				assertEquals(Material.AIR, block(x, y, 2).getType(), x + " " + y);
			}
		}
		assertEquals("COBBLESTONE x8 COAL x1", storage());
	}

	@Test
	void drillLeavesBlocksHarderThanItsLimitAndHoldsBeforeThem() {
		int id = place("Drill", true);
		wall(Material.DIRT);
		// With obsidian and bedrock in the middle column, the other 7 dirt blocks are mined and
		// the hard ones stay. Despite 60 ticks of forward input, the drill holds at its placed z
		// 0.5.
		run("setblock 3 65 2 OBSIDIAN", "setblock 3 64 2 BEDROCK", "use Alex " + id, "input Alex 1 0", "tick 60");
		assertEquals(Material.OBSIDIAN, block(3, 65, 2).getType());
		assertEquals(Material.BEDROCK, block(3, 64, 2).getType());
		assertEquals(Material.AIR, block(2, 65, 2).getType());
		assertEquals("DIRT x7", storage());
		assertEquals(0.5, stand(id).getLocation().getZ(), 0.01);
	}

	@Test
	void drillSubtypesMineWithSilkTouchOrFortune() throws Exception {
		Path config = dir.resolve("plugins/Vehicles/config.yml");
		String text = Files.readString(config);
		// The regex captures every line indented two spaces below "drills:". Two copies of that
		// block are renamed and given silkTouchLevel 1 or fortuneLevel 2, then written right after
		// it, so vehiclesReload sees two new drill subtypes.
		Matcher m = Pattern.compile("(?m)^drills:\n((?:  .*\n)+)").matcher(text);
		assertTrue(m.find());
		String standard = m.group(1);
		String silk = standard.replace("  Standard:", "  Silk:").replace("silkTouchLevel: 0", "silkTouchLevel: 1")
				.replace("&7Drill", "&7Silk Drill");
		String lucky = standard.replace("  Standard:", "  Lucky:").replace("fortuneLevel: 0", "fortuneLevel: 2")
				.replace("&7Drill", "&7Lucky Drill");
		Files.writeString(config, text.substring(0, m.end()) + silk + lucky + text.substring(m.end()));
		run("vehiclesReload", "join Alex op", "join Bob op", "as Alex getDrill Silk", "place Alex 3 64 0", "as Bob getDrill Lucky",
				"place Bob 3 64 20", "tick 25");
		int silkDrill = entityId("Drill;Silk");
		int luckyDrill = entityId("Drill;Lucky");
		run("setblock 3 65 2 COAL_ORE", "setblock 4 65 2 STONE", "setblock 3 65 22 COAL_ORE", "setblock 4 65 22 STONE");
		run("use Alex " + silkDrill, "use Bob " + luckyDrill, "tick 20");
		// The silk-touch drill keeps the ore and the stone as blocks; storage() reads Alex's drill
		// only, so Bob's fortune drill is read directly and must give 3 coal from one ore and
		// cobblestone from the stone.
		assertEquals("COAL_ORE x1 STONE x1", storage());
		var bobs = (StorageVehicle) vehicle("Bob");
		assertEquals(3, bobs.getInventory().getItem(0).getAmount());
		assertEquals(Material.COAL, bobs.getInventory().getItem(0).getType());
		assertEquals(Material.COBBLESTONE, bobs.getInventory().getItem(1).getType());
	}

	// ---- tank

	@Test
	void tankTurretFollowsTheDriversView() {
		// Looking to yaw 90 turns only the turret. The main stand stays at yaw 0, the model
		// matches the parked one once turret parts are measured at 90, and at least 6 parts face
		// yaw 90. The parked map's keys are the live part entities, so the yaw read from them is
		// the one after turning.
		int id = place("Tank", false);
		ArmorStand main = stand(id);
		Map<Entity, double[]> parked = model(main, "Tank", 0);
		run("use Alex " + id, "look Alex 90 0", "tick 2");
		assertEquals(0, main.getLocation().getYaw(), 0.01);
		assertSameModel(parked, model(main, "Tank", 90));
		long turned = parked.keySet().stream().filter(e -> e.getLocation().getYaw() == 90f).count();
		assertTrue(turned >= 6, "turret parts turned: " + turned);
	}

	@Test
	void tankFiresAMissileThatExplodesAndDamages() {
		// One shot uses one of the two fire charges in slot 0. Within 30 ticks the fireball is
		// gone and has blown away the stone at z 10. Bob, at z 14, is hurt but alive, and the tank
		// keeps its 100 health.
		int id = place("Tank", false);
		run("join Bob", "tp Bob 3.5 64 14", "setblock 3 64 10 STONE", "give Alex FIRE_CHARGE 2", "use Alex " + id, "tick 21");
		run("use Alex " + id);
		assertTrue(run("entities").contains("FIREBALL"));
		assertTrue(run("inv Alex").contains("slot 0: FIRE_CHARGE x1"));
		run("tick 30");
		assertFalse(run("entities").contains("FIREBALL"));
		assertEquals(Material.AIR, block(3, 64, 10).getType());
		double health = player("Bob").getHealth();
		assertTrue(health < 20 && health > 0, "Bob: " + health);
		assertEquals(100, stand(id).getHealth(), 0.01);
	}

	@Test
	void tankFiresOnlyWithPermissionAndRoomAhead() {
		// Bob is not op and holds the fire charges in slot 1. Without Tank.fireMissile, the second
		// use opens the storage and both charges stay. With the permission, a stone at 3 64 3 just
		// ahead blocks the shot; once it is cleared, a fireball appears.
		run("join Bob", "giveTank Bob Standard", "give Bob FIRE_CHARGE 2", "place Bob 3 64 0", "tick 25");
		int id = entityId("Tank;");
		run("hold Bob 1", "use Bob " + id, "tick 21");
		String out = run("use Bob " + id);
		assertTrue(out.contains("has \"Vehicle storage\" open"), out);
		assertTrue(run("inv Bob").contains("slot 1: FIRE_CHARGE x2"));
		run("close Bob", "tick 21", "perm Bob Tank.fireMissile", "setblock 3 64 3 STONE", "use Bob " + id);
		assertFalse(run("entities").contains("FIREBALL"));
		run("setblock 3 64 3 AIR", "tick 21", "use Bob " + id);
		assertTrue(run("entities").contains("FIREBALL"));
	}

	// ---- mecha

	private ArmorStand part(String helmetName) {
		// Returns the first live armor stand whose helmet display name equals helmetName, and
		// fails the test when none has it.
		for (Entity e : world().getEntities()) {
			if (e instanceof ArmorStand && !e.isDead()) {
				ItemStack h = ((ArmorStand) e).getEquipment().getHelmet();
				if (h != null && h.hasItemMeta() && helmetName.equals(h.getItemMeta().getDisplayName())) {
					return (ArmorStand) e;
				}
			}
		}
		throw new AssertionError("no " + helmetName);
	}

	@Test
	void mechaThrustsUpWhileSpaceIsHeld() {
		int id = place("Mecha", true);
		// Holding jump for 10 ticks lifts the main stand above 64.5; 60 ticks after release it is
		// back down at 64.
		run("use Alex " + id, "tick 5", "input Alex 0 0 jump", "tick 10");
		double y = stand(id).getLocation().getY();
		assertTrue(y > 64.5, "y " + y);
		run("input Alex 0 0", "tick 60");
		assertEquals(64, stand(id).getLocation().getY(), 0.01);
	}

	@Test
	void mechaGunShootsWhereTheDriverLooks() {
		int id = place("Mecha", true);
		// With pitch 5 and Bob at 2.9 64 8, one shot takes him from 20 to 16 health and costs 1 of
		// the 100 fuel.
		run("join Bob", "tp Bob 2.9 64 8", "use Alex " + id, "look Alex 0 5", "tick");
		run("use Alex " + id, "tick 5");
		assertEquals(16, player("Bob").getHealth(), 0.01);
		assertEquals(99, vehicle("Alex").getFuel(), 1e-9);
	}

	@Test
	void mechaGunAimsWithin40DegreesOfTheCannonAndWaitsItsDelay() {
		int id = place("Mecha", true);
		// Alex looks to yaw -90 (+x), 90 degrees off the mecha's +z heading. Cid stands straight
		// along that view and is never hit. Bob, about 32 degrees off +z as seen from the placed
		// centre (dx 3.26, dz 5.3), is hit. Two uses in a row hit him once (20 to 16); another use
		// 5 ticks later hits again (12).
		run("join Bob", "join Cid", "tp Bob 6.76 64 5.8", "tp Cid 8.9 64 1.2", "use Alex " + id, "look Alex -90 5", "tick");
		run("use Alex " + id, "use Alex " + id, "tick 5");
		assertEquals(16, player("Bob").getHealth(), 0.01);
		assertEquals(20, player("Cid").getHealth(), 0.01);
		run("tick 5", "use Alex " + id, "tick 5");
		assertEquals(12, player("Bob").getHealth(), 0.01);
	}

	@Test
	void mechaHookIsAnimatedForNearbyPlayers() {
		int id = place("Mecha", true);
		// Bob stands near the mecha and Cid far away at 30 30, so only Bob and Alex receive
		// packets. The left hand's head is cleared, and a fake armor stand with a player head
		// spawns at 4.10 65.00 0.90 and is moved to z 10.65. Searching backward from the remove
		// packet proves the hand got its head back before the fake was removed.
		run("join Bob", "join Cid", "tp Bob 2.9 64 5", "tp Cid 30 64 30", "use Alex " + id, "tick");
		int hand = part("LEFT_HAND").getEntityId();
		String out = run("attack Alex " + id, "tick 20");
		assertTrue(out.contains("[Bob|packet] equipment " + hand + " HAND=AIR OFF_HAND=AIR FEET=AIR LEGS=AIR CHEST=AIR HEAD=AIR"), out);
		Matcher spawn = Pattern.compile("\\[Bob\\|packet\\] spawn (\\d+) ARMOR_STAND 4.10 65.00 0.90").matcher(out);
		assertTrue(spawn.find(), out);
		String fake = spawn.group(1);
		assertTrue(out.contains("[Bob|packet] equipment " + fake + " HAND=AIR OFF_HAND=AIR FEET=AIR LEGS=AIR CHEST=AIR HEAD=PLAYER_HEAD"));
		assertTrue(out.contains("[Bob|packet] position " + fake + " 4.10 65.00 10.65"), out);
		int removed = out.indexOf("[Bob|packet] remove " + fake);
		assertTrue(removed > 0, out);
		assertTrue(out.lastIndexOf("[Bob|packet] equipment " + hand + " HAND=AIR OFF_HAND=AIR FEET=AIR LEGS=AIR CHEST=AIR HEAD=PLAYER_HEAD", removed) > 0);
		assertTrue(out.contains("[Alex|packet] spawn " + fake));
		assertFalse(out.contains("[Cid|packet]"));
		assertEquals(0.5, stand(id).getLocation().getZ(), 0.01);
	}

	@Test
	void mechaHookGrabsASolidBlockAndPullsTheMechaToIt() {
		int id = place("Mecha", true);
		// The stone at 4 65 8 lies in the hook's path. Within 10 ticks the mecha is pulled from z
		// 0.5 to between 6 and 8, short of the block, which stays; the pull costs 1 fuel.
		run("setblock 4 65 8 STONE", "use Alex " + id, "tick");
		run("attack Alex " + id, "tick 10");
		double z = stand(id).getLocation().getZ();
		assertTrue(z > 6 && z < 8, "z " + z);
		assertEquals(Material.STONE, block(4, 65, 8).getType());
		assertEquals(99, vehicle("Alex").getFuel(), 1e-9);
	}

	@Test
	void mechaHookHittingSomeoneHurtsThemWithoutAPull() {
		int id = place("Mecha", true);
		// Bob stands on stone at 4 64 6 in the hook's path; the hook takes him from 20 to 18
		// health, and the mecha stays at z 0.5.
		run("join Bob", "setblock 4 64 6 STONE", "tp Bob 4.1 65 6", "use Alex " + id, "tick");
		run("attack Alex " + id, "tick 10");
		assertEquals(18, player("Bob").getHealth(), 0.01);
		assertEquals(0.5, stand(id).getLocation().getZ(), 0.01);
	}
}
