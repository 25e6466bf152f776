// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/** Event dispatch. */
public class PluginManager {

	private final List<Handler> handlers = new ArrayList<Handler>();

	private static class Handler {
		final Plugin plugin;
		final Listener listener;
		final Method method;
		final EventPriority priority;

		Handler(Plugin plugin, Listener listener, Method method, EventPriority priority) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
			this.priority = priority;
		}
	}

	/** Registers every @EventHandler method of the listener (methods collected as the real server does). */
	public void registerEvents(Listener listener, Plugin plugin) {
		if (!plugin.isEnabled()) {
			throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
		}
		Method[] publicMethods = listener.getClass().getMethods();
		Method[] ownMethods = listener.getClass().getDeclaredMethods();
		Set<Method> methods = new HashSet<Method>(publicMethods.length + ownMethods.length, 1.0f);
		Collections.addAll(methods, publicMethods);
		Collections.addAll(methods, ownMethods);
		for (Method method : methods) {
			EventHandler eh = method.getAnnotation(EventHandler.class);
			if (eh == null || method.isBridge() || method.isSynthetic()) {
				continue;
			}
			if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
				System.out.println(plugin.getName() + " attempted to register an invalid EventHandler method signature \"" + method + "\"");
				continue;
			}
			method.setAccessible(true);
			handlers.add(new Handler(plugin, listener, method, eh.priority()));
		}
	}

	/**
	 * Runs the handlers whose parameter type accepts the event and shares its handler list, LOWEST to MONITOR,
	 * cancelled events included. An event class that declares its own getHandlers() has its own list, so handlers
	 * of its superclasses do not get it (e.g. PlayerInteractAtEntityEvent is not a PlayerInteractEntityEvent's).
	 */
	public void callEvent(Event event) {
		List<Handler> matching = new ArrayList<Handler>();
		for (Handler h : handlers) {
			if (h.method.getParameterTypes()[0].isInstance(event) && sharesList(h.method.getParameterTypes()[0], event.getClass())) {
				matching.add(h);
			}
		}
		matching.sort(Comparator.comparing(h -> h.priority));
		for (Handler h : matching) {
			if (!h.plugin.isEnabled()) {
				continue;
			}
			try {
				h.method.invoke(h.listener, event);
			} catch (InvocationTargetException e) {
				System.out.println("Could not pass event " + event.getEventName() + " to " + h.plugin.getName() + ": " + e.getCause());
				e.getCause().printStackTrace();
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static boolean sharesList(Class<?> handled, Class<?> fired) {
		for (Class<?> c = fired; c != handled; c = c.getSuperclass()) {
			try {
				c.getDeclaredMethod("getHandlers");
				return false;
			} catch (NoSuchMethodException e) {
				// no own list: the event goes on up to the superclass's
			}
		}
		return true;
	}

	/** Host-only: removes the listeners of a disabled plug-in. */
	public void unregisterAll(Plugin plugin) {
		handlers.removeIf(h -> h.plugin == plugin);
	}
}
