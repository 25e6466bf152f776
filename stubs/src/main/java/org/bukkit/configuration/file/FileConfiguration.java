// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {

	private ConfigurationSection defaults;

	public FileConfiguration() {
		super();
	}

	/** Values answered for paths that this configuration does not hold. */
	public void setDefaults(ConfigurationSection defaults) {
		this.defaults = defaults;
	}

	public ConfigurationSection getDefaults() {
		return defaults;
	}

	public abstract void loadFromString(String contents);

	public void load(File file) throws IOException {
		loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
