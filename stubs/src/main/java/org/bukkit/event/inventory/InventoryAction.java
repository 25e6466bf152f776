// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.event.inventory;

public enum InventoryAction {
	NOTHING, PICKUP_ALL, PLACE_ALL, PLACE_SOME, SWAP_WITH_CURSOR, MOVE_TO_OTHER_INVENTORY
}
