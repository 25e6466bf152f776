// Stand-in for the Spigot API: a dispenser's block data.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;

public interface Dispenser extends Directional {
}
