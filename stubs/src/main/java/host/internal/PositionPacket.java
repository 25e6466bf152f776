// Stand-in for the server internals: moves an entity on a client to where it is when the packet is built.
package host.internal;

import org.bukkit.Location;

public class PositionPacket {

	private final String text;

	public PositionPacket(EntityHandle e) {
		Location l = e.getBukkitEntity().getLocation();
		text = "position " + e.getId() + " " + Packets.pos(l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch());
	}

	@Override
	public String toString() {
		return text;
	}
}
