// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.Reader;
import java.util.Map;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** YAML read through snakeyaml. */
public class YamlConfiguration extends FileConfiguration {

	@Override
	public void loadFromString(String contents) {
		map.clear();
		Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
		if (loaded instanceof Map) {
			setAll((Map<?, ?>) loaded);
		} else if (loaded != null) {
			throw new IllegalArgumentException("Top level is not a Map.");
		}
	}

	/** An empty configuration (and a message) when the file is missing or not valid YAML. */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(file);
		} catch (Exception e) {
			System.out.println("Cannot load " + file + ": " + e);
		}
		return config;
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration config = new YamlConfiguration();
		try (BufferedReader in = new BufferedReader(reader)) {
			config.loadFromString(in.lines().collect(Collectors.joining("\n")));
		} catch (Exception e) {
			System.out.println("Cannot load configuration from stream: " + e);
		}
		return config;
	}
}
