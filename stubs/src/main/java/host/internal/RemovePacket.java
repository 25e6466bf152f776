// Stand-in for the server internals: removes entities from a client.
package host.internal;

public class RemovePacket {

	private final String text;

	public RemovePacket(int id) {
		text = "remove " + id;
	}

	@Override
	public String toString() {
		return text;
	}
}
