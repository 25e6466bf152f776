// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.spigotmc;

/** The plug-in probes for this class to know it runs on Spigot. */
public class SpigotConfig {
}
