// Stand-in for the server internals: block data of a plain block; subclasses carry age, rail shape/power, facing.
package host.internal;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class BlockDataImpl implements BlockData {

	protected final Material material;

	protected BlockDataImpl(Material material) {
		this.material = material;
	}

	/** The data kind the game uses for this material. */
	public static BlockDataImpl create(Material m) {
		switch (m) {
		case WHEAT:
		case CARROTS:
		case POTATOES:
			return new AgeableData(m, 7);
		case BEETROOTS:
		case NETHER_WART:
			return new AgeableData(m, 3);
		case RAIL:
			return new RailData(m);
		case POWERED_RAIL:
		case DETECTOR_RAIL:
		case ACTIVATOR_RAIL:
			return new RedstoneRailData(m);
		case DISPENSER:
			return new DispenserData(m);
		default:
			return new BlockDataImpl(m);
		}
	}

	@Override
	public Material getMaterial() {
		return material;
	}

	/** The pre-1.13 data value (rail shape + 8 when powered); 0 otherwise. */
	public byte getLegacyData() {
		return 0;
	}

	/** Property names and values, as in the game's text form. */
	protected Map<String, String> properties() {
		return new LinkedHashMap<>();
	}

	protected void set(String key, String value) {
		throw new IllegalArgumentException(material + " has no property " + key);
	}

	/** Reads "[key=value,...]" (brackets optional). */
	public void parse(String data) {
		if (data == null) return;
		String s = data.trim();
		if (s.startsWith("[")) s = s.substring(1);
		if (s.endsWith("]")) s = s.substring(0, s.length() - 1);
		if (s.isEmpty()) return;
		for (String part : s.split(",")) {
			String[] kv = part.split("=", 2);
			if (kv.length != 2) throw new IllegalArgumentException("Bad block data: " + data);
			set(kv[0].trim().toLowerCase(), kv[1].trim().toLowerCase());
		}
	}

	@Override
	public String getAsString() {
		Map<String, String> p = properties();
		if (p.isEmpty()) return material.name().toLowerCase();
		StringBuilder b = new StringBuilder(material.name().toLowerCase()).append('[');
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (b.charAt(b.length() - 1) != '[') b.append(',');
			b.append(e.getKey()).append('=').append(e.getValue());
		}
		return b.append(']').toString();
	}

	@Override
	public BlockDataImpl clone() {
		BlockDataImpl c = create(material);
		for (Map.Entry<String, String> e : properties().entrySet()) {
			c.set(e.getKey(), e.getValue());
		}
		return c;
	}
}
