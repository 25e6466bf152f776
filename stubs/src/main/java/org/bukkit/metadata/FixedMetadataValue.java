// Stand-in for the Spigot API: a metadata value fixed at creation.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {

	private final Plugin owner;

	public FixedMetadataValue(Plugin owner, Object value) {
		this.owner = owner;
	}

	@Override
	public Plugin getOwningPlugin() {
		return owner;
	}
}
