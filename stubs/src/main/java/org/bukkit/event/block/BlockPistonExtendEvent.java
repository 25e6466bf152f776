// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.event.block;

import java.util.Collections;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.HandlerList;

public class BlockPistonExtendEvent extends BlockPistonEvent {

	private static final HandlerList handlers = new HandlerList();
	private final List<Block> blocks;

	public BlockPistonExtendEvent(Block block, List<Block> blocks, BlockFace direction) {
		super(block, direction);
		this.blocks = blocks;
	}

	/** The blocks that the piston moves. */
	public List<Block> getBlocks() {
		return Collections.unmodifiableList(blocks);
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
