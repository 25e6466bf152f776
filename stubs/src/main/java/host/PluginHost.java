// Stand-in for the Spigot server (not part of the plug-in): loads plug-ins from plugin.yml and runs their commands.
package host;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

class PluginHost {

	static final String NO_PERMISSION = ChatColor.RED + "I'm sorry, but you do not have permission to perform this command. "
			+ "Please contact the server administrators if you believe that this is in error.";

	private static class Loaded {
		JavaPlugin plugin;
		String version;
		final List<Command> commands = new ArrayList<Command>();
	}

	private final File workDir;
	private final List<Loaded> plugins = new ArrayList<Loaded>();

	PluginHost(File workDir) {
		this.workDir = workDir;
	}

	/** A plug-in jar's classes and resources; a class not in the jar is looked for in the other plug-ins' jars. */
	private class JarLoader extends URLClassLoader {

		final String jarName;
		final Map<?, ?> yml;

		JarLoader(File jar, Map<?, ?> yml) throws MalformedURLException {
			super(new URL[] {jar.toURI().toURL()}, PluginHost.class.getClassLoader());
			this.jarName = jar.getName();
			this.yml = yml;
		}

		@Override
		protected Class<?> findClass(String name) throws ClassNotFoundException {
			try {
				return findOwn(name);
			} catch (ClassNotFoundException e) {
				for (JarLoader other : jarLoaders) {
					try {
						if (other != this) {
							return other.findOwn(name);
						}
					} catch (ClassNotFoundException notThere) {
						// on to the next plug-in
					}
				}
				throw e;
			}
		}

		private Class<?> findOwn(String name) throws ClassNotFoundException {
			Class<?> c = findLoadedClass(name);
			return c != null ? c : super.findClass(name);
		}
	}

	private final List<JarLoader> jarLoaders = new ArrayList<JarLoader>();

	/** Every jar in plugins/ with a plugin.yml, each in its own class loader; those named in a plug-in's depend come first. */
	void loadJars() {
		File[] jars = new File(workDir, "plugins").listFiles((dir, n) -> n.endsWith(".jar"));
		if (jars == null) {
			return;
		}
		Arrays.sort(jars);
		for (File jar : jars) {
			try (JarFile jf = new JarFile(jar)) {
				ZipEntry entry = jf.getEntry("plugin.yml");
				if (entry == null) {
					System.out.println("Could not load 'plugins/" + jar.getName() + "': jar does not contain plugin.yml");
					continue;
				}
				try (InputStream in = jf.getInputStream(entry)) {
					jarLoaders.add(new JarLoader(jar, yaml(new String(in.readAllBytes(), StandardCharsets.UTF_8))));
				}
			} catch (Exception e) {
				System.out.println("Could not load 'plugins/" + jar.getName() + "': " + e);
			}
		}
		List<JarLoader> waiting = new ArrayList<JarLoader>(jarLoaders);
		for (boolean progress = true; progress;) {
			progress = false;
			for (Iterator<JarLoader> it = waiting.iterator(); it.hasNext();) {
				JarLoader j = it.next();
				// Only depend orders and gates loading; softdepend and loadbefore, which Spigot
				// also honours, are ignored here.
				if (getPlugins().stream().map(JavaPlugin::getName).toList().containsAll(depend(j.yml))) {
					it.remove();
					progress = true;
					try {
						load(j.yml, j);
					} catch (Exception | LinkageError e) {
						System.out.println("Could not load 'plugins/" + j.jarName + "': " + e);
					}
				}
			}
		}
		waiting.forEach(j -> System.out.println("Could not load 'plugins/" + j.jarName + "': Unknown dependency " + depend(j.yml)));
	}

	private static List<String> depend(Map<?, ?> yml) {
		List<String> names = new ArrayList<String>();
		if (yml.get("depend") instanceof List) {
			((List<?>) yml.get("depend")).forEach(n -> names.add(String.valueOf(n)));
		}
		return names;
	}

	private static Map<?, ?> yaml(String text) {
		return (Map<?, ?>) new Yaml(new SafeConstructor(new LoaderOptions())).load(text);
	}

	/** The plug-in whose plugin.yml this class loader holds (in-process tests). */
	void loadFrom(ClassLoader loader) {
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			if (in == null) {
				throw new IllegalArgumentException("no plugin.yml in the class loader");
			}
			load(yaml(new String(in.readAllBytes(), StandardCharsets.UTF_8)), loader);
		} catch (Exception e) {
			throw new IllegalStateException("Could not load the plug-in: " + e, e);
		}
	}

	private void load(Map<?, ?> yml, ClassLoader loader) throws Exception {
		// A missing name, version or main becomes the text "null" here, while Spigot refuses to
		// load a plugin.yml that lacks any of them.
		String name = String.valueOf(yml.get("name"));
		Loaded l = new Loaded();
		l.version = String.valueOf(yml.get("version"));
		Class<?> main = Class.forName(String.valueOf(yml.get("main")), true, loader);
		l.plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
		l.plugin.init(name, new File(new File(workDir, "plugins"), name), loader);
		if (yml.get("commands") instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) yml.get("commands")).entrySet()) {
				Command c = new Command(String.valueOf(e.getKey()));
				if (e.getValue() instanceof Map) {
					Map<?, ?> m = (Map<?, ?>) e.getValue();
					if (m.get("usage") != null) {
						c.setUsage(String.valueOf(m.get("usage")));
					}
					if (m.get("permission") != null) {
						c.setPermission(String.valueOf(m.get("permission")));
					}
				}
				l.commands.add(c);
			}
		}
		plugins.add(l);
	}

	void loadAll() {
		for (Loaded l : plugins) {
			System.out.println("Loading " + l.plugin.getName() + " v" + l.version);
			try {
				l.plugin.onLoad();
			} catch (Throwable e) {
				System.out.println("Error initializing " + l.plugin.getName() + ": " + e);
				e.printStackTrace();
			}
		}
	}

	void enableAll() {
		for (Loaded l : plugins) {
			System.out.println("Enabling " + l.plugin.getName() + " v" + l.version);
			try {
				l.plugin.setEnabled(true);
			} catch (Throwable e) {
				System.out.println("Error occurred while enabling " + l.plugin.getName() + ": " + e);
				e.printStackTrace();
				disable(l);
			}
		}
	}

	void disableAll() {
		for (int i = plugins.size() - 1; i >= 0; i--) {
			if (plugins.get(i).plugin.isEnabled()) {
				System.out.println("Disabling " + plugins.get(i).plugin.getName() + " v" + plugins.get(i).version);
				disable(plugins.get(i));
			}
		}
	}

	private void disable(Loaded l) {
		try {
			l.plugin.setEnabled(false);
		} catch (Throwable e) {
			System.out.println("Error occurred while disabling " + l.plugin.getName() + ": " + e);
			e.printStackTrace();
		}
		Bukkit.getScheduler().cancelTasks(l.plugin);
		Bukkit.getPluginManager().unregisterAll(l.plugin);
	}

	Collection<JavaPlugin> getPlugins() {
		List<JavaPlugin> list = new ArrayList<JavaPlugin>();
		for (Loaded l : plugins) {
			list.add(l.plugin);
		}
		return list;
	}

	/**
	 * Runs "label args..." for the sender as the server does: the command of an enabled plug-in, any case;
	 * refused without its permission; onCommand returning false shows the usage. False when no plug-in has the command.
	 */
	boolean dispatch(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		String label = words[0];
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		for (Loaded l : plugins) {
			if (!l.plugin.isEnabled()) {
				continue;
			}
			for (Command c : l.commands) {
				// Only the command's own name matches; unlike Spigot, neither the aliases from
				// plugin.yml nor the "plugin:command" prefixed form are recognised.
				if (c.getName().equalsIgnoreCase(label)) {
					execute(sender, l.plugin, c, label, args);
					return true;
				}
			}
		}
		return false;
	}

	private void execute(CommandSender sender, JavaPlugin plugin, Command c, String label, String[] args) {
		if (c.getPermission() != null && !sender.hasPermission(c.getPermission())) {
			sender.sendMessage(NO_PERMISSION);
			return;
		}
		boolean ok;
		try {
			ok = plugin.onCommand(sender, c, label, args);
		} catch (Throwable e) {
			System.out.println("Unhandled exception executing command '" + label + "' in plugin " + plugin.getName() + ": " + e);
			e.printStackTrace();
			sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
			return;
		}
		if (!ok && !c.getUsage().isEmpty()) {
			for (String part : c.getUsage().replace("<command>", label).split("\n")) {
				sender.sendMessage(part);
			}
		}
	}
}
