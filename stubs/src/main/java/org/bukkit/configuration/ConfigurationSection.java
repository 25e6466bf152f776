// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.configuration;

import java.util.Set;

/** Paths are keys joined with ".". Missing values fall back to the root's defaults, then to null / 0 / false. */
public interface ConfigurationSection {

	Set<String> getKeys(boolean deep);

	Object get(String path);
}
