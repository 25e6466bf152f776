package es.zentevia.vehicles.manager;

import es.zentevia.vehicles.VehiclesMain;
import es.zentevia.vehicles.enums.VehicleType;
import es.zentevia.vehicles.interfaces.VehicleSubType;
import es.zentevia.vehicles.utils.EntityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The refuel inventory of a parked vehicle: 9 slots, slots 0-7 take items, slot 8 shows the
 * fuel as current/max. One tick after each click or drag in it, and again when it closes, every
 * fuel item in slots 0-7 is turned into fuel while the tank is not full (the last item may fill
 * it beyond what is needed; the fuel stops at the capacity). When it closes, whatever is left
 * (items that did not fit or are no fuel) goes back to the player.
 */
public class VehicleInventoryManager implements Listener {

	private static final int INFO_SLOT = 8;

	private HashMap<Inventory, FuelInventory> inventories = new HashMap<Inventory, FuelInventory>();

	public void open(Player player, ArmorStand mainStand, VehicleType type, VehicleSubType subType) {
		Inventory inv = Bukkit.createInventory(null, 9, subType.getDisplayName());
		inventories.put(inv, new FuelInventory(player, mainStand, subType));
		inv.setItem(INFO_SLOT, infoItem(EntityUtils.getCurrentFuel(mainStand, subType), subType.getFuelCapacity()));
		player.openInventory(inv);
	}

	/**
	 * Closes every refuel inventory of this stand. Items still in it go back to their players
	 * without being turned into fuel.
	 */
	public void deleteAllForArmorStand(ArmorStand stand) {
		for (Map.Entry<Inventory, FuelInventory> entry : new ArrayList<Map.Entry<Inventory, FuelInventory>>(inventories.entrySet())) {
			if (entry.getValue().stand == stand) {
				inventories.remove(entry.getKey());
				giveBack(entry.getKey(), entry.getValue().player);
				entry.getValue().player.closeInventory();
			}
		}
	}

	@EventHandler
	public void onClick(InventoryClickEvent event) {
		if (!inventories.containsKey(event.getInventory())) {
			return;
		}
		if (event.getRawSlot() == INFO_SLOT) {
			event.setCancelled(true);
			return;
		}
		refuelNextTick(event.getInventory());
	}

	@EventHandler
	public void onDrag(InventoryDragEvent event) {
		if (!inventories.containsKey(event.getInventory())) {
			return;
		}
		if (event.getRawSlots().contains(INFO_SLOT)) {
			event.setCancelled(true);
			return;
		}
		refuelNextTick(event.getInventory());
	}

	@EventHandler
	public void onClose(InventoryCloseEvent event) {
		FuelInventory fi = inventories.remove(event.getInventory());
		if (fi == null) {
			return;
		}
		refuel(event.getInventory(), fi);
		giveBack(event.getInventory(), fi.player);
	}

	private void refuelNextTick(Inventory inv) {
		Bukkit.getScheduler().scheduleSyncDelayedTask(VehiclesMain.getPlugin(), new Runnable() {
			@Override
			public void run() {
				FuelInventory fi = inventories.get(inv);
				if (fi != null) {
					refuel(inv, fi);
				}
			}
		}, 1);
	}

	private void refuel(Inventory inv, FuelInventory fi) {
		if (fi.stand.isDead()) {
			return;
		}
		// Read the field each time: a reload puts a new map there.
		HashMap<ItemStack, Integer> values = VehiclesMain.getPlugin().materialFuelValues;
		double fuel = EntityUtils.getCurrentFuel(fi.stand, fi.subType);
		int capacity = fi.subType.getFuelCapacity();
		for (int slot = 0; slot < INFO_SLOT; slot++) {
			ItemStack item = inv.getItem(slot);
			if (item == null || item.getType() == Material.AIR) {
				continue;
			}
			ItemStack one = item.clone();
			one.setAmount(1);
			Integer value = values.get(one);
			if (value == null || value <= 0) {
				continue;
			}
			int used = 0;
			while (used < item.getAmount() && fuel < capacity) {
				fuel = Math.min(capacity, fuel + value);
				used++;
			}
			if (used == item.getAmount()) {
				inv.setItem(slot, null);
			} else {
				item.setAmount(item.getAmount() - used);
				inv.setItem(slot, item);
			}
		}
		EntityUtils.setCurrentFuel(fi.stand, fuel);
		inv.setItem(INFO_SLOT, infoItem(fuel, capacity));
	}

	private void giveBack(Inventory inv, Player player) {
		for (int slot = 0; slot < INFO_SLOT; slot++) {
			ItemStack item = inv.getItem(slot);
			if (item == null || item.getType() == Material.AIR) {
				continue;
			}
			inv.setItem(slot, null);
			for (ItemStack left : player.getInventory().addItem(item).values()) {
				player.getWorld().dropItem(player.getLocation(), left);
			}
		}
	}

	private ItemStack infoItem(double fuel, int capacity) {
		ItemStack item = new ItemStack(Material.PAPER);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(VehiclesMain.getPlugin().getLang().getValue("package-fuel-prefix") + (int) fuel + "/" + capacity);
		item.setItemMeta(meta);
		return item;
	}

	private static class FuelInventory {

		private final Player player;
		private final ArmorStand stand;
		private final VehicleSubType subType;

		private FuelInventory(Player player, ArmorStand stand, VehicleSubType subType) {
			this.player = player;
			this.stand = stand;
			this.subType = subType;
		}
	}
}
