// Stand-in for the Spigot API: the entity kinds the host can spawn.
package org.bukkit.entity;

public enum EntityType {
	ARMOR_STAND, PLAYER, FIREBALL, PRIMED_TNT, DROPPED_ITEM, MINECART, BOAT
}
