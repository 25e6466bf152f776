// Stand-in for the Spigot API: an RGB colour (dust particles of the mecha gun).
package org.bukkit;

public final class Color {

	private final int red;
	private final int green;
	private final int blue;

	private Color(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public static Color fromRGB(int red, int green, int blue) {
		if (red < 0 || red > 255 || green < 0 || green > 255 || blue < 0 || blue > 255) {
			throw new IllegalArgumentException("Colour component out of 0-255: " + red + "," + green + "," + blue);
		}
		return new Color(red, green, blue);
	}

	public int asRGB() {
		return red << 16 | green << 8 | blue;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Color && ((Color) o).asRGB() == asRGB();
	}

	@Override
	public int hashCode() {
		return asRGB();
	}

	@Override
	public String toString() {
		return "Color[" + red + "," + green + "," + blue + "]";
	}
}
