// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.command;

/** A command declared in plugin.yml. */
public class Command {

	private final String name;
	private String usageMessage;
	private String permission;

	public Command(String name) {
		this.name = name;
		this.usageMessage = "/" + name;
	}

	public String getName() {
		return name;
	}

	public String getUsage() {
		return usageMessage;
	}

	public Command setUsage(String usage) {
		this.usageMessage = usage;
		return this;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}
}
