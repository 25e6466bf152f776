package es.zentevia.vehicles.beans;

import es.zentevia.vehicles.VehiclesMain;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The plug-in's messages, read from lang.yml in the data folder. The file is written from the
 * jar's lang.yml when it is missing. '&' colour codes become '§'.
 */
public class Language {
	
	private static final String FILE_NAME = "lang.yml";
	
	private FileConfiguration messages;
	
	public void load() {
		VehiclesMain pl = VehiclesMain.getPlugin();
		File file = new File(pl.getDataFolder(), FILE_NAME);
		if(!file.exists()) {
			pl.saveResource(FILE_NAME, false);
		}
		messages = YamlConfiguration.loadConfiguration(file);
	}
	
	/**
	 * The message for the key; a key found nowhere gives the key itself, never null.
	 */
	public String getValue(String key) {
		String value = null;
		if(messages != null) {
			value = messages.getString(key);
		}
		if(value == null) {
			return key;
		}
		return value.replace('&', ChatColor.COLOR_CHAR);
	}
}
