// Stand-in for the server internals: gives a client an entity's synced data.
package host.internal;

public class EntityDataPacket {

	private final String text;

	public EntityDataPacket(int id, EntityData data) {
		text = "data " + id + " " + data;
	}

	@Override
	public String toString() {
		return text;
	}
}
