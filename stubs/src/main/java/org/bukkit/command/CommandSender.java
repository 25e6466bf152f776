// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.command;

/** A player or the server console. */
public interface CommandSender {

	void sendMessage(String message);

	boolean hasPermission(String name);
}
