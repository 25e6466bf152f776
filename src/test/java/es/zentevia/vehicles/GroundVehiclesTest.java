/*
 * Places each ground or low flying type with HostTest helpers, mounts it, feeds it console input
 * and ticks, then checks position, yaw, fuel, action bar and sound lines. drive is the shared
 * route for the six types, comparing the model's shape before and after the turn. The other tests
 * cover an empty tank, the world and permission checks on placing, space behaviour (jump, honk,
 * climb) and riding over water.
 */
package es.zentevia.vehicles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.junit.jupiter.api.Test;

/** Bike, sport bike, car, racing car, hover bike and broom: placed, driven and their own actions, from the console. */
class GroundVehiclesTest extends HostTest {

	/** Every stand of the vehicle: its offset from the main stand along the main stand's forward, left and up, and its yaw offset. */
	private Map<Entity, double[]> model(ArmorStand main) {
		Map<Entity, double[]> model = new HashMap<>();
		Location c = main.getLocation();
		double yaw = Math.toRadians(c.getYaw());
		for (Entity e : main.getWorld().getEntities()) {
			String n = e.getCustomName();
			// Unlike the name match, this also takes in the main stand itself.
			if (n != null && (e == main || n.contains(";" + main.getUniqueId() + ";"))) {
				Location l = e.getLocation();
				double dx = l.getX() - c.getX(), dz = l.getZ() - c.getZ();
				// Turn normalised to 0..360 despite Java's signed remainder: -10 gives (-10 + 360)
				// % 360 = 350.
				double turn = ((l.getYaw() - c.getYaw()) % 360 + 360) % 360;
				model.put(e, new double[] {dz * Math.cos(yaw) - dx * Math.sin(yaw), dx * Math.cos(yaw) + dz * Math.sin(yaw),
						l.getY() - c.getY(), turn});
			}
		}
		return model;
	}

	/**
	 * Drives the type forward while steering left for 40 ticks, then lets it roll out, and gets off: the model moved,
	 * turned 40 degrees and kept its shape; with fuel, 3 coal burnt one a second and the first fuel bar showed 60 of the
	 * capacity.
	 */
	private String drive(String type, int capacity) {
		run("join Alex");
		ArmorStand main = place("Alex", type, 3, 0);
		Map<Entity, double[]> parked = model(main);
		assertTrue(parked.size() > 5, type + " model: " + parked.size());
		refuelAndMount("Alex", main, capacity > 0 ? 3 : 0);
		// Input "1 1" drives forward and steers left; the 60 ticks after release let it roll out.
		String out = run("input Alex 1 1", "tick 40", "input Alex 0 0", "tick 60");
		// Forty ticks of steering take yaw to -40, one degree a tick.
		assertEquals(-40, main.getLocation().getYaw(), 0.01);
		assertTrue(main.getLocation().getX() > 6 && main.getLocation().getZ() > 6, type + " at " + main.getLocation());
		if (capacity > 0) {
			assertEquals(55, vehicle("Alex").getFuel(), 0.001);
			Matcher first = Pattern.compile("\\[Alex\\|actionbar\\] (.*)").matcher(out);
			// The first action bar line must equal bar(20 * 60 / capacity): 4 for a capacity of
			// 300, 6 for 200.
			assertTrue(first.find() && first.group().equals(bar(20 * 60 / capacity)), out);
		} else {
			assertFalse(out.contains("actionbar"), out);
		}
		run("sneak Alex on", "tick");
		assertNull(vehicle("Alex"));
		assertNull(Bukkit.getPlayer("Alex").getVehicle());
		assertSameModel(parked, model(main));
		return out;
	}

	@Test
	void bikeDrivesAndTurnsAsOneModel() {
		drive("Bike", 200);
	}

	@Test
	void sportBikeDrivesAndTurnsAsOneModel() {
		drive("SportBike", 200);
	}

	@Test
	void carDrivesAndTurnsAsOneModel() {
		drive("Car", 300);
	}

	@Test
	void racingCarDrivesAndTurnsAsOneModel() {
		drive("RacingCar", 300);
	}

	@Test
	void hoverBikeDrivesAndTurnsAsOneModel() {
		drive("HoverBike", 300);
	}

	@Test
	void broomFliesAndTurnsAsOneModelWithoutFuel() {
		drive("Broom", 0);
	}

	@Test
	void anEmptyTankKeepsTheBikeStillAndSaysSo() {
		run("join Alex");
		ArmorStand main = place("Alex", "Bike", 3, 0);
		refuelAndMount("Alex", main, 0);
		// Forward input on an empty tank prints the warning, and the bike stays at z 0.5, where it
		// was placed.
		assertTrue(run("input Alex 1 0", "tick 30").contains("[Alex|actionbar] §cOut of fuel!"));
		assertEquals(0.5, main.getLocation().getZ(), 0.001);
	}

	@Test
	void placingChecksTheAllowedWorldsAndTheSubtypePermission() throws Exception {
		// Moves the allowed world to "other" and gives the Standard car a permission node.
		config("allowedWorlds:\n  - world", "allowedWorlds:\n  - other",
				"cars:\n  Standard:\n", "cars:\n  Standard:\n    permission: vehicles.car.standard\n");
		run("join Alex", "join Bea");
		assertTrue(run("giveBike Alex Standard", "place Alex 3 64 0").contains("[Alex] §cYou can not use a bike in this world."));
		run("perm Alex Bikes.overrideWorld");
		assertNotNull(place("Alex", "Bike", 3, 0));
		config("allowedWorlds:\n  - other", "allowedWorlds:\n  - world");
		assertTrue(run("giveCar Bea Standard", "place Bea 3 64 5").contains("[Bea] §cYou do not have permission to use this car."));
		// The refused placement leaves no main stand at 3, 5.
		assertNull(main(3, 5));
		run("perm Bea vehicles.car.standard");
		assertNotNull(place("Bea", "Car", 3, 5));
	}

	/** Holds space on the type for 60 ticks: returns how often it took off and how high it got. */
	private double[] jumps(String type) {
		run("join Alex");
		ArmorStand main = place("Alex", type, 3, 0);
		refuelAndMount("Alex", main, 0);
		run("input Alex 0 0 true");
		int takeOffs = 0;
		double top = 0;
		boolean up = false;
		for (int t = 0; t < 60; t++) {
			run("tick");
			double y = main.getLocation().getY();
			// Counts rising edges only: a take-off is when y passes 64.001 after the previous tick
			// was at or below it.
			if (y > 64.001 && !up) {
				takeOffs++;
			}
			up = y > 64.001;
			top = Math.max(top, y);
		}
		return new double[] {takeOffs, top};
	}

	@Test
	void bikeJumpsWithSpaceOnceEvery30Ticks() {
		double[] jumps = jumps("Bike");
		assertEquals(2, jumps[0]);
		assertTrue(jumps[1] > 65, "top " + jumps[1]);
	}

	@Test
	void sportBikeJumpsWithSpaceOnceEvery30Ticks() {
		double[] jumps = jumps("SportBike");
		assertEquals(2, jumps[0]);
		assertTrue(jumps[1] > 65, "top " + jumps[1]);
	}

	@Test
	void carHonksWithSpaceOnceEvery30TicksAndDoesNotJump() {
		double[] jumps = jumps("Car");
		assertEquals(0, jumps[0]);
		String out = run("tick 30");
		Matcher honk = Pattern.compile(Pattern.quote("[Alex|sound] ENTITY_CHICKEN_HURT 8.0 0.6")).matcher(out);
		assertTrue(honk.find(), out);
		// Two finds check that the honk sounded exactly once in those 30 ticks.
		assertFalse(honk.find(), out);
	}

	@Test
	void broomClimbsWithSpaceAndSinksWithout() {
		run("join Alex");
		ArmorStand main = place("Alex", "Broom", 3, 0);
		refuelAndMount("Alex", main, 0);
		run("input Alex 0 0 true", "tick 10");
		// Climbs 3 blocks in 10 ticks, 0.3 a tick, and sinks at the same rate: 1.5 in 5 ticks,
		// then down to 64, on the ground.
		assertEquals(67, main.getLocation().getY(), 0.01);
		run("input Alex 0 0", "tick 5");
		assertEquals(65.5, main.getLocation().getY(), 0.01);
		run("tick 10");
		assertEquals(64, main.getLocation().getY(), 0.01);
		assertTrue(main.isOnGround());
	}

	@Test
	void hoverBikeRidesOverWaterWhereABikeSinks() {
		for (int z = 2; z <= 12; z++) {
			for (int x = -2; x <= 3; x += 5) {
				// Three deep water lanes under each start column, x -2 and x 3 (x steps by 5), for
				// z 2 to 12.
				run("setblock " + x + " 63 " + z + " WATER", "setblock " + x + " 62 " + z + " WATER", "setblock " + x + " 61 " + z + " WATER");
			}
		}
		run("join Alex", "join Bea");
		ArmorStand hover = place("Alex", "HoverBike", 3, 0);
		ArmorStand bike = place("Bea", "Bike", -2, 0);
		refuelAndMount("Alex", hover, 3);
		refuelAndMount("Bea", bike, 3);
		run("input Alex 0.5 0", "input Bea 0.5 0");
		double lowest = 64;
		for (int t = 0; t < 40; t++) {
			run("tick");
			lowest = Math.min(lowest, hover.getLocation().getY());
		}
		// The hover bike never dropped below 63.5 and crossed the water, while the bike sank below
		// 62.
		assertTrue(lowest > 63.5, "lowest " + lowest);
		assertTrue(hover.getLocation().getZ() > 14, "hover bike at " + hover.getLocation());
		assertTrue(bike.getLocation().getY() < 62, "bike at " + bike.getLocation());
	}
}
