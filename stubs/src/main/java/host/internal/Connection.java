// Stand-in for the server internals: a player's network connection; each packet sent prints one line
// "[Name|packet] <kind> <entity id> <values>".
package host.internal;

import org.bukkit.entity.Player;

public class Connection {

	private final Player player;

	public Connection(Player player) {
		this.player = player;
	}

	public void send(Object packet) {
		System.out.println("[" + player.getName() + "|packet] " + packet);
	}
}
