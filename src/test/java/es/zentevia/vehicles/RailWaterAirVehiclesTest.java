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
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import es.zentevia.vehicles.interfaces.Vehicle;

/** Train, raft, submarine, plane, helicopter and parachute, driven from the console. */
class RailWaterAirVehiclesTest extends HostTest {

	private static Player player(String name) {
		return Bukkit.getPlayer(name);
	}

	private static Vehicle ridden(String name) {
		return VehiclesMain.getPlugin().playerVehicles.get(player(name));
	}

	private static Entity entity(int id) {
		return player("Alex").getWorld().getEntities().stream().filter(e -> e.getEntityId() == id).findFirst().orElse(null);
	}

	/** setblock over a box. */
	private void fill(int x0, int x1, int y0, int y1, int z0, int z1, String block) {
		for (int x = x0; x <= x1; x++) {
			for (int y = y0; y <= y1; y++) {
				for (int z = z0; z <= z1; z++) {
					run("setblock " + x + " " + y + " " + z + " " + block);
				}
			}
		}
	}

	/** Refuels the parked vehicle with coal (20 fuel each), waits out the click block and mounts it. */
	private String board(String p, int main, int coal) {
		if (coal > 0) {
			run("tick 25", "sneak " + p + " on", "attack " + p + " " + main, "put " + p + " 0 COAL " + coal, "tick", "close " + p,
					"sneak " + p + " off");
		}
		return run("tick 25", "use " + p + " " + main);
	}

	/** Distance of every other stand of the model to the main stand. */
	private static List<Double> shape(ArmorStand main) {
		List<Double> d = new ArrayList<>();
		for (Entity e : main.getNearbyEntities(8, 8, 8)) {
			if (e instanceof ArmorStand && e.getCustomName() != null && e.getCustomName().contains(main.getUniqueId().toString())) {
				d.add(Math.round(e.getLocation().distance(main.getLocation()) * 1000) / 1000.0);
			}
		}
		d.sort(null);
		return d;
	}

	private static int count(String text, String part) {
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	// ---- train

	/** A rectangle of rails, x 3..9 and z 0..6, with a curve in each corner. */
	private void railLoop() {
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
		assertTrue(run("place Alex 3 64 0").contains("[Alex] §cA train can only be placed on rails."));
		run("setblock 3 64 0 RAIL shape=north_south", "place Alex 3 65 0");
		ArmorStand main = (ArmorStand) entity(entityId("Train;"));
		assertEquals(new Location(main.getWorld(), 3.5, 64, 0.5), main.getLocation());
		assertEquals(60, main.getHealth());
		assertFalse(run("inv Alex").contains("CHEST"));
	}

	@Test
	void trainFollowsTheRailsRoundEveryCurveWithItsModel() {
		railLoop();
		run("join Alex op", "as Alex getTrain Standard", "place Alex 3 65 2");
		int id = entityId("Train;");
		ArmorStand main = (ArmorStand) entity(id);
		List<Double> parked = shape(main);
		board("Alex", id, 5);
		run("input Alex 1 0");
		List<Float> yaws = new ArrayList<>();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < 60; i++) {
			out.append(run("tick"));
			Location l = main.getLocation();
			assertTrue(Math.abs(l.getX() - 3.5) < 0.6 || Math.abs(l.getX() - 9.5) < 0.6 || Math.abs(l.getZ() - 0.5) < 0.6
					|| Math.abs(l.getZ() - 6.5) < 0.6, "off the track at " + l);
			if (yaws.isEmpty() || yaws.get(yaws.size() - 1) != l.getYaw()) {
				yaws.add(l.getYaw());
			}
		}
		assertEquals(List.of(0f, 270f, 180f, 90f, 0f), yaws.subList(0, 5));
		assertTrue(out.toString().contains("[Alex|actionbar] §7Fuel: §8[§a|§a|§a|§a|§c|"), out.toString());
		assertTrue(ridden("Alex").getFuel() < 100);
		assertTrue(player("Alex").getLocation().distance(main.getLocation()) < 2);
		run("sneak Alex on", "tick");
		assertEquals(parked, shape(main));
	}

	@Test
	void trainReversesAndClimbsSlopesAtCoordinateZeroTooWithoutBeingThrown() {
		run("join Alex op");
		// West up an ascending-west rail at x = 0, then north up an ascending-north rail at z = 0.
		String[][] tracks = {{"%d 64 10", "east_west", "ascending_west", "3 65 10", "90"}, {"10 64 %d", "north_south", "ascending_north", "10 65 3", "180"}};
		for (String[] t : tracks) {
			for (int i = 1; i <= 4; i++) {
				run("setblock " + String.format(t[0], i) + " RAIL shape=" + t[1]);
			}
			run("setblock " + String.format(t[0], 0) + " RAIL shape=" + t[2]);
			for (int i = -1; i >= -8; i--) {
				run("setblock " + String.format(t[0], i) + " STONE", "setblock " + String.format(t[0], i).replace(" 64 ", " 65 ") + " RAIL shape=" + t[1]);
			}
			run("as Alex getTrain Standard", "tp Alex " + t[3], "place Alex " + t[3]);
			board("Alex", entityId("Train;"), 5);
			ArmorStand main = ridden("Alex").getMainStand();
			run("input Alex -1 0", "tick 2");
			assertEquals(Float.parseFloat(t[4]), main.getLocation().getYaw());
			run("input Alex 1 0");
			double top = 0;
			for (int i = 0; i < 30; i++) {
				run("tick");
				top = Math.max(top, main.getLocation().getY());
			}
			Location l = main.getLocation();
			assertTrue(top < 65.5 && l.getY() == 65 && l.getX() + l.getZ() < 5, "top " + top + ", now at " + l);
			run("sneak Alex on", "tick", "sneak Alex off", "as Alex vehicleClear 50");
		}
	}
}
