// Stand-in for the Spigot server (not part of the plug-in): the server console as a command sender.
package host;

import org.bukkit.command.ConsoleCommandSender;

/** Messages to the console print as "[CONSOLE] text"; the console has every permission. */
class ConsoleSender implements ConsoleCommandSender {

	@Override
	public void sendMessage(String message) {
		System.out.println("[CONSOLE] " + message);
	}

	@Override
	public boolean hasPermission(String name) {
		return true;
	}
}
