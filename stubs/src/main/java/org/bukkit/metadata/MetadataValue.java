// Stand-in for the Spigot API: one plug-in's metadata value.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {

	Plugin getOwningPlugin();
}
