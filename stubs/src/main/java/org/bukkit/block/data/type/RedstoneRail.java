// Stand-in for the Spigot API: powered, detector and activator rails.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Powerable;
import org.bukkit.block.data.Rail;

public interface RedstoneRail extends Powerable, Rail {
}
