// Stand-in for the Spigot API: the meta of a chest or shulker box item, which can carry the block's state
// (its contents).
package org.bukkit.inventory.meta;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.inventory.InventoryHolder;

public class BlockStateMeta extends ItemMeta {

	private final Material type;
	private BlockState state;

	BlockStateMeta(Material type) {
		this.type = type;
	}

	/** A copy of the carried state, or a fresh empty one of the item's block. */
	public BlockState getBlockState() {
		return state != null ? state.copy() : BlockState.of(null, type.createBlockData());
	}

	public void setBlockState(BlockState state) {
		if (state.getType() != type) throw new IllegalArgumentException("Invalid blockState for " + type + ": " + state.getType());
		this.state = state.copy();
	}

	@Override
	public boolean isEmpty() {
		return super.isEmpty() && state == null;
	}

	@Override
	public BlockStateMeta clone() {
		BlockStateMeta c = (BlockStateMeta) super.clone();
		c.state = state == null ? null : state.copy();
		return c;
	}

	private Object contents() {
		if (state instanceof InventoryHolder) return Arrays.asList(((InventoryHolder) state).getInventory().getContents());
		return state == null ? null : state.getBlockData();
	}

	@Override
	public boolean equals(Object o) {
		if (!super.equals(o)) return false;
		BlockStateMeta m = (BlockStateMeta) o;
		return type == m.type && java.util.Objects.equals(contents(), m.contents());
	}

	@Override
	public int hashCode() {
		return super.hashCode() * 31 + java.util.Objects.hashCode(contents());
	}
}
