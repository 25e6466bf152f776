// Stand-in for the server internals: the internal side of an armor stand; create() makes one that is never added
// to a world (seen only by the players that get its packets).
package host.internal;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public class ArmorStandHandle extends EntityHandle {

	/** Whether the stand runs its physics each tick. */
	public boolean canTick = true;
	/** Bit mask of equipment slots that players may not change. */
	public int disabledSlots;

	public ArmorStandHandle(ArmorStand stand) {
		super(stand);
	}

	/** A client-side-only armor stand at the position, with its own entity id. */
	public static ArmorStandHandle create(World world, double x, double y, double z, float yaw, float pitch) {
		return (ArmorStandHandle) new ArmorStand(new Location(world, x, y, z, yaw, pitch)).getHandle();
	}

	private ArmorStand stand() {
		return (ArmorStand) entity;
	}

	public void setSmall(boolean small) {
		stand().setSmall(small);
	}

	public void setShowArms(boolean arms) {
		stand().setArms(arms);
	}

	/** Head, body, left arm, right arm, left leg, right leg. */
	public EulerAngle[] getPose() {
		ArmorStand s = stand();
		return new EulerAngle[] { s.getHeadPose(), s.getBodyPose(), s.getLeftArmPose(), s.getRightArmPose(), s.getLeftLegPose(), s.getRightLegPose() };
	}

	public void setPose(EulerAngle[] pose) {
		ArmorStand s = stand();
		s.setHeadPose(pose[0]);
		s.setBodyPose(pose[1]);
		s.setLeftArmPose(pose[2]);
		s.setRightArmPose(pose[3]);
		s.setLeftLegPose(pose[4]);
		s.setRightLegPose(pose[5]);
	}

	/** A copy of every slot's item (AIR when empty). */
	public Map<EquipmentSlot, ItemStack> getEquipment() {
		Map<EquipmentSlot, ItemStack> m = new LinkedHashMap<>();
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			m.put(slot, stand().getEquipment().getItem(slot));
		}
		return m;
	}

	@Override
	protected Map<String, Object> data() {
		Map<String, Object> d = super.data();
		ArmorStand s = stand();
		d.put("small", s.isSmall());
		d.put("arms", s.hasArms());
		d.put("baseplate", s.hasBasePlate());
		EulerAngle[] p = getPose();
		String[] names = { "head", "body", "leftArm", "rightArm", "leftLeg", "rightLeg" };
		for (int i = 0; i < p.length; i++) {
			d.put(names[i], p[i]);
		}
		return d;
	}
}
