/*
 * Runs the vehicle plug-in inside the console server and checks, through console verbs, the jobs
 * every ground vehicle does the same way: carrying a second rider, keeping storage, refuelling,
 * being picked up, taking damage and ending a ride. Each test joins players, places vehicles with
 * the HostTest helpers and advances server ticks explicitly. It then asserts on entity state, on
 * the text the verbs print and on the lore of the item a vehicle turns back into. Where a test
 * needs another setting, it calls config with the current setting line and the wanted one.
 */
package es.zentevia.vehicles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.junit.jupiter.api.Test;

/** The jobs all vehicles share (second seat, storage, refuel, pick-up, damage, leaving), shown on the ground types. */
class SharedVehicleJobsTest extends HostTest {

	/**
	 * Alex drives the bike, refuelled with 3 coal, while Bea takes its second seat, an entity
	 * whose custom name ends in ";SecondSeat". After 30 ticks of forward input Bea has been
	 * carried past z 5, and the vehicle counts two riding players. Bea then teleports beside Cid's
	 * car at -3 0 and takes its second seat the same way, so the car also counts two riders.
	 */
	@Test
	void anotherPlayerTakesTheSecondSeatOfABikeOrACarAndRidesAlong() {
		run("join Alex", "join Bea", "join Cid");
		ArmorStand bike = place("Alex", "Bike", 3, 0);
		ArmorStand car = place("Cid", "Car", -3, 0);
		refuel("Alex", bike, 3);
		run("use Alex " + bike.getEntityId(), "use Cid " + car.getEntityId());
		String out = run("use Bea " + bike.getEntityId());
		assertFalse(out.contains("not yours"), out);
		Entity seat = Bukkit.getPlayer("Bea").getVehicle();
		assertTrue(seat.getCustomName().endsWith(";SecondSeat"), seat.getCustomName());
		run("input Alex 1 0", "tick 30");
		assertTrue(Bukkit.getPlayer("Bea").getLocation().getZ() > 5, "Bea at " + Bukkit.getPlayer("Bea").getLocation());
		assertEquals(2, vehicle("Alex").getRidingPlayers().size());
		// Bea sneaks for a single tick, and 21 ticks pass before the check; Alex's vehicle must
		// still exist, so a passenger getting off does not end the driver's ride.
		run("sneak Bea on", "tick", "sneak Bea off", "tick 21");
		assertNotNull(vehicle("Alex"));
		run("tp Bea -3 64 3", "use Bea " + car.getEntityId());
		assertTrue(Bukkit.getPlayer("Bea").getVehicle().getCustomName().endsWith(";SecondSeat"));
		assertEquals(2, vehicle("Cid").getRidingPlayers().size());
	}

	/**
	 * Three diamonds put into the bike's storage outlive a pick-up: once the held item is placed
	 * again at 5 5, slot 0 of the storage still holds 3. A 30-point explosion then destroys the
	 * bike, and Bea, waiting where it stood, holds all 3 diamonds 15 ticks later. The second half
	 * checks that a use never opens "Vehicle storage" for a car whose storage is switched off, nor
	 * for a broom.
	 */
	@Test
	void theDriversStorageIsKeptThroughPickUpAndDroppedWhenDestroyed() throws Exception {
		run("join Alex", "join Bea");
		ArmorStand bike = place("Alex", "Bike", 3, 0);
		// The first use mounts Alex; the second use, 21 ticks later, opens the storage, which the
		// console reports as a "has ... open" note.
		run("use Alex " + bike.getEntityId(), "tick 21");
		assertTrue(run("use Alex " + bike.getEntityId()).contains("Alex has \"Vehicle storage\" open"));
		// Alex is still sneaking when he uses the bike after getting off, so that use picks the
		// bike up and it is dead by the next line; sneak is released only afterwards.
		run("put Alex 0 DIAMOND 3", "close Alex", "sneak Alex on", "tick 21", "use Alex " + bike.getEntityId(), "sneak Alex off");
		assertTrue(bike.isDead());
		bike = placeHeld("Alex", 5, 5);
		run("use Alex " + bike.getEntityId(), "tick 21", "use Alex " + bike.getEntityId());
		assertEquals(3, Bukkit.getPlayer("Alex").getOpenInventory().getTopInventory().getItem(0).getAmount());
		run("close Alex", "damage " + bike.getEntityId() + " 30 BLOCK_EXPLOSION", "tp Bea 5.5 64 5.5", "tick 15");
		assertEquals(3, count("Bea", Material.DIAMOND));
		// Where storage is not enabled: the car's switched off in the config, and the broom, which has none.
		config("enableCarStorage: true", "enableCarStorage: false");
		ArmorStand car = place("Alex", "Car", 3, 0);
		ArmorStand broom = place("Alex", "Broom", 0, 3);
		for (ArmorStand v : new ArmorStand[] {car, broom}) {
			// Each vehicle is mounted first, so the second use is the one that would open storage;
			// the sneak at the end of the loop gets Alex off before the next vehicle.
			run("use Alex " + v.getEntityId(), "tick 21");
			assertNotNull(vehicle("Alex"));
			assertFalse(run("use Alex " + v.getEntityId(), "inv Alex").contains("Vehicle storage"));
			run("sneak Alex on", "tick", "sneak Alex off", "tick 21");
		}
	}

	/**
	 * Two identical bike items stack in slot 0; placing one leaves a stack of one there. The
	 * entities listing must contain exactly one name starting with "Bike;": one match splits the
	 * text into 2 pieces.
	 */
	@Test
	void placingOneOfTwoStackedVehicleItemsLeavesTheOtherInHand() {
		run("join Alex", "giveBike Alex Standard", "giveBike Alex Standard", "place Alex 3 64 0", "tick 21");
		assertTrue(run("inv Alex").contains("slot 0: CHEST x1 \"§cBike\""));
		assertEquals(2, run("entities").split("name=\"Bike;").length);
	}

	/**
	 * A sneaking left-click (attack) on the parked bike opens a 9-slot menu whose slot 8 shows its
	 * fuel; the broom, which burns none, opens no such menu. Of 15 coal, 10 fill the tank from 0
	 * to 200, which is 20 fuel per coal. The other 5 coal and both dirt are back with Alex after
	 * the menu closes, and riding afterwards shows the fuel kept at 200.
	 */
	@Test
	void sneakingLeftClickRefuelsAParkedVehicleUpToItsCapacity() {
		run("join Alex");
		ArmorStand bike = place("Alex", "Bike", 3, 0);
		ArmorStand broom = place("Alex", "Broom", 0, 3);
		run("sneak Alex on");
		assertFalse(run("attack Alex " + broom.getEntityId(), "inv Alex").contains("open: \"§5Broom\""), "the broom burns no fuel");
		String out = run("tick 21", "attack Alex " + bike.getEntityId(), "inv Alex");
		assertTrue(out.contains("open: \"§cBike\" (9 slots)") && out.contains("slot 8: PAPER x1 \"§7Fuel: §f0/200\""), out);
		run("put Alex 0 COAL 15", "put Alex 1 DIRT 2", "tick");
		assertTrue(run("inv Alex").contains("slot 8: PAPER x1 \"§7Fuel: §f200/200\""));
		run("close Alex");
		assertEquals(5, count("Alex", Material.COAL));
		assertEquals(2, count("Alex", Material.DIRT));
		run("sneak Alex off", "tick 21", "use Alex " + bike.getEntityId(), "tick");
		assertEquals(200, vehicle("Alex").getFuel(), 0.001);
	}

	/**
	 * Alex rides the car with 2 coal (40 fuel), and a 12-point explosion leaves it at 28 of 40
	 * before he sneaks off. Bea is refused, may ride once she has Cars.overrideOwner.ride, but her
	 * sneaking use still does not pick the car up. Alex's sneaking use does, and the item keeps
	 * 28/40 health and 40/300 fuel. With Bikes.overrideOwner, Bea picks up Alex's bike at full
	 * health with no fuel.
	 */
	@Test
	void sneakingRightClickPicksUpTheOwnVehicleWithHealthAndFuelOthersAreRefused() throws Exception {
		run("join Alex", "join Bea");
		ArmorStand car = place("Alex", "Car", 3, 0);
		refuel("Alex", car, 2);
		run("use Alex " + car.getEntityId(), "tick 10", "damage " + car.getEntityId() + " 12 BLOCK_EXPLOSION", "sneak Alex on", "tick 21");
		assertTrue(run("use Bea " + car.getEntityId()).contains("[Bea] §cThis car is not yours."));
		run("perm Bea Cars.overrideOwner.ride");
		assertTrue(run("use Bea " + car.getEntityId()).contains("[Bea] §eYou are riding the car of Alex."));
		run("sneak Bea on", "tick 21");
		assertTrue(run("use Bea " + car.getEntityId()).contains("[Bea] §cThis car is not yours."));
		assertFalse(car.isDead());
		run("use Alex " + car.getEntityId());
		assertTrue(car.isDead());
		assertEquals("§7Health: §f28/40 | §7Fuel: §f40/300", lore("Alex", "Car"));
		ArmorStand bike = place("Alex", "Bike", -3, 0);
		run("perm Bea Bikes.overrideOwner", "use Bea " + bike.getEntityId());
		assertTrue(bike.isDead());
		assertEquals("§7Health: §f20/20 | §7Fuel: §f0/200", lore("Bea", "Bike"));
	}

	/**
	 * With damageTransferMultiplier 0.5 the rider loses half of what the bike takes. Bea's fist
	 * hit of 1 on a wheel part takes the bike from 20 to 19 and Alex from 20 to 19.5. A 10-point
	 * explosion takes them to 9 and 14.5, while Alex hitting his own bike changes nothing. An
	 * entity explosion of 2 costs the bike 2 and Alex 1, once. The final 7 destroys the bike,
	 * dismounts Alex at 13.5 - 3.5 = 10 health, and leaves no armor stand.
	 */
	@Test
	void hitsAndExplosionsDamageTheRiddenVehicleAndItsRiderByTheMultiplierUntilItIsDestroyed() throws Exception {
		config("damageTransferMultiplier: 1.0", "damageTransferMultiplier: 0.5");
		run("join Alex", "join Bea");
		ArmorStand bike = place("Alex", "Bike", 3, 0);
		run("use Alex " + bike.getEntityId(), "tick 10", "tp Bea 3 64 2");
		Player alex = Bukkit.getPlayer("Alex");
		Entity wheel = null;
		for (Entity e : bike.getWorld().getEntities()) {
			if (e.getCustomName() != null && e.getCustomName().contains("Part;") && e.getCustomName().contains(";0/0.7/")) {
				wheel = e;
			}
		}
		run("attack Bea " + wheel.getEntityId(), "tick 10");
		assertEquals(19, bike.getHealth(), 0.001);
		assertEquals(19.5, alex.getHealth(), 0.001);
		run("damage " + bike.getEntityId() + " 10 BLOCK_EXPLOSION", "tick 10");
		assertEquals(9, bike.getHealth(), 0.001);
		assertEquals(14.5, alex.getHealth(), 0.001);
		run("attack Alex " + bike.getEntityId(), "tick 10");
		assertEquals(9, bike.getHealth(), 0.001);
		assertEquals(14.5, alex.getHealth(), 0.001);
		// an explosion caused by an entity (a creeper, a fireball) reaches the rider once
		bike.damage(2, Bukkit.getPlayer("Bea"), DamageCause.ENTITY_EXPLOSION);
		run("tick 10");
		assertEquals(7, bike.getHealth(), 0.001);
		assertEquals(13.5, alex.getHealth(), 0.001);
		String out = run("damage " + bike.getEntityId() + " 7 ENTITY_EXPLOSION");
		assertTrue(out.contains("[Alex] §cYour bike has been destroyed!"), out);
		assertTrue(bike.isDead());
		assertNull(alex.getVehicle());
		assertNull(vehicle("Alex"));
		assertEquals(10, alex.getHealth(), 0.001);
		assertFalse(run("entities").contains("ARMOR_STAND"));
	}

	/**
	 * With removeBikeOnDismount on, Alex drives 30 ticks on 3 coal (60 fuel) and then sneaks off.
	 * Five ticks later he is more than 1 block further along z, so his momentum carries on. The
	 * bike is gone, and its item shows 59/200 fuel, one unit burnt.
	 */
	@Test
	void leavingGivesTheItemBackWhereConfiguredAndKeepsTheMomentum() throws Exception {
		config("removeBikeOnDismount: false", "removeBikeOnDismount: true");
		run("join Alex");
		ArmorStand bike = place("Alex", "Bike", 3, 0);
		refuel("Alex", bike, 3);
		run("use Alex " + bike.getEntityId(), "input Alex 1 0", "tick 30", "sneak Alex on");
		double z = Bukkit.getPlayer("Alex").getLocation().getZ();
		run("tick 5");
		assertTrue(Bukkit.getPlayer("Alex").getLocation().getZ() > z + 1, "from " + z + " to " + Bukkit.getPlayer("Alex").getLocation());
		assertTrue(bike.isDead());
		assertEquals("§7Health: §f20/20 | §7Fuel: §f59/200", lore("Alex", "Bike"));
		assertFalse(run("entities").contains("ARMOR_STAND"));
	}

	/**
	 * The hover bike is removed on dismount under its own flag and comes back at its full 30
	 * health with 0 of 300 fuel.
	 */
	@Test
	void theHoverBikeFollowsItsOwnRemoveOnDismountFlag() throws Exception {
		config("removeHoverBikeOnDismount: false", "removeHoverBikeOnDismount: true");
		run("join Alex");
		ArmorStand hover = place("Alex", "HoverBike", 3, 0);
		run("use Alex " + hover.getEntityId(), "tick", "sneak Alex on", "tick");
		assertTrue(hover.isDead());
		assertEquals("§7Health: §f30/30 | §7Fuel: §f0/300", lore("Alex", "HoverBike"));
	}

	/**
	 * Quitting drops Alex from playerVehicles but leaves the bike parked without gravity, and
	 * after rejoining he can ride it again. Teleporting 20 blocks away ends the ride but keeps the
	 * bike. With removeCarOnRiderDie on, killing Bea ends her ride and removes the car.
	 */
	@Test
	void quittingTeleportingAndDyingEndTheRide() throws Exception {
		config("removeCarOnRiderDie: false", "removeCarOnRiderDie: true");
		run("join Alex", "join Bea");
		ArmorStand bike = place("Alex", "Bike", 3, 0);
		ArmorStand car = place("Bea", "Car", -3, 0);
		run("use Alex " + bike.getEntityId(), "use Bea " + car.getEntityId(), "tick");
		run("quit Alex", "tick");
		assertTrue(VehiclesMain.getPlugin().playerVehicles.keySet().stream().noneMatch(p -> p.getName().equals("Alex")));
		assertFalse(bike.isDead());
		assertFalse(bike.hasGravity());
		run("join Alex", "tick 21", "use Alex " + bike.getEntityId(), "tick");
		assertNotNull(vehicle("Alex"));
		run("tp Alex 20 64 20", "tick");
		assertNull(vehicle("Alex"));
		assertNull(Bukkit.getPlayer("Alex").getVehicle());
		assertFalse(bike.isDead());
		run("kill Bea", "tick");
		assertNull(vehicle("Bea"));
		assertTrue(car.isDead());
	}
}
