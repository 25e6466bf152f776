package es.zentevia.vehicles.beans;

import es.zentevia.vehicles.VehiclesMain;
import es.zentevia.vehicles.utils.StorageUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Base of the vehicles with storage. The storage is read from the main stand's leggings shulker
 * box when the vehicle is built and written back there after every change, so a parked or picked
 * up vehicle keeps it. Shulker boxes are kept out unless allowShulkersInVehicleStorage is set.
 */
public class StorageVehicle {
	
	private static final int SIZE = 27;
	
	private final ArmorStand storageStand;
	private final Inventory inventory;
	private Player viewer;
	private boolean storageOpen = false;
	
	public StorageVehicle(ArmorStand mainStand) {
		this.storageStand = mainStand;
		this.inventory = Bukkit.createInventory(null, SIZE, VehiclesMain.getPlugin().getLang().getValue("vehicle-storage-title"));
		ItemStack[] stored = StorageUtils.readFromArmorStand(mainStand);
		if(stored != null) {
			ItemStack[] contents = new ItemStack[SIZE];
			for(int i = 0; i < SIZE && i < stored.length; i++) {
				contents[i] = stored[i];
			}
			inventory.setContents(contents);
		}
	}
	
	public Inventory getInventory() {
		return inventory;
	}
	
	public boolean isStorageOpen() {
		return storageOpen;
	}
	
	public void openStorage(Player p) {
		viewer = p;
		storageOpen = true;
		p.openInventory(inventory);
	}
	
	/**
	 * Ends the storage view and saves the contents onto the stand. closedByPlayer is true when the
	 * player closed the inventory; otherwise the view is closed here.
	 */
	public void closeStorage(boolean closedByPlayer) {
		if(storageOpen) {
			storageOpen = false;
			Player p = viewer;
			viewer = null;
			if(p != null) {
				if(!closedByPlayer) {
					p.closeInventory();
				}
				returnShulkers(p);
			}
		}
		save();
	}
	
	/**
	 * Drops every stored item at the location and empties the storage.
	 */
	public void dropItems(Location l) {
		for(ItemStack is : inventory.getContents()) {
			if(is != null && is.getType() != Material.AIR) {
				l.getWorld().dropItemNaturally(l, is);
			}
		}
		inventory.clear();
		save();
	}
	
	/**
	 * Adds the items and returns what did not fit (or is not allowed in).
	 */
	public List<ItemStack> addItemsToStorage(Collection<ItemStack> items) {
		List<ItemStack> leftovers = new ArrayList<ItemStack>();
		for(ItemStack is : items) {
			if(is == null || is.getType() == Material.AIR) {
				continue;
			}
			if(isShulker(is) && !VehiclesMain.getPlugin().allowShulkersInVehicleStorage) {
				leftovers.add(is);
				continue;
			}
			leftovers.addAll(inventory.addItem(is).values());
		}
		save();
		return leftovers;
	}
	
	public void removeItemsFromStorage(List<ItemStack> items) {
		inventory.removeItem(items.toArray(new ItemStack[0]));
		save();
	}
	
	/**
	 * Shulker boxes put in by the player go back to them when they are not allowed.
	 */
	private void returnShulkers(Player p) {
		if(VehiclesMain.getPlugin().allowShulkersInVehicleStorage) {
			return;
		}
		ItemStack[] contents = inventory.getContents();
		boolean changed = false;
		for(int i = 0; i < contents.length; i++) {
			if(isShulker(contents[i])) {
				for(ItemStack left : p.getInventory().addItem(contents[i]).values()) {
					p.getWorld().dropItemNaturally(p.getLocation(), left);
				}
				contents[i] = null;
				changed = true;
			}
		}
		if(changed) {
			inventory.setContents(contents);
		}
	}
	
	private boolean isShulker(ItemStack is) {
		return is != null && is.getType().name().endsWith("SHULKER_BOX");
	}
	
	private void save() {
		StorageUtils.saveIntoArmorStand(storageStand, inventory.getContents());
	}
}
