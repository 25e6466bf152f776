// Stand-in for the server internals: a snapshot of an entity's synced data (flags, name, poses).
package host.internal;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntityData {

	private final Map<String, Object> values;

	public EntityData(Map<String, Object> values) {
		this.values = new LinkedHashMap<>(values);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, Object> e : values.entrySet()) {
			if (b.length() > 0) b.append(' ');
			b.append(e.getKey()).append('=').append(e.getValue());
		}
		return b.toString();
	}
}
