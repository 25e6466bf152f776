package es.zentevia.vehicles.utils;

import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.ShulkerBox;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;

/**
 * A vehicle's storage lives in its main stand's leggings as a SHULKER_BOX item. On the vehicle
 * item (a CHEST) it travels in the item's block state: the chest's inventory.
 */
public class StorageUtils {
	
	/**
	 * Puts the contents stored on the vehicle item into the stand's leggings shulker box. An item
	 * without stored contents gives an empty box.
	 */
	public static void loadInventoryIntoArmorStand(ArmorStand stand, ItemStack vehicleItem) {
		ItemStack[] contents = new ItemStack[0];
		if(vehicleItem != null && vehicleItem.getItemMeta() instanceof BlockStateMeta) {
			BlockState state = ((BlockStateMeta) vehicleItem.getItemMeta()).getBlockState();
			if(state instanceof Chest) {
				contents = ((Chest) state).getInventory().getContents();
			}
		}
		saveIntoArmorStand(stand, contents);
	}
	
	/**
	 * Replaces the stand's leggings with a shulker box holding these contents (as many as fit).
	 */
	public static void saveIntoArmorStand(ArmorStand stand, ItemStack[] contents) {
		ItemStack box = new ItemStack(Material.SHULKER_BOX, 1);
		BlockStateMeta meta = (BlockStateMeta) box.getItemMeta();
		ShulkerBox shulker = (ShulkerBox) meta.getBlockState();
		Inventory inv = shulker.getInventory();
		ItemStack[] fitted = new ItemStack[inv.getSize()];
		for(int i = 0; i < fitted.length && i < contents.length; i++) {
			fitted[i] = contents[i];
		}
		inv.setContents(fitted);
		meta.setBlockState(shulker);
		box.setItemMeta(meta);
		stand.getEquipment().setLeggings(box);
	}
	
	/**
	 * The contents of the stand's leggings shulker box, or null when it holds none.
	 */
	public static ItemStack[] readFromArmorStand(ArmorStand stand) {
		ItemStack box = stand.getEquipment().getLeggings();
		if(box == null || box.getType() != Material.SHULKER_BOX || !(box.getItemMeta() instanceof BlockStateMeta)) {
			return null;
		}
		BlockState state = ((BlockStateMeta) box.getItemMeta()).getBlockState();
		if(!(state instanceof ShulkerBox)) {
			return null;
		}
		return ((ShulkerBox) state).getInventory().getContents();
	}
}
