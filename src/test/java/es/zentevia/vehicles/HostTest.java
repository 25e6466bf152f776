package es.zentevia.vehicles;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.ArmorStand;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import host.Console;

/** Starts the console host with the plug-in of the test class path, in a fresh folder, and drives it by verbs. */
public abstract class HostTest {

	@TempDir
	protected Path dir;

	protected Console console;

	@BeforeEach
	void startHost() {
		console = new Console(dir.toFile(), getClass().getClassLoader());
	}

	@AfterEach
	void stopHost() {
		console.stop();
	}

	/** Runs the verbs in order and returns all they printed. */
	protected String run(String... lines) {
		StringBuilder out = new StringBuilder();
		for (String line : lines) {
			out.append(console.run(line));
		}
		return out.toString();
	}

	/** The id of the first entity that `entities` lists with a custom name starting with the prefix. */
	protected int entityId(String namePrefix) {
		Matcher m = Pattern.compile("#(\\d+) \\S+ name=\"" + Pattern.quote(namePrefix)).matcher(run("entities"));
		if (!m.find()) {
			throw new AssertionError("no entity named " + namePrefix + "...");
		}
		return Integer.parseInt(m.group(1));
	}

	/** The armor stand with that entity id (in the world of the players). */
	protected ArmorStand stand(int id) {
		ArmorStand stand = (ArmorStand) Bukkit.getOnlinePlayers().iterator().next().getWorld().getEntityById(id);
		if (stand == null) {
			throw new AssertionError("no entity " + id);
		}
		return stand;
	}

	/** Replaces text in the plug-in's config.yml (each text must be there) and reloads it. */
	protected void config(String... fromTo) throws Exception {
		Path config = dir.resolve("plugins/Vehicles/config.yml");
		String text = Files.readString(config);
		for (int i = 0; i < fromTo.length; i += 2) {
			if (!text.contains(fromTo[i])) {
				throw new AssertionError("config.yml has no " + fromTo[i]);
			}
			text = text.replace(fromTo[i], fromTo[i + 1]);
		}
		Files.writeString(config, text);
		run("vehiclesReload");
	}
}
