// Stand-in for the Spigot API: an RGB colour (dust particles of the mecha gun).
package org.bukkit;

public final class Color {

	private Color() {
	}

	public static Color fromRGB(int red, int green, int blue) {
		if (red < 0 || red > 255 || green < 0 || green > 255 || blue < 0 || blue > 255) {
			throw new IllegalArgumentException("Colour component out of 0-255: " + red + "," + green + "," + blue);
		}
		return new Color();
	}
}
