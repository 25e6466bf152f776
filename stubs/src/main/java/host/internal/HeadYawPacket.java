// Stand-in for the server internals: turns an entity's head on a client.
package host.internal;

import java.util.Locale;

public class HeadYawPacket {

	private final String text;

	public HeadYawPacket(EntityHandle e, float yaw) {
		text = String.format(Locale.ROOT, "headyaw %d %.1f", e.getId(), yaw);
	}

	@Override
	public String toString() {
		return text;
	}
}
