// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.event;

/** Handlers are kept by the PluginManager (dispatch by parameter type); this only marks the event class. */
public class HandlerList {

	public HandlerList() {
	}
}
