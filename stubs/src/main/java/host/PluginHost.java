// Stand-in for the Spigot server (not part of the plug-in): loads plug-ins from plugin.yml and runs their commands.
package host;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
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

	/** Every jar in plugins/ with a plugin.yml, each in its own class loader. */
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
				String yml;
				try (InputStream in = jf.getInputStream(entry)) {
					yml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
				ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, PluginHost.class.getClassLoader());
				load(yml, loader);
			} catch (Exception | LinkageError e) {
				System.out.println("Could not load 'plugins/" + jar.getName() + "': " + e);
			}
		}
	}

	/** The plug-in whose plugin.yml this class loader holds (in-process tests). */
	void loadFrom(ClassLoader loader) {
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			if (in == null) {
				throw new IllegalArgumentException("no plugin.yml in the class loader");
			}
			load(new String(in.readAllBytes(), StandardCharsets.UTF_8), loader);
		} catch (Exception e) {
			throw new IllegalStateException("Could not load the plug-in: " + e, e);
		}
	}

	private void load(String ymlText, ClassLoader loader) throws Exception {
		Map<?, ?> yml = (Map<?, ?>) new Yaml(new SafeConstructor(new LoaderOptions())).load(ymlText);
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
					Object aliases = m.get("aliases");
					if (aliases instanceof List) {
						List<String> list = new ArrayList<String>();
						for (Object a : (List<?>) aliases) {
							list.add(String.valueOf(a));
						}
						c.setAliases(list);
					} else if (aliases != null) {
						c.setAliases(new ArrayList<String>(List.of(String.valueOf(aliases))));
					}
					if (m.get("usage") != null) {
						c.setUsage(String.valueOf(m.get("usage")));
					}
					if (m.get("permission") != null) {
						c.setPermission(String.valueOf(m.get("permission")));
					}
					if (m.get("permission-message") != null) {
						c.setPermissionMessage(String.valueOf(m.get("permission-message")));
					}
				}
				l.commands.add(c);
			}
		}
		if (yml.get("permissions") instanceof Map) {
			addDefaults((Map<?, ?>) yml.get("permissions"), Bukkit.getPluginManager());
		}
		plugins.add(l);
	}

	/** Nodes declared with default: true, and the children they grant, are held by every player. */
	private static void addDefaults(Map<?, ?> permissions, PluginManager pm) {
		Deque<String> granted = new ArrayDeque<String>();
		for (Map.Entry<?, ?> e : permissions.entrySet()) {
			if (e.getValue() instanceof Map && "true".equalsIgnoreCase(String.valueOf(((Map<?, ?>) e.getValue()).get("default")))) {
				granted.add(String.valueOf(e.getKey()));
			}
		}
		while (!granted.isEmpty()) {
			String node = granted.poll();
			if (pm.isDefaultTrue(node)) {
				continue;
			}
			pm.addDefaultTrue(node);
			Object decl = permissions.get(node);
			Object children = decl instanceof Map ? ((Map<?, ?>) decl).get("children") : null;
			if (children instanceof Map) {
				for (Map.Entry<?, ?> c : ((Map<?, ?>) children).entrySet()) {
					if (Boolean.TRUE.equals(c.getValue())) {
						granted.add(String.valueOf(c.getKey()));
					}
				}
			} else if (children instanceof List) {
				for (Object c : (List<?>) children) {
					granted.add(String.valueOf(c));
				}
			}
		}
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
	 * Runs "label args..." for the sender as the server does: the command (or alias) of an enabled plug-in, any case;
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
				if (c.getName().equalsIgnoreCase(label) || c.getAliases().stream().anyMatch(a -> a.equalsIgnoreCase(label))) {
					execute(sender, l.plugin, c, label, args);
					return true;
				}
			}
		}
		return false;
	}

	private void execute(CommandSender sender, JavaPlugin plugin, Command c, String label, String[] args) {
		if (c.getPermission() != null && !c.getPermission().isEmpty()
				&& Arrays.stream(c.getPermission().split(";")).noneMatch(sender::hasPermission)) {
			String msg = c.getPermissionMessage() == null ? NO_PERMISSION : c.getPermissionMessage().replace("<permission>", c.getPermission());
			for (String part : msg.split("\n")) {
				sender.sendMessage(part);
			}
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
