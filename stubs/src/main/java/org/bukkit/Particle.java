// Stand-in for the Spigot API: particle kinds (pre-1.20.5 names) and the data each one takes.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Particle {
	EXPLOSION_HUGE(Void.class),
	SMOKE_LARGE(Void.class),
	CRIT(Void.class),
	FLASH(Void.class),
	CAMPFIRE_COSY_SMOKE(Void.class),
	REDSTONE(DustOptions.class),
	BLOCK_CRACK(BlockData.class);

	private final Class<?> dataType;

	Particle(Class<?> dataType) {
		this.dataType = dataType;
	}

	public Class<?> getDataType() {
		return dataType;
	}

	/** Colour and size of a REDSTONE dust particle. */
	public static class DustOptions {

		public DustOptions(Color color, float size) {
			if (color == null) throw new IllegalArgumentException("color");
		}
	}
}
