// Stand-in for the Spigot API: something that owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {

	Inventory getInventory();
}
