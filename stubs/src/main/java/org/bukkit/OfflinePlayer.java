// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit;

/** A player who may be offline: the name is known once the player has joined (null otherwise). */
public interface OfflinePlayer {

	String getName();
}
