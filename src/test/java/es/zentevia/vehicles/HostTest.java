package es.zentevia.vehicles;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import es.zentevia.vehicles.interfaces.Vehicle;
import host.Console;

/** Starts the console host with the plug-in of the test class path, in a fresh folder, and drives it by verbs. */
public abstract class HostTest {

	@TempDir
	protected Path dir;

	protected Console console;

	@BeforeEach
	void startHost() {
		console = new Console(dir.toFile(), getClass().getClassLoader());
	}

	@AfterEach
	void stopHost() {
		console.stop();
	}

	/** Runs the verbs in order and returns all they printed. */
	protected String run(String... lines) {
		StringBuilder out = new StringBuilder();
		for (String line : lines) {
			out.append(console.run(line));
		}
		return out.toString();
	}

	/** The id of the first entity that `entities` lists with a custom name starting with the prefix. */
	protected int entityId(String namePrefix) {
		Matcher m = Pattern.compile("#(\\d+) \\S+ name=\"" + Pattern.quote(namePrefix)).matcher(run("entities"));
		if (!m.find()) {
			throw new AssertionError("no entity named " + namePrefix + "...");
		}
		return Integer.parseInt(m.group(1));
	}

	/** The world of the players (the console host has this one only). */
	protected World world() {
		return Bukkit.getOnlinePlayers().iterator().next().getWorld();
	}

	/** The armor stand with that entity id (in the world of the players). */
	protected ArmorStand stand(int id) {
		ArmorStand stand = (ArmorStand) world().getEntityById(id);
		if (stand == null) {
			throw new AssertionError("no entity " + id);
		}
		return stand;
	}

	/** Replaces text in the plug-in's config.yml (each text must be there) and reloads it. */
	protected void config(String... fromTo) throws Exception {
		Path config = dir.resolve("plugins/Vehicles/config.yml");
		String text = Files.readString(config);
		for (int i = 0; i < fromTo.length; i += 2) {
			if (!text.contains(fromTo[i])) {
				throw new AssertionError("config.yml has no " + fromTo[i]);
			}
			text = text.replace(fromTo[i], fromTo[i + 1]);
		}
		Files.writeString(config, text);
		run("vehiclesReload");
	}

	/** The online player of that name. */
	protected static Player player(String name) {
		return Bukkit.getPlayer(name);
	}

	/** The vehicle the player rides, or null. */
	protected static Vehicle vehicle(String player) {
		return VehiclesMain.getPlugin().playerVehicles.get(player(player));
	}

	/** How many items of that material the player has. */
	protected static int count(String player, Material m) {
		int n = 0;
		for (ItemStack i : player(player).getInventory().getContents()) {
			n += i != null && i.getType() == m ? i.getAmount() : 0;
		}
		return n;
	}

	/** The player's vehicle item of the type: the chest named with its display name, or null. */
	protected static ItemStack item(String player, String type) {
		for (ItemStack i : player(player).getInventory().getContents()) {
			if (i != null && i.getType() == Material.CHEST && i.getItemMeta().getDisplayName().substring(2).replace(" ", "").equals(type)) {
				return i;
			}
		}
		return null;
	}

	/** The lore of the player's vehicle item of the type, its lines joined by " | ". */
	protected static String lore(String player, String type) {
		return String.join(" | ", item(player, type).getItemMeta().getLore());
	}

	/** Puts the last stack of that material in the player's hotbar into his hand. */
	protected void hold(String player, Material m) {
		ItemStack[] items = player(player).getInventory().getContents();
		for (int slot = 0; slot < 9; slot++) {
			if (items[slot] != null && items[slot].getType() == m) {
				run("hold " + player + " " + slot);
			}
		}
	}

	/** The type's item given from the console and placed by the player on the block x 64 z; returns the main stand. */
	protected ArmorStand place(String player, String type, int x, int z) {
		run("give" + type + " " + player + " Standard");
		return placeHeld(player, x, z);
	}

	/** Places the player's vehicle item on the block x 64 z and waits out the click block; returns the main stand. */
	protected ArmorStand placeHeld(String player, int x, int z) {
		hold(player, Material.CHEST);
		run("place " + player + " " + x + " 64 " + z, "tick 21");
		ArmorStand main = main(x, z);
		if (main == null) {
			throw new AssertionError("no vehicle at " + x + " " + z);
		}
		return main;
	}

	/** The main stand of the vehicle on the block x z, or null. */
	protected ArmorStand main(int x, int z) {
		for (Entity e : world().getEntities()) {
			String n = e.getCustomName();
			if (e instanceof ArmorStand && n != null && !n.split(";")[0].endsWith("Part")
					&& e.getLocation().getBlockX() == x && e.getLocation().getBlockZ() == z) {
				return (ArmorStand) e;
			}
		}
		return null;
	}

	/** Refuels the parked vehicle with coal (20 fuel each) by a sneaking left-click and waits out the click block. */
	protected void refuel(String player, ArmorStand main, int coal) {
		run("sneak " + player + " on", "attack " + player + " " + main.getEntityId(), "put " + player + " 0 COAL " + coal, "tick",
				"close " + player, "sneak " + player + " off", "tick 25");
	}

	/** Waits out the click block, refuels the parked vehicle with the coal (if any) and mounts it. */
	protected void refuelAndMount(String player, ArmorStand main, int coal) {
		run("tick 25");
		if (coal > 0) {
			refuel(player, main, coal);
		}
		run("use " + player + " " + main.getEntityId());
		assertNotNull(vehicle(player), player + " rides");
	}

	/** Alex's action bar with the fuel bar of `full` of its 20 icons filled. */
	protected static String bar(int full) {
		return "[Alex|actionbar] §7Fuel: §8[" + "§a|".repeat(full) + "§c|".repeat(20 - full) + "§8]";
	}

	/** Both models have the same stands, each at the same offsets (to 0.01). */
	protected static void assertSameModel(Map<Entity, double[]> expected, Map<Entity, double[]> actual) {
		assertEquals(expected.keySet(), actual.keySet());
		for (Entity e : expected.keySet()) {
			assertArrayEquals(expected.get(e), actual.get(e), 0.01, e.getCustomName());
		}
	}
}
