// Stand-in for the server internals: the internal side of a player, with the steering keys it last sent
// (set by the console "input" verb) and its network connection.
package host.internal;

import org.bukkit.entity.Player;

public class PlayerHandle extends EntityHandle {

	/** Forward key: 1 = W, -1 = S. */
	public float forward;
	/** Sideways key: 1 = A (left), -1 = D (right). */
	public float sideways;
	/** Jump key (space). */
	public boolean jumping;
	public final Connection connection;

	public PlayerHandle(Player player) {
		super(player);
		this.connection = new Connection(player);
	}
}
