// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/** Base class of a plug-in's main class; the host creates it, calls init, then onLoad, onEnable and onDisable. */
public abstract class JavaPlugin implements Plugin {

	private String name;
	private File dataFolder;
	private ClassLoader classLoader;
	private File configFile;
	private FileConfiguration newConfig;
	private boolean enabled;

	/** Host-only: name from plugin.yml, data folder plugins/&lt;name&gt;/, the loader that holds the jar's resources. */
	public final void init(String name, File dataFolder, ClassLoader classLoader) {
		this.name = name;
		this.dataFolder = dataFolder;
		this.classLoader = classLoader;
		this.configFile = new File(dataFolder, "config.yml");
	}

	/** Host-only: as the real server, the flag changes before onEnable / onDisable runs. */
	public final void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	public void onLoad() {
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final boolean isEnabled() {
		return enabled;
	}

	public final File getDataFolder() {
		return dataFolder;
	}

	public final Server getServer() {
		return Server.getInstance();
	}

	public FileConfiguration getConfig() {
		if (newConfig == null) {
			reloadConfig();
		}
		return newConfig;
	}

	/** Reads config.yml from the data folder again; the jar's config.yml gives the defaults. */
	public void reloadConfig() {
		newConfig = YamlConfiguration.loadConfiguration(configFile);
		InputStream defaults = getResource("config.yml");
		if (defaults != null) {
			newConfig.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
		}
	}

	public void saveDefaultConfig() {
		if (!configFile.exists()) {
			saveResource("config.yml", false);
		}
	}

	/** Copies a resource of the jar into the data folder (kept when it exists, unless replace). */
	public void saveResource(String resourcePath, boolean replace) {
		resourcePath = resourcePath.replace('\\', '/');
		InputStream in = getResource(resourcePath);
		if (in == null) {
			throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
		}
		File outFile = new File(dataFolder, resourcePath);
		try (InputStream stream = in) {
			if (outFile.exists() && !replace) {
				System.out.println("Could not save " + outFile.getName() + " to " + outFile + " because " + outFile.getName() + " already exists.");
				return;
			}
			outFile.getParentFile().mkdirs();
			Files.copy(stream, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			System.out.println("Could not save " + outFile.getName() + " to " + outFile + ": " + e);
		}
	}

	/** A resource of the plug-in jar, or null. */
	public InputStream getResource(String filename) {
		try {
			URL url = classLoader.getResource(filename);
			if (url == null) {
				return null;
			}
			URLConnection connection = url.openConnection();
			connection.setUseCaches(false);
			return connection.getInputStream();
		} catch (IOException e) {
			return null;
		}
	}
}
