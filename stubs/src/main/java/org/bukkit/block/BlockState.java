// Stand-in for the Spigot API: a detached copy of a block's type and data (chests and shulker boxes add contents).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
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

	public Block getBlock() {
		if (block == null) throw new IllegalStateException("This block state is not placed in a world");
		return block;
	}

	public World getWorld() {
		return getBlock().getWorld();
	}

	public Location getLocation() {
		return getBlock().getLocation();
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

	public void setBlockData(BlockData data) {
		this.data = data.clone();
	}

	/** Writes this state's type and data back to its block. */
	public boolean update() {
		return update(false);
	}

	public boolean update(boolean force) {
		if (!force && getBlock().getType() != getType()) return false;
		getBlock().setBlockData(data);
		return true;
	}

	/** A copy of this state (contents included); host use for item metas. */
	public BlockState copy() {
		return of(block, data.clone());
	}
}
