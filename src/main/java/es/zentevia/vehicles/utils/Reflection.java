package es.zentevia.vehicles.utils;

import es.zentevia.vehicles.listeners.EventListener;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;

/**
 * Checks that the server's internals, which EntityUtils reaches by reflection, are there: an
 * entity class with getHandle. When they are not, ops are told on join.
 */
public class Reflection {
	
	public static void checkServerInternals(Plugin plugin) {
		String serverPackage = Bukkit.getServer().getClass().getPackage().getName();
		String[] entityClasses = {serverPackage + ".entity.CraftEntity", "org.bukkit.entity.Entity"};
		for(String name : entityClasses) {
			try {
				Class.forName(name).getMethod("getHandle");
				return;
			} catch(Exception e) {
				// Not this one: try the next.
			}
		}
		EventListener.joinMessage = ChatColor.RED + plugin.getName() + " >> The server internals could not be reached on this server version, so vehicles may not work.";
	}
}
