/*
 * Drives a placed bike (and, once, a plane) through console verbs to check that the plug-in's
 * listeners shield vehicle stands from pistons, dispensers, boats, minecarts, armour-stand use,
 * damage and portals, remove a vehicle on void damage to its ridden seat, tidy up on chunk load,
 * and fire its place, enter, collide, exit and pickup events. Most tests start from bike(), which
 * joins an op player, places the bike and returns the main stand's id found by its name prefix.
 * The Spy listener records every event it hears and, by its flags, cancels it or sets the pickup
 * override and remove-on-dismount options. Tests flip those flags between verbs so that only
 * chosen steps are cancelled.
 */
package es.zentevia.vehicles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

import es.zentevia.vehicles.events.VehicleCollideEvent;
import es.zentevia.vehicles.events.VehicleEnterEvent;
import es.zentevia.vehicles.events.VehicleExitEvent;
import es.zentevia.vehicles.events.VehiclePickupEvent;
import es.zentevia.vehicles.events.VehiclePlaceEvent;

/**
 * Protections of vehicle stands against pistons, dispensers, minecarts and boats, armour stand use, damage, portals and
 * the void, the chunk-load clean-up, and the plug-in's events for other plug-ins (firing and cancelling), with a bike.
 */
class ProtectionsAndEventsTest extends HostTest {

	/** Alex (op) places a bike at 3 64 0 (yaw 0: its stands reach z 0..1) and waits out the interaction block. */
	private int bike() {
		// The final tick 25 waits out the click block after placing, so the first use or attack in
		// a test is not ignored.
		run("join Alex op", "as Alex getBike Standard", "place Alex 3 64 0", "tick 25");
		// The prefix with its semicolon matches the main stand only, since the other stands are
		// named "BikePart;...".
		return entityId("Bike;");
	}

	/**
	 * Reads group 1 of the regex from console output and fails with the whole output as the
	 * message when nothing matches; used for the ids printed for placed boats and minecarts.
	 */
	private static int id(String out, String regex) {
		Matcher m = Pattern.compile(regex).matcher(out);
		assertTrue(m.find(), out);
		return Integer.parseInt(m.group(1));
	}

	// ---- protections and handlers ----

	@Test
	void pistonsNextToAVehicleDoNotMove() {
		bike();
		// The piston at z -2 faces south, so its head would enter z -1, right beside the stands at
		// z 0..1, and the extension is cancelled.
		assertTrue(run("piston 3 64 -2 SOUTH extend").contains("BlockPistonExtendEvent cancelled"));
		// a sticky piston pulling a block that lies next to the bike's stands
		run("setblock 3 64 -1 STONE");
		assertTrue(run("piston 3 64 -3 SOUTH retract").contains("BlockPistonRetractEvent cancelled"));
		// The same piston six blocks further north extends normally, so the cancel is tied to
		// blocks next to the stands.
		assertTrue(run("piston 3 64 -8 SOUTH extend").contains("extended SOUTH"));
	}

	@Test
	void dispensersPutNoArmourOnVehicleStands() {
		bike();
		// The dispenser faces the block at 3 63 0, under the bike's stands.
		run("setblock 3 63 -1 DISPENSER facing=south");
		assertTrue(run("dispense 3 63 -1 IRON_HELMET").contains("BlockDispenseEvent cancelled"));
		// an unnamed entity (the player) near the target block must not end the search for vehicle stands
		run("tp Alex 2.5 64 0.5");
		// With the player standing nearby, the helmet must still be refused, and stone, which is
		// not armour, is dispensed as a dropped item.
		String out = run("dispense 3 63 -1 IRON_HELMET", "dispense 3 63 -1 STONE");
		assertTrue(out.contains("BlockDispenseEvent cancelled"), out);
		assertFalse(out.contains(" put "), out);
		assertTrue(out.contains("dropped STONE"), out);
	}

	@Test
	void vehicleStandsRideNoMinecartOrBoat() {
		int main = bike();
		// Both the part and the main stand are tried as riders below.
		int part = entityId("BikePart;");
		run("give Alex OAK_BOAT", "give Alex MINECART", "hold Alex 0", "setblock 6 64 6 RAIL");
		// With the boat in hotbar slot 0, placing prints the new entity's id, which the regex
		// reads.
		int boat = id(run("place Alex 6 64 3"), "BOAT \\(entity (\\d+)\\)");
		run("hold Alex 1");
		int cart = id(run("place Alex 6 64 6"), "MINECART \\(entity (\\d+)\\)");
		// Neither the part on the boat nor the main stand in the cart may mount.
		assertTrue(run("mount " + part + " " + boat).contains("did not mount"));
		assertTrue(run("mount " + main + " " + cart).contains("did not mount"));
		// Entity 1 can still ride the boat, so the boat itself accepts riders and only vehicle
		// stands are refused.
		assertTrue(run("mount 1 " + boat).contains("now rides"));
	}

	@Test
	void armorStandManipulationAndInteractionAreCancelled() {
		bike();
		int part = entityId("BikePart;");
		run("give Alex IRON_HELMET");
		// Using a part while holding a helmet must cancel both the manipulate and the interact
		// events, so the helmet stays in hand and nothing is swapped.
		String out = run("use Alex " + part);
		assertTrue(out.contains("PlayerArmorStandManipulateEvent cancelled, PlayerInteractEntityEvent cancelled"), out);
		assertEquals("IRON_HELMET", player("Alex").getInventory().getItemInMainHand().getType().name());
		assertFalse(out.contains("swapped"), out);
	}

	@Test
	void damageCausesOnVehicleStandsAreCancelledAndLeaveItsHealth() {
		int main = bike();
		// Using the main stand seats the player; the ticks pass before the seat's id is read from
		// his vehicle.
		run("use Alex " + main, "tick 10");
		int seat = player("Alex").getVehicle().getEntityId();
		// Each cause hits both the main stand and the seat, so the output must hold exactly two
		// cancelled hits, counted by splitting on that text.
		for (String cause : new String[] {"FIRE", "FIRE_TICK", "LAVA", "SUFFOCATION", "POISON", "DROWNING", "FALL", "CONTACT"}) {
			String out = run("damage " + main + " 5 " + cause, "damage " + seat + " 5 " + cause);
			assertEquals(2, out.split("none taken \\(cancelled").length - 1, out);
		}
		// Health still at 20 shows that no hit got through.
		assertEquals(20.0, stand(main).getHealth());
	}

	@Test
	void vehicleStandsTravelNoPortal() {
		int main = bike();
		assertTrue(run("portal " + main).contains("EntityPortalEvent cancelled"));
		assertTrue(run("portal " + entityId("BikePart;")).contains("EntityPortalEvent cancelled"));
	}

	@Test
	void voidDamageOnTheRiddenSeatRemovesTheVehicle() {
		int main = bike();
		// Void damage on the unridden main stand is not taken; on the ridden seat it removes every
		// Bike stand, empties the rider map, dismounts the player and gives no chest back.
		assertTrue(run("damage " + main + " 5 VOID").contains("none taken"));
		run("use Alex " + main);
		int seat = player("Alex").getVehicle().getEntityId();
		run("damage " + seat + " 5 VOID");
		assertFalse(run("entities").contains("Bike"));
		assertTrue(VehiclesMain.getPlugin().playerVehicles.isEmpty());
		assertNull(player("Alex").getVehicle());
		assertFalse(run("inv Alex").contains("CHEST"));
	}

	@Test
	void chunkLoadRemovesStrayBombsAndParksIdleVehicles() {
		// Places a plane at 3 64 0 and a bike at 8 64 8; the plane is mounted, then used again
		// with TNT in hand, which leaves a stand named $BOMB$.
		run("join Alex op", "as Alex getPlane Standard", "place Alex 3 64 0", "as Alex getBike Standard", "place Alex 8 64 8",
				"tick 25");
		int plane = entityId("Plane;");
		int bike = entityId("Bike;");
		run("use Alex " + plane, "give Alex TNT", "use Alex " + plane);
		entityId("$BOMB$");
		stand(bike).setGravity(true); // as stored by a server that stopped mid-ride
		// Both vehicles lie in chunk 0 0, so its load must remove the bomb and switch gravity off
		// on the parked bike but leave the ridden plane as it is.
		run("chunkload 0 0");
		assertFalse(run("entities").contains("$BOMB$"));
		assertFalse(stand(bike).hasGravity());
		assertTrue(stand(plane).hasGravity()); // ridden: left alone
	}

	// ---- events for other plug-ins ----

	static class Spy implements Listener {
		/**
		 * Every handled event is added as text in arrival order; tests compare distinct entries,
		 * so repeats such as several collides count once.
		 */
		final List<String> seen = new ArrayList<String>();
		/**
		 * The flags are read on each call, so a flag set between verbs affects only the events
		 * fired after it.
		 */
		boolean cancel;
		boolean override;
		boolean removeOnExit;

		@EventHandler
		public void place(VehiclePlaceEvent e) {
			seen.add("place " + e.getVehicleType() + " " + e.getSubTypeName());
			e.setCancelled(cancel);
		}

		@EventHandler
		public void enter(VehicleEnterEvent e) {
			seen.add("enter " + e.getPlayer().getName());
			e.setCancelled(cancel);
		}

		@EventHandler
		public void exit(VehicleExitEvent e) {
			seen.add("exit " + e.getPlayer().getName());
			e.setCancelled(cancel);
			e.setRemoveOnDismount(removeOnExit);
		}

		@EventHandler
		public void pickup(VehiclePickupEvent e) {
			seen.add("pickup " + e.getPlayer().getName());
			e.setCancelled(cancel);
			e.setOverridePermissionEnabled(override);
		}

		@EventHandler
		public void collide(VehicleCollideEvent e) {
			// Collisions are only recorded, never cancelled.
			seen.add("collide " + e.getVehicle().getType());
		}
	}

	private Spy spy() {
		Spy spy = new Spy();
		// Registered under the vehicles plug-in, the spy hears the events it fires for the rest of
		// the test.
		Bukkit.getPluginManager().registerEvents(spy, VehiclesMain.getPlugin());
		return spy;
	}

	@Test
	void placeEnterCollideExitAndPickupAreFired() {
		Spy spy = spy();
		int main = bike();
		// Two stones at z 4 stand in the bike's path; a sneaking attack opens the fuel storage, 5
		// coal go in, and tick 25 waits out the click block.
		run("setblock 3 64 4 STONE", "setblock 3 65 4 STONE", "sneak Alex on", "attack Alex " + main, "sneak Alex off",
				"put Alex 0 COAL 5", "tick", "close Alex", "tick 25");
		// Driving forward for 40 ticks runs into the wall, sneaking leaves the bike, and after the
		// click block a sneaking use picks it up.
		run("use Alex " + main, "input Alex 1 0", "tick 40", "sneak Alex on", "tick", "tick 25", "use Alex " + main);
		// Distinct entries keep each event's first arrival, so the list shows the order they were
		// first fired.
		assertEquals(List.of("place BIKE Standard", "enter Alex", "collide BIKE", "exit Alex", "pickup Alex"),
				spy.seen.stream().distinct().toList());
		// "§cBike" is the item's display name, so the picked-up bike is back in the inventory.
		assertTrue(run("inv Alex").contains("§cBike"));
	}

	@Test
	void cancellingPlaceEnterExitAndPickupStopsThem() {
		Spy spy = spy();
		spy.cancel = true;
		// With cancel on, placing leaves no Bike entity and the chest stays in the main hand.
		run("join Alex op", "as Alex getBike Standard", "place Alex 3 64 0");
		assertFalse(run("entities").contains("Bike"));
		assertEquals("CHEST", player("Alex").getInventory().getItemInMainHand().getType().name());
		spy.cancel = false;
		run("place Alex 3 64 0", "tick 25");
		int main = entityId("Bike;");
		spy.cancel = true;
		// The cancelled enter leaves the player unseated and the rider map empty.
		run("use Alex " + main);
		assertNull(player("Alex").getVehicle());
		assertTrue(VehiclesMain.getPlugin().playerVehicles.isEmpty());
		// A sneaking use is a pickup; cancelled, it gives no chest and leaves the bike standing.
		run("sneak Alex on", "use Alex " + main);
		assertFalse(run("inv Alex").contains("CHEST"));
		assertTrue(run("entities").contains("Bike;"));
		spy.cancel = false;
		// Mounting is allowed first; cancel is then set again, so leaving by sneaking fires a
		// cancelled exit and the player is still seated two ticks later.
		run("sneak Alex off", "tick 25", "use Alex " + main);
		spy.cancel = true;
		run("sneak Alex on", "tick 2");
		assertNotNull(player("Alex").getVehicle()); // seated again
		assertFalse(VehiclesMain.getPlugin().playerVehicles.isEmpty());
		// Distinct entries fold the cancelled and allowed tries together, so pickup appears before
		// exit here.
		assertEquals(List.of("place BIKE Standard", "enter Alex", "pickup Alex", "exit Alex"), spy.seen.stream().distinct().toList());
	}

	@Test
	void pickupOverrideAndRemoveOnDismountFromTheEvents() {
		Spy spy = spy();
		int main = bike();
		run("join Bob", "sneak Bob on");
		// The second player is no op and not the owner, so his sneaking use is refused; with the
		// override set, his next try after the click block picks the bike up.
		assertTrue(run("use Bob " + main).contains("[Bob] §cThis bike is not yours."));
		spy.override = true;
		run("tick 25", "use Bob " + main);
		assertTrue(run("inv Bob").contains("§cBike"));
		assertFalse(run("entities").contains("Bike;"));

		spy.override = false;
		spy.removeOnExit = true;
		// He places that bike again, rides it and sneaks off; with remove-on-dismount set, the
		// exit removes the vehicle and its item goes back to him.
		run("hold Bob 0", "place Bob 3 64 0", "tick 25");
		int second = entityId("Bike;");
		run("sneak Bob off", "use Bob " + second, "sneak Bob on", "tick 2");
		assertNull(Bukkit.getPlayer("Bob").getVehicle());
		assertFalse(run("entities").contains("Bike;"));
		assertTrue(run("inv Bob").contains("§cBike"));
	}
}
