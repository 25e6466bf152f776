// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.event.inventory;

public enum InventoryType {
	;

	public enum SlotType {
		CONTAINER, QUICKBAR
	}
}
