// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

/** The running server: worlds, online players, plug-in manager and scheduler. The console host creates it. */
public class Server {

	private static Server instance;

	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final List<World> worlds = new ArrayList<World>();
	private final List<Player> players = new ArrayList<Player>();
	private final Map<UUID, String> knownNames = new HashMap<UUID, String>();
	private final ConsoleCommandSender console;
	private long currentTick;

	/** Host-only: the new server becomes the one that Bukkit answers. */
	public Server(ConsoleCommandSender console) {
		this.console = console;
		instance = this;
	}

	public static Server getInstance() {
		return instance;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public Collection<? extends Player> getOnlinePlayers() {
		return Collections.unmodifiableList(players);
	}

	/** The online player with this exact name (any case), else the one whose name starts with it most closely. */
	public Player getPlayer(String name) {
		Player found = null;
		int delta = Integer.MAX_VALUE;
		String lower = name.toLowerCase();
		for (Player p : players) {
			if (p.getName().equalsIgnoreCase(name)) {
				return p;
			}
			if (p.getName().toLowerCase().startsWith(lower) && p.getName().length() - name.length() < delta) {
				found = p;
				delta = p.getName().length() - name.length();
			}
		}
		return found;
	}

	/** The online player, else a record that knows the name of anyone who has joined before (null otherwise). */
	public OfflinePlayer getOfflinePlayer(UUID id) {
		for (Player p : players) {
			if (p.getUniqueId().equals(id)) {
				return p;
			}
		}
		String name = knownNames.get(id);
		return () -> name;
	}

	/** A chest-like inventory of size slots (a multiple of 9) with a title. */
	public Inventory createInventory(InventoryHolder owner, int size, String title) {
		if (size < 9 || size > 54 || size % 9 != 0) {
			throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got " + size + ")");
		}
		return new Inventory(owner, size, title);
	}

	public PlayerProfile createPlayerProfile(UUID uniqueId, String name) {
		if (uniqueId == null && (name == null || name.isBlank())) {
			throw new IllegalArgumentException("Name and unique id cannot both be empty");
		}
		return new PlayerProfile(uniqueId, name);
	}

	/** Host-only. */
	public void addWorld(World world) {
		worlds.add(world);
	}

	/** Host-only: the player is online from now on. */
	public void addPlayer(Player player) {
		players.add(player);
		knownNames.put(player.getUniqueId(), player.getName());
	}

	/** Host-only: the player is offline from now on. */
	public void removePlayer(Player player) {
		players.remove(player);
	}

	/** Host-only: the tick number, 0 before the first tick. */
	public long getCurrentTick() {
		return currentTick;
	}

	/** Host-only: one server tick: the scheduler's due tasks, then each world's physics. */
	public void tick() {
		currentTick++;
		scheduler.heartbeat(currentTick);
		for (World w : new ArrayList<World>(worlds)) {
			w.tick();
		}
	}
}
