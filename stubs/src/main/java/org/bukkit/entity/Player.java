// Stand-in for the Spigot API and its server: a player simulated from the console. Messages print as
// "[Name] text", action-bar messages as "[Name|actionbar] text"; its internal side holds the steering input.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

import host.internal.EntityHandle;
import host.internal.PlayerHandle;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer, ProjectileSource {

	private final boolean op;
	private final Map<String, Boolean> permissions = new HashMap<>();
	private boolean sneaking;
	private final Spigot spigot = new Spigot();

	/** A player (offline-mode UUID from the name) at the location; World.addEntity puts it in the world. */
	public Player(String name, World world, Location at, boolean op) {
		super(name, at(world, at), UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
		this.op = op;
	}

	private static Location at(World world, Location at) {
		Location l = at.clone();
		l.setWorld(world);
		return l;
	}

	@Override
	public EntityType getType() {
		return EntityType.PLAYER;
	}

	@Override
	protected EntityHandle createHandle() {
		return new PlayerHandle(this);
	}

	public boolean isOnline() {
		return Bukkit.getServer().getOnlinePlayers().contains(this);
	}

	public boolean isOp() {
		return op;
	}

	/** Host use (console "perm"): grant or revoke a permission node. */
	public void setPermission(String node, boolean value) {
		permissions.put(node.toLowerCase(), value);
	}

	@Override
	public boolean hasPermission(String node) {
		if (op) return true;
		return Boolean.TRUE.equals(permissions.get(node.toLowerCase()));
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	public Spigot spigot() {
		return spigot;
	}

	/** The chat parts of the Spigot API. */
	public class Spigot {

		public void sendMessage(ChatMessageType position, BaseComponent... components) {
			String text = BaseComponent.toPlainText(components);
			if (position == ChatMessageType.ACTION_BAR) System.out.println("[" + name + "|actionbar] " + text);
			else System.out.println("[" + name + "] " + text);
		}
	}

	/** Sends the inventory to the client again: nothing to do here. */
	public void updateInventory() {
	}

	public boolean isSneaking() {
		return sneaking;
	}

	public void setSneaking(boolean sneak) {
		sneaking = sneak;
	}

	/** PlayerTeleportEvent first (cancelled = stays); a riding player gets off; a player carrying passengers cannot. */
	@Override
	public boolean teleport(Location l, PlayerTeleportEvent.TeleportCause cause) {
		if (removed || !passengers.isEmpty()) return false;
		PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), l.clone(), cause);
		Bukkit.getPluginManager().callEvent(event);
		if (event.isCancelled()) return false;
		if (vehicle != null) leaveVehicle();
		moveTo(event.getTo());
		return true;
	}

	/** Death: PlayerDeathEvent, off the vehicle, then an immediate respawn at the world spawn with full health. */
	@Override
	protected void die() {
		Bukkit.getPluginManager().callEvent(new PlayerDeathEvent(this, new ArrayList<>(), 0, name + " died"));
		if (vehicle != null) vehicle.dismount(this, true);
		health = maxHealth;
		remainingAir = getMaximumAir();
		velocity = new Vector();
		moveTo(world.getSpawnLocation());
	}

	@Override
	public String toString() {
		return "Player[" + name + "]";
	}
}
