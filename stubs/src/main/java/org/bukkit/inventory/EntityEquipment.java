// Stand-in for the Spigot API: the equipment of a living entity (getters return copies; AIR when empty).
package org.bukkit.inventory;

import org.bukkit.entity.LivingEntity;

/**
 * Bukkit declares EntityEquipment as an interface; this stub is a class.
 */
public class EntityEquipment {

	private final LivingEntity owner;

	public EntityEquipment(LivingEntity owner) {
		this.owner = owner;
	}

	public ItemStack getItem(EquipmentSlot slot) {
		return owner.getSlot(slot).clone();
	}

	public void setItem(EquipmentSlot slot, ItemStack item) {
		owner.setSlot(slot, item);
	}

	public ItemStack getHelmet() {
		return getItem(EquipmentSlot.HEAD);
	}

	public void setHelmet(ItemStack item) {
		setItem(EquipmentSlot.HEAD, item);
	}

	public ItemStack getLeggings() {
		return getItem(EquipmentSlot.LEGS);
	}

	public void setLeggings(ItemStack item) {
		setItem(EquipmentSlot.LEGS, item);
	}

	public ItemStack getItemInMainHand() {
		return getItem(EquipmentSlot.HAND);
	}

	public void setItemInMainHand(ItemStack item) {
		setItem(EquipmentSlot.HAND, item);
	}
}
