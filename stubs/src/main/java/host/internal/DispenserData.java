// Stand-in for the server internals: block data of a dispenser (its facing).
package host.internal;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Dispenser;

public class DispenserData extends BlockDataImpl implements Dispenser {

	private BlockFace facing = BlockFace.NORTH;

	DispenserData(Material m) {
		super(m);
	}

	@Override
	public BlockFace getFacing() {
		return facing;
	}

	/**
	 * Takes any BlockFace, while Bukkit's Dispenser allows only its six faces.
	 */
	public void setFacing(BlockFace facing) {
		this.facing = facing;
	}

	@Override
	protected Map<String, String> properties() {
		Map<String, String> p = super.properties();
		p.put("facing", facing.name().toLowerCase());
		return p;
	}

	@Override
	protected void set(String key, String value) {
		if (key.equals("facing")) setFacing(BlockFace.valueOf(value.toUpperCase()));
		else super.set(key, value);
	}
}
