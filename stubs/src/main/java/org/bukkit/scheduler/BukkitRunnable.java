// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

	private BukkitTask task;

	public synchronized void cancel() {
		getTask().cancel();
	}

	public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
		checkNotYetScheduled();
		task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
		return task;
	}

	private BukkitTask getTask() {
		if (task == null) {
			throw new IllegalStateException("Not scheduled yet");
		}
		return task;
	}

	private void checkNotYetScheduled() {
		if (task != null) {
			throw new IllegalStateException("Already scheduled as " + task.getTaskId());
		}
	}
}
