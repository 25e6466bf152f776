// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit;

public enum ChatColor {
	GREEN('a'), RED('c'), YELLOW('e');

	public static final char COLOR_CHAR = '\u00A7';

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return new String(new char[] {COLOR_CHAR, code});
	}
}
