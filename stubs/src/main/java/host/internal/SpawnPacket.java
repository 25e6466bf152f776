// Stand-in for the server internals: tells a client that an entity appears (type, id, position, rotation).
package host.internal;

import org.bukkit.Location;

public class SpawnPacket {

	private final String text;

	public SpawnPacket(EntityHandle e) {
		Location l = e.getBukkitEntity().getLocation();
		text = "spawn " + e.getId() + " " + e.getBukkitEntity().getType() + " " + Packets.pos(l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch());
	}

	@Override
	public String toString() {
		return text;
	}
}
