// Stand-in for the server internals: block data of a plain rail (its shape).
package host.internal;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.data.Rail;

public class RailData extends BlockDataImpl implements Rail {

	private Shape shape = Shape.NORTH_SOUTH;

	RailData(Material m) {
		super(m);
	}

	public void setShape(Shape shape) {
		this.shape = shape;
	}

	@Override
	public byte getLegacyData() {
		return (byte) shape.ordinal();
	}

	@Override
	protected Map<String, String> properties() {
		Map<String, String> p = super.properties();
		p.put("shape", shape.name().toLowerCase());
		return p;
	}

	@Override
	protected void set(String key, String value) {
		if (key.equals("shape")) setShape(Shape.valueOf(value.toUpperCase()));
		else super.set(key, value);
	}
}
