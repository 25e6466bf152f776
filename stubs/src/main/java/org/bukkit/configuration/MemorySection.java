// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;

public class MemorySection implements ConfigurationSection {

	protected final Map<String, Object> map = new LinkedHashMap<String, Object>();
	private final FileConfiguration root;
	private final String fullPath;

	protected MemorySection() {
		this.root = (FileConfiguration) this;
		this.fullPath = "";
	}

	protected MemorySection(FileConfiguration root, String fullPath) {
		this.root = root;
		this.fullPath = fullPath;
	}

	@Override
	public Set<String> getKeys(boolean deep) {
		// The deep flag is ignored in this stub. Only this section's own top-level keys come back,
		// unlike Bukkit, where deep also lists every nested path and default keys are included.
		return new LinkedHashSet<String>(map.keySet());
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	@Override
	public Object get(String path) {
		return get(path, getDefault(path));
	}

	/** The value at path, else def (no defaults consulted). */
	public Object get(String path, Object def) {
		if (path.isEmpty()) {
			return this;
		}
		MemorySection section = this;
		String[] keys = path.split("\\.", -1);
		for (int i = 0; i < keys.length - 1; i++) {
			Object next = section.map.get(keys[i]);
			if (!(next instanceof MemorySection)) {
				return def;
			}
			section = (MemorySection) next;
		}
		Object value = section.map.get(keys[keys.length - 1]);
		return value == null ? def : value;
	}

	/** Sets (or with null removes) the value of a key of this section; a Map becomes a section. */
	public void set(String key, Object value) {
		// The key is taken as it stands and is never split on dots in this stub, unlike Bukkit,
		// whose set walks a dotted path and creates the sections along it.
		if (value == null) {
			map.remove(key);
		} else if (value instanceof Map) {
			MemorySection child = new MemorySection(root, childPath(key));
			child.setAll((Map<?, ?>) value);
			map.put(key, child);
		} else {
			map.put(key, value);
		}
	}

	/** Fills this section from a parsed YAML map (nested maps become sections). */
	protected void setAll(Map<?, ?> values) {
		for (Map.Entry<?, ?> e : values.entrySet()) {
			String key = String.valueOf(e.getKey());
			if (e.getValue() instanceof Map) {
				MemorySection child = new MemorySection(root, childPath(key));
				child.setAll((Map<?, ?>) e.getValue());
				map.put(key, child);
			} else if (e.getValue() != null) {
				map.put(key, e.getValue());
			}
		}
	}

	private String childPath(String key) {
		return fullPath.isEmpty() ? key : fullPath + "." + key;
	}

	private Object getDefault(String path) {
		ConfigurationSection defaults = root.getDefaults();
		return defaults == null || defaults == this ? null : defaults.get(childPath(path));
	}

	public String getString(String path) {
		Object def = getDefault(path);
		return getString(path, def != null ? def.toString() : null);
	}

	public String getString(String path, String def) {
		Object value = get(path, def);
		return value != null && !(value instanceof ConfigurationSection) ? value.toString() : def;
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public boolean getBoolean(String path) {
		Object value = get(path);
		return value instanceof Boolean ? (Boolean) value : false;
	}

	public List<?> getList(String path) {
		Object value = get(path);
		return value instanceof List ? (List<?>) value : null;
	}

	public List<String> getStringList(String path) {
		List<String> out = new ArrayList<String>();
		List<?> list = getList(path);
		if (list != null) {
			for (Object o : list) {
				if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
					out.add(String.valueOf(o));
				}
			}
		}
		return out;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path, null);
		if (value != null) {
			return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
		}
		value = get(path);
		if (value instanceof ConfigurationSection) {
			set(path, new LinkedHashMap<String, Object>());
			return (ConfigurationSection) get(path, null);
		}
		return null;
	}
}
