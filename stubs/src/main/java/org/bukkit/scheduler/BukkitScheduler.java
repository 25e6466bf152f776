// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * Sync tasks that run only when the server ticks. A task scheduled at tick T with delay d runs at the first tick
 * after T that is &gt;= T + d (so a delay of 0 runs on the next tick, never inline); a period below 1 means every tick.
 */
public class BukkitScheduler {

	private final List<Task> tasks = new ArrayList<Task>();
	private int nextId = 1;
	private long currentTick;

	private class Task implements BukkitTask {
		final int id;
		final Plugin plugin;
		final Runnable runnable;
		final long period;
		long nextRun;
		boolean cancelled;

		Task(Plugin plugin, Runnable runnable, long delay, long period) {
			this.id = nextId++;
			this.plugin = plugin;
			this.runnable = runnable;
			this.nextRun = currentTick + Math.max(0, delay);
			this.period = period;
		}

		@Override
		public int getTaskId() {
			return id;
		}

		@Override
		public void cancel() {
			cancelTask(id);
		}
	}

	private Task add(Plugin plugin, Runnable task, long delay, long period) {
		if (plugin == null || !plugin.isEnabled()) {
			throw new IllegalStateException("Plugin attempted to register task while disabled");
		}
		Task t = new Task(plugin, task, delay, period);
		tasks.add(t);
		return t;
	}

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return add(plugin, task, delay, -1).id;
	}

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		return add(plugin, task, delay, Math.max(1, period)).id;
	}

	public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		return add(plugin, task, delay, Math.max(1, period));
	}

	public void cancelTask(int taskId) {
		for (Task t : tasks) {
			if (t.id == taskId) {
				t.cancelled = true;
			}
		}
	}

	/** Host-only: cancels every task of a plug-in (after its onDisable). */
	public void cancelTasks(Plugin plugin) {
		for (Task t : tasks) {
			if (t.plugin == plugin) {
				t.cancelled = true;
			}
		}
	}

	/** Host-only: the tasks that are due at this tick run in order of due tick, then id; a throwing task is reported. */
	public void heartbeat(long tick) {
		currentTick = tick;
		List<Task> due = new ArrayList<Task>();
		for (Task t : tasks) {
			if (!t.cancelled && t.nextRun <= tick) {
				due.add(t);
			}
		}
		due.sort((a, b) -> a.nextRun != b.nextRun ? Long.compare(a.nextRun, b.nextRun) : Integer.compare(a.id, b.id));
		for (Task t : due) {
			if (t.cancelled) {
				continue;
			}
			try {
				t.runnable.run();
			} catch (Throwable e) {
				System.out.println("Task #" + t.id + " for " + t.plugin.getName() + " generated an exception: " + e);
				e.printStackTrace();
			}
			if (t.period > 0) {
				t.nextRun = tick + t.period;
			} else {
				t.cancelled = true;
			}
		}
		tasks.removeIf(t -> t.cancelled);
	}
}
