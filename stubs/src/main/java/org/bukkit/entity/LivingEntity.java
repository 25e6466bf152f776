// Stand-in for the Spigot API and its server: an entity with health, equipment and potion effects.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public abstract class LivingEntity extends Entity {

	protected double health = 20;
	protected double maxHealth = 20;
	protected int remainingAir = 300;
	private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
	private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
	private EntityEquipment equipmentView;

	protected LivingEntity(Location at, double width, double height, java.util.UUID uuid) {
		super(at, width, height, uuid);
	}

	@Override
	public boolean isDead() {
		return removed || health <= 0;
	}

	public double getHealth() {
		return health;
	}

	/** 0 to the maximum; 0 kills. */
	public void setHealth(double health) {
		if (health < 0 || health > maxHealth) {
			throw new IllegalArgumentException("Health must be between 0 and " + maxHealth + ", but was " + health);
		}
		this.health = health;
		if (health <= 0) die();
	}

	@Deprecated
	public double getMaxHealth() {
		return maxHealth;
	}

	/** Sets the maximum health; the current health is clamped to it. */
	@Deprecated
	public void setMaxHealth(double max) {
		if (max <= 0) throw new IllegalArgumentException("Max health amount (" + max + ") must be greater than 0");
		maxHealth = max;
		if (health > max) health = max;
	}

	public double getEyeHeight() {
		return height * 0.85;
	}

	public Location getEyeLocation() {
		Location l = getLocation();
		l.setY(l.getY() + getEyeHeight());
		return l;
	}

	/** Generic damage (cause CUSTOM) through EntityDamageEvent. */
	public void damage(double amount) {
		damage(amount, null, DamageCause.CUSTOM);
	}

	/** Damage by a living source is an attack (EntityDamageByEntityEvent, ENTITY_ATTACK); any other is generic (CUSTOM). */
	public void damage(double amount, Entity source) {
		if (source instanceof LivingEntity) damage(amount, source, DamageCause.ENTITY_ATTACK);
		else damage(amount, null, DamageCause.CUSTOM);
	}

	@Override
	protected void applyDamage(double amount) {
		if (isDead()) return;
		health = Math.max(0, health - amount);
		if (health <= 0) die();
	}

	/** Health reached 0: a plain living entity is removed. */
	protected void die() {
		remove();
	}

	// ---- equipment

	public EntityEquipment getEquipment() {
		if (equipmentView == null) equipmentView = new EntityEquipment(this);
		return equipmentView;
	}

	/** Host use: the item in a slot (AIR when empty; the stored stack, not a copy). */
	public ItemStack getSlot(EquipmentSlot slot) {
		ItemStack i = equipment.get(slot);
		return i == null ? new ItemStack(Material.AIR) : i;
	}

	/** Host use: put an item (a copy) into a slot. */
	public void setSlot(EquipmentSlot slot, ItemStack item) {
		if (item == null || item.getType() == Material.AIR) equipment.remove(slot);
		else equipment.put(slot, item.clone());
	}

	// ---- effects and air

	public boolean addPotionEffect(PotionEffect effect) {
		effects.put(effect.getType(), effect);
		return true;
	}

	public void removePotionEffect(PotionEffectType type) {
		effects.remove(type);
	}

	public void setRemainingAir(int air) {
		remainingAir = Math.min(air, getMaximumAir());
	}

	public int getMaximumAir() {
		return 300;
	}

	/** The game takes riders off when their eyes are under water (EntityDismountEvent, cancellable). */
	@Override
	protected void ridingTick() {
		if (world.isWaterAt(x, y + getEyeHeight(), z)) leaveVehicle();
	}

	@Override
	public void tick() {
		super.tick();
		for (Iterator<Map.Entry<PotionEffectType, PotionEffect>> it = effects.entrySet().iterator(); it.hasNext();) {
			Map.Entry<PotionEffectType, PotionEffect> e = it.next();
			PotionEffect p = e.getValue();
			if (p.getDuration() <= 1) it.remove();
			else e.setValue(new PotionEffect(p.getType(), p.getDuration() - 1, p.getAmplifier()));
		}
	}
}
