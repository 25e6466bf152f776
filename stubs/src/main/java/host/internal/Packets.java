// Stand-in for the server internals: numbers in packet lines.
package host.internal;

import java.util.Locale;

final class Packets {

	private Packets() {
	}

	static String pos(double x, double y, double z, float yaw, float pitch) {
		return String.format(Locale.ROOT, "%.2f %.2f %.2f %.1f %.1f", x, y, z, yaw, pitch);
	}
}
