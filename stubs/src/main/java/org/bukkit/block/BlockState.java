// Stand-in for the Spigot API: a detached copy of a block's type and data (chests and shulker boxes add contents).
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class BlockState {

	private final Block block;
	private BlockData data;

	protected BlockState(Block block, BlockData data) {
		this.block = block;
		this.data = data;
	}

	/** The state kind the game uses for this block (Chest, ShulkerBox, or a plain state); block may be null (item states). */
	public static BlockState of(Block block, BlockData data) {
		Material m = data.getMaterial();
		if (m == Material.CHEST) return new Chest(block, data);
		if (m.name().endsWith("SHULKER_BOX")) return new ShulkerBox(block, data);
		return new BlockState(block, data);
	}

	public Material getType() {
		return data.getMaterial();
	}

	public void setType(Material type) {
		if (type != data.getMaterial()) data = type.createBlockData();
	}

	public BlockData getBlockData() {
		return data.clone();
	}

	/** A copy of this state (contents included); host use for item metas. */
	public BlockState copy() {
		return of(block, data.clone());
	}
}
