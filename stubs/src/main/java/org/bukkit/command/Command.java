// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/** A command declared in plugin.yml. */
public class Command {

	private final String name;
	private List<String> aliases = new ArrayList<String>();
	private String usageMessage;
	private String permission;
	private String permissionMessage;

	public Command(String name) {
		this.name = name;
		this.usageMessage = "/" + name;
	}

	public String getName() {
		return name;
	}

	public List<String> getAliases() {
		return aliases;
	}

	public Command setAliases(List<String> aliases) {
		this.aliases = aliases;
		return this;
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

	public String getPermissionMessage() {
		return permissionMessage;
	}

	public Command setPermissionMessage(String permissionMessage) {
		this.permissionMessage = permissionMessage;
		return this;
	}
}
