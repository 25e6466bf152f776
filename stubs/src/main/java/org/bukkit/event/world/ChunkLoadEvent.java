// Stand-in for the Spigot API (not the real server): only what the plug-in and the console host use.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ChunkLoadEvent extends Event {

	private static final HandlerList handlers = new HandlerList();
	private final Chunk chunk;
	private final boolean newChunk;

	public ChunkLoadEvent(Chunk chunk, boolean newChunk) {
		this.chunk = chunk;
		this.newChunk = newChunk;
	}

	public Chunk getChunk() {
		return chunk;
	}

	public boolean isNewChunk() {
		return newChunk;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
