// Stand-in for the Spigot API: block data of a rail with its shape.
package org.bukkit.block.data;

public interface Rail extends BlockData {

	/** In the order of the old data values 0-9. */
	enum Shape {
		NORTH_SOUTH, EAST_WEST, ASCENDING_EAST, ASCENDING_WEST, ASCENDING_NORTH, ASCENDING_SOUTH, SOUTH_EAST, SOUTH_WEST, NORTH_WEST, NORTH_EAST
	}
}
