// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
