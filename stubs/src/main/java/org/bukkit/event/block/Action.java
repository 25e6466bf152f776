// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.event.block;

public enum Action {
	RIGHT_CLICK_BLOCK, RIGHT_CLICK_AIR
}
