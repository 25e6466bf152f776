// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.event;

/** Handlers run in this order. */
public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
