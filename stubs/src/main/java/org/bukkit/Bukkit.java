// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

/** Static access to the running Server. */
public final class Bukkit {

	private Bukkit() {
	}

	public static Server getServer() {
		return Server.getInstance();
	}

	public static PluginManager getPluginManager() {
		return getServer().getPluginManager();
	}

	public static BukkitScheduler getScheduler() {
		return getServer().getScheduler();
	}

	public static Collection<? extends Player> getOnlinePlayers() {
		return getServer().getOnlinePlayers();
	}

	public static Player getPlayer(String name) {
		return getServer().getPlayer(name);
	}

	public static Inventory createInventory(InventoryHolder owner, int size, String title) {
		return getServer().createInventory(owner, size, title);
	}

	public static PlayerProfile createPlayerProfile(UUID uniqueId, String name) {
		return getServer().createPlayerProfile(uniqueId, name);
	}
}
