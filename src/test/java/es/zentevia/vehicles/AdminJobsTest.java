/*
 * Drives the plugin through the HostTest console: each test passes command strings to run, then
 * checks the printed lines, player inventories, the plugin's maps or files under the data folder.
 * The tests cover first start without data files, start when the Spigot class is missing, the op
 * join notice, the list, get and give commands, the shop and its file, vehicleClear, repairVehicle
 * and vehiclesReload. Tests that edit config.yml, lang.yml or shop.yml apply the change with
 * vehiclesReload, and the shop needs a tick after start or reload before it opens.
 */
package es.zentevia.vehicles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

import es.zentevia.vehicles.enums.VehicleType;
import es.zentevia.vehicles.listeners.EventListener;
import host.Console;

/** The server and admin jobs, typed on the console or by players. */
class AdminJobsTest extends HostTest {

	/**
	 * The plugin's data folder under the test directory, where config.yml, lang.yml and shop.yml
	 * are written and edited.
	 */
	private Path data() {
		return dir.resolve("plugins/Vehicles");
	}

	/**
	 * Removes the three files so the next start has to write them again; deleteIfExists avoids
	 * failing when a file is already missing.
	 */
	private void deleteData() throws Exception {
		for (String name : new String[] {"config.yml", "lang.yml", "shop.yml"}) {
			Files.deleteIfExists(data().resolve(name));
		}
	}

	@Test
	void startWritesFilesLoadsEverySubtypeAndTheShopOneTickLater() throws Exception {
		// Stops the console the harness started, so the plugin can be enabled afresh with no data
		// files.
		console.stop();
		deleteData();
		// System.out is swapped to capture the enable log of the first start, and restored in
		// finally even if that start throws.
		PrintStream old = System.out;
		ByteArrayOutputStream start = new ByteArrayOutputStream();
		System.setOut(new PrintStream(start, true));
		try {
			console = new Console(dir.toFile(), getClass().getClassLoader());
			console.stop();
		} finally {
			System.setOut(old);
		}
		// A second start reads the files the first one wrote, and this console stays up for the
		// rest of the test.
		console = new Console(dir.toFile(), getClass().getClassLoader());
		assertTrue(start.toString().contains("Enabling Vehicles"));
		assertFalse(start.toString().contains("An error ocurred while loading"), start.toString());
		assertTrue(Files.exists(data().resolve("config.yml")));
		assertTrue(Files.exists(data().resolve("lang.yml")));
		for (VehicleType vt : VehicleType.values()) {
			// The default configuration has exactly one subtype per vehicle type.
			assertEquals(1, VehiclesMain.getPlugin().vehicleSubTypesMap.get(vt).size(), vt.name());
		}
		run("join Alex op");
		// Right after start the shop reports itself disabled; after one tick it opens its
		// inventory.
		assertTrue(run("as Alex carShop").contains("The car shop is disabled."));
		run("tick");
		assertTrue(run("as Alex carShop", "inv Alex").contains("open: \"§8Car Shop\""));
	}

	@Test
	void withoutSpigotOnlyTheOpNoticeIsRegistered() throws Exception {
		console.stop();
		// The location the plugin classes were loaded from, reused by a loader of its own.
		URL classes = VehiclesMain.class.getProtectionDomain().getCodeSource().getLocation();
		// Refuses org.spigotmc.SpigotConfig, defines the plugin's own classes itself instead of
		// asking the parent, so they link against the missing class, and delegates every other
		// name to the parent.
		ClassLoader noSpigot = new URLClassLoader(new URL[] {classes}, getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (name.equals("org.spigotmc.SpigotConfig")) {
					throw new ClassNotFoundException(name);
				}
				if (!name.startsWith("es.zentevia.")) {
					return super.loadClass(name, resolve);
				}
				// Checks for an already loaded class under the loading lock, because defining the
				// same name twice in one loader throws LinkageError.
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					return c != null ? c : findClass(name);
				}
			}
		};
		// A separate directory, so the check that no config.yml was written is not affected by the
		// main test's files.
		File other = dir.resolve("nospigot").toFile();
		console = new Console(other, noSpigot);
		assertTrue(run("join Alex op").contains("[Alex] §cVehicles >> Spigot not found."));
		assertFalse(run("join Bob").contains("Spigot not found"));
		assertFalse(new File(other, "plugins/Vehicles/config.yml").exists());
	}

	@Test
	void opsGetTheJoinNoticeOnlyWhenItIsSet() {
		// With the default empty joinMessage, an op who joins gets no line at all.
		assertFalse(run("join Alex op").contains("[Alex]"));
		EventListener.joinMessage = "notice";
		try {
			assertTrue(run("join Bea op").contains("[Bea] notice"));
			assertFalse(run("join Cid").contains("[Cid] notice"));
		} finally {
			// joinMessage is static, so it is reset even on failure to keep other tests free of
			// the notice.
			EventListener.joinMessage = "";
		}
	}

	@Test
	void everyTypeListsItsSubtypes() {
		for (VehicleType vt : VehicleType.values()) {
			// The command is the config name with its first letter lowercased, for example
			// "HoverBike" gives "hoverBikeList".
			String lc = vt.getConfigName().substring(0, 1).toLowerCase() + vt.getConfigName().substring(1);
			String out = run(lc + "List");
			assertTrue(out.contains("§aStandard"), lc + "List: " + out);
		}
	}

	@Test
	void getGivesThePlayerTheVehicleItem() {
		run("join Alex op");
		assertTrue(run("as Alex getCar Standard").contains("[Alex] §aYou got a §9Car§a."));
		// A new item carries full health and empty fuel: 40/40 and 0/300 for the Standard car.
		assertTrue(run("inv Alex").contains("CHEST x1 \"§9Car\" lore=[§7Health: §f40/40 | §7Fuel: §f0/300]"));
		assertTrue(run("as Alex getCar").contains("Usage: /getCar <type>"));
		assertTrue(run("as Alex getCar Nope").contains("That car type does not exist."));
		assertTrue(run("getCar Standard").contains("[CONSOLE] §cOnly players can use this command."));
	}

	@Test
	void giveGivesTheNamedPlayerTheVehicleItem() {
		run("join Alex op", "join Bob");
		assertTrue(run("giveTank Bob Standard").contains("[CONSOLE] §aGave a tank to Bob."));
		assertTrue(run("as Alex giveBike Bob Standard").contains("Gave a bike to Bob."));
		String inv = run("inv Bob");
		assertTrue(inv.contains("Tank") && inv.contains("Bike"), inv);
		assertTrue(run("giveTank Nobody Standard").contains("Player not found."));
		assertTrue(run("giveTank Bob Nope").contains("That tank type does not exist."));
	}

	@Test
	void shopOpensAndSellsUnderTheShopFileTerms() {
		run("join Alex op", "join Bob", "tick");
		run("as Alex carShop");
		// The shop file prices the first slot at 10 emerald; with 12 given, the purchase leaves 2,
		// as checked below.
		assertTrue(run("click Alex 0").contains("You need 10 emerald to buy"));
		run("give Alex EMERALD 12");
		assertTrue(run("click Alex 0").contains("You bought §9Car"));
		String inv = run("inv Alex");
		assertTrue(inv.contains("EMERALD x2") && inv.contains("\"§9Car\" lore=[§7Health"), inv);
		// Opening another player's shop needs Cars.openShopOthers, granted only after this
		// refusal.
		assertTrue(run("as Bob carShop Alex").contains("permission"));
		run("perm Bob Cars.openShopOthers");
		run("as Bob carShop Alex");
		assertTrue(run("inv Alex").contains("open: \"§8Car Shop\""));
	}

	@Test
	void shopDisabledInTheShopFileSaysSo() throws Exception {
		run("tick");
		Path shop = data().resolve("shop.yml");
		// Only the first "Bike:" section's enabled flag flips; the reload and a tick are needed
		// before the shop reads the file again.
		Files.writeString(shop, Files.readString(shop).replaceFirst("Bike:\n  enabled: true", "Bike:\n  enabled: false"));
		run("vehiclesReload", "tick", "join Alex op");
		assertTrue(run("as Alex bikeShop").contains("The bike shop is disabled."));
	}

	@Test
	void vehicleClearRemovesOwnVehiclesOrAllWithTrue() {
		run("join Alex op", "join Bob", "giveCar Bob Standard", "place Bob 10 64 0", "as Alex getBike Standard",
				"place Alex 3 64 0");
		// "abc" is not a number, so only the usage line is printed.
		assertTrue(run("as Bob vehicleClear abc").contains("Usage: /vehicleClear <radius> [true]"));
		run("tp Bob 3 64 4");
		// From 3 64 4, Alex's bike is within 5 but is not Bob's, and Bob's car at about 8 blocks
		// (dx 7, dz 4) is out of range, so nothing is removed.
		assertTrue(run("as Bob vehicleClear 5").contains("Removed 0 vehicles."));
		run("tp Bob 10 64 4");
		assertTrue(run("as Bob vehicleClear 5").contains("Removed 1 vehicles."));
		run("giveCar Bob Standard", "place Bob 10 64 0");
		// With true, the owner no longer matters: the bike and Bob's new car, both within 20, are
		// removed.
		assertTrue(run("as Alex vehicleClear 20 true").contains("Removed 2 vehicles."));
		assertFalse(run("entities").contains("ARMOR_STAND"));
	}

	@Test
	void repairVehicleHealsTheRidersVehicle() {
		run("join Alex op", "as Alex getCar Standard", "place Alex 3 64 0", "tick 25");
		assertTrue(run("as Alex repairVehicle").contains("You must be riding a vehicle."));
		int car = entityId("Car;");
		// Damage of 15 on the 40-health Standard car leaves 25, and repair brings it back to 40.
		run("use Alex " + car, "tick 10", "damage " + car + " 15");
		var vehicle = vehicle("Alex");
		assertEquals(25, vehicle.getMainStand().getHealth(), 0.01);
		assertTrue(run("as Alex repairVehicle").contains("Your vehicle has been repaired."));
		assertEquals(40, vehicle.getMainStand().getHealth(), 0.01);
	}

	@Test
	void reloadDismountsEveryRiderAndReadsTheFilesAgain() throws Exception {
		run("join Alex op", "join Bob", "as Alex getBike Standard", "place Alex 3 64 0", "giveCar Bob Standard",
				"place Bob 10 64 0", "tick 25");
		run("use Alex " + entityId("Bike;"));
		run("use Bob " + entityId("Car;"), "tick");
		// Both riders are tracked in playerVehicles before the reload.
		assertEquals(2, VehiclesMain.getPlugin().playerVehicles.size());
		Path config = data().resolve("config.yml");
		// a fuel entry without its material is skipped, and the rest is read
		Files.writeString(config, Files.readString(config).replaceFirst("(?m)^bikes:\n  Standard:", "bikes:\n  Fast:")
				.replace("fuelMaterialValues:\n", "fuelMaterialValues:\n  wood:\n    fuel-amount: 5\n"));
		Path lang = data().resolve("lang.yml");
		// The first reload still prints the old message; the edited text shows up only on the
		// reload after it.
		Files.writeString(lang, Files.readString(lang).replace("&aVehicles configuration reloaded.", "&aReloaded!"));
		String out = run("vehiclesReload");
		assertTrue(out.contains("[CONSOLE] §aVehicles configuration reloaded."), out);
		assertFalse(out.contains("Exception"), out);
		// Reload dismounts every rider and empties playerVehicles.
		assertTrue(VehiclesMain.getPlugin().playerVehicles.isEmpty());
		assertNull(Bukkit.getPlayer("Alex").getVehicle());
		assertNull(Bukkit.getPlayer("Bob").getVehicle());
		assertTrue(run("bikeList").contains("§aFast"));
		assertTrue(run("vehiclesReload").contains("Reloaded!"));
	}
}
