// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.event.player;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerArmorStandManipulateEvent extends PlayerInteractEntityEvent {

	private static final HandlerList handlers = new HandlerList();

	public PlayerArmorStandManipulateEvent(Player who, ArmorStand clickedEntity, ItemStack playerItem, ItemStack armorStandItem, EquipmentSlot slot, EquipmentSlot hand) {
		super(who, clickedEntity, hand);
	}

	@Override
	public ArmorStand getRightClicked() {
		return (ArmorStand) clickedEntity;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
