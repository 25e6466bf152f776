// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.event.player;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerArmorStandManipulateEvent extends PlayerInteractEntityEvent {

	private static final HandlerList handlers = new HandlerList();
	private final ItemStack playerItem;
	private final ItemStack armorStandItem;
	private final EquipmentSlot slot;

	public PlayerArmorStandManipulateEvent(Player who, ArmorStand clickedEntity, ItemStack playerItem, ItemStack armorStandItem, EquipmentSlot slot, EquipmentSlot hand) {
		super(who, clickedEntity, hand);
		this.playerItem = playerItem;
		this.armorStandItem = armorStandItem;
		this.slot = slot;
	}

	@Override
	public ArmorStand getRightClicked() {
		return (ArmorStand) clickedEntity;
	}

	public ItemStack getPlayerItem() {
		return playerItem;
	}

	public ItemStack getArmorStandItem() {
		return armorStandItem;
	}

	public EquipmentSlot getSlot() {
		return slot;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
