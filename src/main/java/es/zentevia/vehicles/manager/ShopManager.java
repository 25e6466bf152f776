/*
 * Builds one shop inventory for each type that shop.yml enables, from the subtypes already loaded
 * into the plugin's vehicleSubTypesMap, and records the enabled flag and the inventory in the
 * plugin's maps. Each inventory is paired with a slot array of entries, so a click is resolved by
 * slot index alone. A purchase checks the price, takes it, then hands out the vehicle item through
 * the type's VehicleManager.
 */
package es.zentevia.vehicles.manager;

import es.zentevia.vehicles.VehiclesMain;
import es.zentevia.vehicles.enums.VehicleType;
import es.zentevia.vehicles.interfaces.VehicleSubType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The vehicle shops, read from shop.yml in the data folder:
 * <pre>
 * Bike:              # VehicleType.getConfigName()
 *   enabled: true
 *   prices:
 *     BMX:           # a subtype name of config.yml; a subtype without a price is not sold
 *       material: EMERALD
 *       amount: 5    # taken from the buyer's inventory (at least 1)
 * </pre>
 * One inventory per enabled type lists the priced subtypes that loaded. Every click while a shop
 * is open is cancelled; a click on an entry buys it.
 */
public class ShopManager implements Listener {

	/**
	 * Keyed by the inventory object a player has open; the array index is the slot number, null
	 * where nothing is sold.
	 */
	private HashMap<Inventory, ShopEntry[]> shops = new HashMap<Inventory, ShopEntry[]>();

	public void loadConfig() {
		VehiclesMain plugin = VehiclesMain.getPlugin();
		File file = new File(plugin.getDataFolder(), "shop.yml");
		if (!file.exists()) {
			plugin.saveResource("shop.yml", false);
		}
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
		shops.clear();
		for (VehicleType type : VehicleType.values()) {
			String section = type.getConfigName();
			// A missing key reads as false, so a type absent from shop.yml is disabled and gets no
			// inventory.
			boolean enabled = config.getBoolean(section + ".enabled");
			plugin.shopEnabledMap.put(type, enabled);
			if (!enabled) {
				continue;
			}
			List<ShopEntry> entries = new ArrayList<ShopEntry>();
			// A type with no loaded subtypes still gets an empty nine-slot shop.
			List<VehicleSubType> subTypes = plugin.vehicleSubTypesMap.get(type);
			if (subTypes != null) {
				for (VehicleSubType subType : subTypes) {
					String path = section + ".prices." + subType.getName();
					if (!config.contains(path + ".material")) {
						continue;
					}
					Material material = Material.getMaterial(config.getString(path + ".material"));
					if (material == null) {
						System.out.println("Vehicles >> Invalid shop material in shop.yml at " + path);
						continue;
					}
					// A missing, zero or negative amount becomes 1.
					entries.add(new ShopEntry(type, subType, material, Math.max(1, config.getInt(path + ".amount"))));
				}
			}
			// Rounds up to whole rows of nine, between 9 and 54: 10 entries give (10+8)/9*9 = 18
			// slots, none give 9, and 60 give 54, so entries past the 54th get no slot.
			int size = Math.min(54, Math.max(9, (entries.size() + 8) / 9 * 9));
			Inventory inv = Bukkit.createInventory(null, size, plugin.getLang().getValue("shop-title").replace("%type%", section));
			ShopEntry[] slots = new ShopEntry[size];
			for (int i = 0; i < entries.size() && i < size; i++) {
				slots[i] = entries.get(i);
				inv.setItem(i, shopItem(entries.get(i)));
			}
			shops.put(inv, slots);
			plugin.shopInventoryMap.put(type, inv);
		}
	}

	/**
	 * Closes the shops for whoever has one open, so that no stale shop stays open unguarded.
	 */
	public void clearConfig() {
		for (Inventory inv : shops.keySet()) {
			for (HumanEntity viewer : new ArrayList<HumanEntity>(inv.getViewers())) {
				viewer.closeInventory();
			}
		}
		shops.clear();
	}

	@EventHandler
	public void onClick(InventoryClickEvent event) {
		// getInventory is the top inventory of the view, so clicks in the player's own inventory
		// below an open shop are cancelled too.
		ShopEntry[] slots = shops.get(event.getInventory());
		if (slots == null) {
			return;
		}
		event.setCancelled(true);
		int slot = event.getRawSlot();
		// Raw slots at or past the shop's size belong to the player's inventory, so only shop
		// slots holding an entry go on.
		if (slot < 0 || slot >= slots.length || slots[slot] == null || !(event.getWhoClicked() instanceof Player)) {
			return;
		}
		ShopEntry entry = slots[slot];
		Player player = (Player) event.getWhoClicked();
		// Checked before anything is taken, so a buyer short of the price loses nothing.
		if (!player.getInventory().containsAtLeast(new ItemStack(entry.material), entry.amount)) {
			player.sendMessage(message("shop-notEnough", entry));
			return;
		}
		player.getInventory().removeItem(new ItemStack(entry.material, entry.amount));
		// giveItem drops the vehicle at the player's feet when their inventory is full.
		entry.type.getVehicleManager().giveItem(player, entry.subType.getName());
		player.sendMessage(message("shop-bought", entry));
	}

	@EventHandler
	public void onDrag(InventoryDragEvent event) {
		if (shops.containsKey(event.getInventory())) {
			event.setCancelled(true);
		}
	}

	private ItemStack shopItem(ShopEntry entry) {
		ItemStack item = new ItemStack(Material.CHEST);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(entry.subType.getDisplayName());
		List<String> lore = new ArrayList<String>();
		lore.add(message("shop-price", entry));
		meta.setLore(lore);
		item.setItemMeta(meta);
		return item;
	}

	/**
	 * Fills %type% with the display name, %amount% with the price count and %material% with the
	 * material name lowercased with underscores as spaces: GOLD_INGOT becomes gold ingot.
	 */
	private String message(String key, ShopEntry entry) {
		return VehiclesMain.getPlugin().getLang().getValue(key).replace("%type%", entry.subType.getDisplayName())
				.replace("%amount%", entry.amount + "").replace("%material%", entry.material.name().toLowerCase().replace('_', ' '));
	}

	private static class ShopEntry {

		private final VehicleType type;
		private final VehicleSubType subType;
		private final Material material;
		private final int amount;

		private ShopEntry(VehicleType type, VehicleSubType subType, Material material, int amount) {
			this.type = type;
			this.subType = subType;
			this.material = material;
			this.amount = amount;
		}
	}
}
