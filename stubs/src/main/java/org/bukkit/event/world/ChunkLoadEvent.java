// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ChunkLoadEvent extends Event {

	private static final HandlerList handlers = new HandlerList();
	private final Chunk chunk;

	public ChunkLoadEvent(Chunk chunk, boolean newChunk) {
		this.chunk = chunk;
	}

	public Chunk getChunk() {
		return chunk;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
