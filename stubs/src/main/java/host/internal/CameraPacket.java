// Stand-in for the server internals: makes a client view the world from an entity (its own player = normal view).
package host.internal;

public class CameraPacket {

	private final String text;

	public CameraPacket(EntityHandle e) {
		text = "camera " + e.getId();
	}

	@Override
	public String toString() {
		return text;
	}
}
