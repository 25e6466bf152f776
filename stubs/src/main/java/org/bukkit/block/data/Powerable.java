// Stand-in for the Spigot API: block data that can be powered (redstone rails).
package org.bukkit.block.data;

public interface Powerable extends BlockData {

	boolean isPowered();

	void setPowered(boolean powered);
}
