package es.zentevia.vehicles.utils;

import es.zentevia.vehicles.enums.VehicleType;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;

public class MaterialUtils {
	
	/**
	 * True when the vehicle at loc may climb the block ahead: a solid block whose top is above the
	 * vehicle's feet by at most one block, with room above it for the vehicle (its box height, and
	 * at least two blocks for the rider).
	 */
	public static boolean canGoUp(ArmorStand stand, Block ahead, Location loc) {
		if(ahead == null || !ahead.getType().isSolid()) {
			return false;
		}
		double step = ahead.getBoundingBox().getMaxY() - loc.getY();
		if(step <= 0 || step > 1.1) {
			return false;
		}
		int room = Math.max(2, (int) Math.ceil(vehicleHeight(stand)));
		for(int i = 1; i <= room; i++) {
			if(ahead.getLocation().add(0, i, 0).getBlock().getType().isSolid()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The box height of the stand's vehicle type, found from the stand's name, or 1.
	 */
	private static double vehicleHeight(ArmorStand stand) {
		String name = stand == null ? null : stand.getCustomName();
		if(name != null) {
			for(VehicleType vt : VehicleType.values()) {
				if(name.startsWith(vt.getName() + ";")) {
					return vt.getBoundingBoxData().getHeight();
				}
			}
		}
		return 1;
	}
}
