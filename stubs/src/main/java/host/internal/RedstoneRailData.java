// Stand-in for the server internals: block data of a powered, detector or activator rail.
package host.internal;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.data.type.RedstoneRail;

public class RedstoneRailData extends RailData implements RedstoneRail {

	/**
	 * Shapes go through RailData's setShape, so curves are taken here too, unlike Bukkit's
	 * powered, detector and activator rails, which accept only straight and sloped shapes.
	 */
	private boolean powered;

	RedstoneRailData(Material m) {
		super(m);
	}

	@Override
	public boolean isPowered() {
		return powered;
	}

	@Override
	public void setPowered(boolean powered) {
		this.powered = powered;
	}

	@Override
	public byte getLegacyData() {
		return (byte) (super.getLegacyData() | (powered ? 8 : 0));
	}

	@Override
	protected Map<String, String> properties() {
		Map<String, String> p = super.properties();
		p.put("powered", "" + powered);
		return p;
	}

	@Override
	protected void set(String key, String value) {
		if (key.equals("powered")) setPowered(Boolean.parseBoolean(value));
		else super.set(key, value);
	}
}
