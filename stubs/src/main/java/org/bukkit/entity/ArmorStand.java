// Stand-in for the Spigot API and its server: an armor stand (the vehicles' parts). Without gravity, or when its
// internal side may not tick, it does not move by itself.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

import host.internal.ArmorStandHandle;
import host.internal.EntityHandle;

/**
 * Keeps an armor stand's flags and poses as plain fields, with the poses starting at small arm and
 * leg tilts. setSmall resizes the box to 0.25 by 0.9875 through setDimensions. The stand moves by
 * its velocity only while gravity is on and its ArmorStandHandle's canTick is set.
 */
public class ArmorStand extends LivingEntity {

	private boolean small;
	private boolean arms;
	private boolean basePlate = true;
	private EulerAngle headPose = EulerAngle.ZERO;
	private EulerAngle bodyPose = EulerAngle.ZERO;
	private EulerAngle leftArmPose = new EulerAngle(Math.toRadians(-10), 0, Math.toRadians(-10));
	private EulerAngle rightArmPose = new EulerAngle(Math.toRadians(-15), 0, Math.toRadians(10));
	private EulerAngle leftLegPose = new EulerAngle(Math.toRadians(-1), 0, Math.toRadians(-1));
	private EulerAngle rightLegPose = new EulerAngle(Math.toRadians(1), 0, Math.toRadians(1));

	/** A new armor stand at the location, not yet in the world (World.spawn adds it). */
	public ArmorStand(Location at) {
		super(at, 0.5, 1.975, null);
	}

	@Override
	public EntityType getType() {
		return EntityType.ARMOR_STAND;
	}

	@Override
	protected EntityHandle createHandle() {
		return new ArmorStandHandle(this);
	}

	@Override
	protected boolean hasPhysics() {
		return gravity && ((ArmorStandHandle) getHandle()).canTick;
	}

	private void resize() {
		if (small) setDimensions(0.25, 0.25, 0.9875);
		else setDimensions(0.5, 0.5, 1.975);
	}

	public boolean isVisible() {
		return !invisible;
	}

	public void setVisible(boolean visible) {
		invisible = !visible;
	}

	public boolean isSmall() {
		return small;
	}

	public void setSmall(boolean small) {
		this.small = small;
		resize();
	}

	public boolean hasArms() {
		return arms;
	}

	public void setArms(boolean arms) {
		this.arms = arms;
	}

	public boolean hasBasePlate() {
		return basePlate;
	}

	public void setBasePlate(boolean basePlate) {
		this.basePlate = basePlate;
	}

	public EulerAngle getHeadPose() {
		return headPose;
	}

	public void setHeadPose(EulerAngle pose) {
		headPose = pose;
	}

	public EulerAngle getBodyPose() {
		return bodyPose;
	}

	public void setBodyPose(EulerAngle pose) {
		bodyPose = pose;
	}

	public EulerAngle getLeftArmPose() {
		return leftArmPose;
	}

	public void setLeftArmPose(EulerAngle pose) {
		leftArmPose = pose;
	}

	public EulerAngle getRightArmPose() {
		return rightArmPose;
	}

	public void setRightArmPose(EulerAngle pose) {
		rightArmPose = pose;
	}

	public EulerAngle getLeftLegPose() {
		return leftLegPose;
	}

	public void setLeftLegPose(EulerAngle pose) {
		leftLegPose = pose;
	}

	public EulerAngle getRightLegPose() {
		return rightLegPose;
	}

	public void setRightLegPose(EulerAngle pose) {
		rightLegPose = pose;
	}

	@Deprecated
	public ItemStack getHelmet() {
		return getEquipment().getHelmet();
	}

	@Deprecated
	public void setHelmet(ItemStack item) {
		getEquipment().setHelmet(item);
	}

	@Deprecated
	public ItemStack getItemInHand() {
		return getEquipment().getItemInMainHand();
	}

}
