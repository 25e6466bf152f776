// Stand-in for the Spigot API: an object carrying plug-in metadata values by key.
package org.bukkit.metadata;

import java.util.List;

import org.bukkit.plugin.Plugin;

public interface Metadatable {

	void setMetadata(String key, MetadataValue value);

	List<MetadataValue> getMetadata(String key);

	boolean hasMetadata(String key);

	void removeMetadata(String key, Plugin owner);
}
