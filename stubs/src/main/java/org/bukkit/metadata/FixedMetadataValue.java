// Stand-in for the Spigot API: a metadata value fixed at creation.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {

	private final Plugin owner;
	private final Object value;

	public FixedMetadataValue(Plugin owner, Object value) {
		this.owner = owner;
		this.value = value;
	}

	@Override
	public Object value() {
		return value;
	}

	@Override
	public boolean asBoolean() {
		return value instanceof Boolean ? (Boolean) value : value instanceof String ? Boolean.parseBoolean((String) value) : value != null;
	}

	@Override
	public String asString() {
		return value == null ? "" : value.toString();
	}

	@Override
	public Plugin getOwningPlugin() {
		return owner;
	}
}
