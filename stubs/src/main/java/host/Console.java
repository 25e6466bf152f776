// Stand-in for the Spigot server (not part of the plug-in): the console server that hosts the plug-in.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

import host.internal.PlayerHandle;

/**
 * The console server: one flat world "world", the plug-ins of plugins/ (or of a class loader), and console verbs
 * read line by line. Each verb does what a player or admin does on a real server and fires the same events.
 * Tests: {@code Console c = new Console(dir, getClass().getClassLoader()); String out = c.run("join Alex op"); c.stop();}
 */
public class Console {

	static final String VERBS = "join quit as perm give hold tp look place use attack sneak input click put close inv setblock damage"
			+ " piston dispense mount portal kill chunkload tick entities stop";

	private static final Map<String, String> USAGE = new HashMap<String, String>();
	static {
		String[] u = {
			"join <player> [op]", "quit <player>", "as <player> <command> [args]", "perm <player> <node> [true|false]",
			"give <player> <MATERIAL> [amount]", "hold <player> <slot 0-8>", "tp <player> <x> <y> <z> [yaw pitch]",
			"look <player> <yaw> <pitch>", "place <player> <x> <y> <z>", "use <player> [entityId]", "attack <player> <entityId>",
			"sneak <player> on|off", "input <player> <forward> <sideways> [jump]", "click <player> <slot> [shift]",
			"put <player> <slot> <MATERIAL> [amount]", "close <player>", "inv <player>", "setblock <x> <y> <z> <MATERIAL> [data]",
			"damage <entityId> <amount> [CAUSE]", "piston <x> <y> <z> <FACE> extend|retract", "dispense <x> <y> <z> <MATERIAL>",
			"mount <entityId> <vehicleId>", "portal <entityId>", "kill <player>", "chunkload <chunkX> <chunkZ>", "tick [n]",
			"entities [radius]", "stop"};
		for (String s : u) {
			USAGE.put(s.split(" ")[0], s);
		}
	}

	/** A bad argument: the verb's usage (or this message) is printed. */
	private static class Bad extends RuntimeException {
		Bad(String message) {
			super(message);
		}
	}

	private final Server server;
	private final World world;
	private final PluginHost plugins;
	private boolean stopped;

	/** The server with the jars of workDir/plugins, or with the plug-in that pluginLoader holds (its plugin.yml). */
	public Console(File workDir, ClassLoader pluginLoader) {
		Output.install();
		server = new Server(new ConsoleSender());
		plugins = new PluginHost(workDir);
		if (pluginLoader != null) {
			plugins.loadFrom(pluginLoader);
		} else {
			plugins.loadJars();
		}
		plugins.loadAll();
		world = new World("world");
		server.addWorld(world);
		plugins.enableAll();
		System.out.println("Done: world \"world\" ready, " + plugins.getPlugins().size() + " plug-in(s). Verbs: " + VERBS);
	}

	public static void main(String[] args) throws Exception {
		Console console = new Console(new File("."), null);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while (!console.stopped && (line = in.readLine()) != null) {
			if (line.isBlank() || line.trim().startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			console.run(line);
		}
		console.stop();
		System.exit(0);
	}

	/** Runs one console line; returns everything printed meanwhile (it is printed as well). */
	public String run(String line) {
		if (stopped) {
			System.out.println("The server has stopped.");
			return "The server has stopped." + System.lineSeparator();
		}
		Output.startCapture();
		try {
			verb(line.trim());
		} catch (Bad e) {
			System.out.println(e.getMessage());
		} catch (Throwable e) {
			System.out.println("Error while running \"" + line.trim() + "\": " + e);
			e.printStackTrace();
		}
		return Output.stopCapture();
	}

	/** Disables the plug-ins and stops the server (once). */
	public void stop() {
		if (stopped) {
			return;
		}
		stopped = true;
		plugins.disableAll();
		System.out.println("Server stopped.");
		Output.uninstall();
	}

	// ---- verbs

	private void verb(String line) {
		if (line.startsWith("/")) {
			line = line.substring(1);
		}
		String[] a = line.isEmpty() ? new String[0] : line.split("\\s+");
		if (a.length == 0) {
			return;
		}
		String v = a[0].toLowerCase(Locale.ROOT);
		if (!USAGE.containsKey(v)) {
			if (!plugins.dispatch(server.getConsoleSender(), line)) {
				System.out.println("Unknown verb or command \"" + a[0] + "\". Verbs: " + VERBS + "; or a plug-in command.");
			}
			return;
		}
		try {
			switch (v) {
			case "join": join(a); break;
			case "quit": quit(player(a, 1)); break;
			case "as": as(a); break;
			case "perm": perm(a); break;
			case "give": give(a); break;
			case "hold": hold(a); break;
			case "tp": tp(a); break;
			case "look": look(a); break;
			case "place": place(a); break;
			case "use": use(a); break;
			case "attack": attack(a); break;
			case "sneak": sneak(a); break;
			case "input": input(a); break;
			case "click": click(player(a, 1), integer(a, 2), a.length > 3 && a[3].equalsIgnoreCase("shift")); break;
			case "put": put(a); break;
			case "close": close(player(a, 1)); break;
			case "inv": inv(player(a, 1)); break;
			case "setblock": setblock(a); break;
			case "damage": damage(a); break;
			case "piston": piston(a); break;
			case "dispense": dispense(a); break;
			case "mount": mount(a); break;
			case "portal": portal(a); break;
			case "kill": kill(player(a, 1)); break;
			case "chunkload": chunkload(a); break;
			case "tick": tick(a); break;
			case "entities": entities(a); break;
			default: stop();
			}
		} catch (Bad e) {
			throw new Bad(e.getMessage() != null ? e.getMessage() : "Usage: " + USAGE.get(v));
		}
	}

	private void join(String[] a) {
		String name = arg(a, 1);
		if (server.getPlayer(name) != null && server.getPlayer(name).getName().equalsIgnoreCase(name)) {
			throw new Bad(name + " is already online");
		}
		// Only PlayerJoinEvent is fired in this stub; a Spigot server fires login events such as
		// PlayerLoginEvent before it, and listeners on those never run here.
		Player p = new Player(name, world, world.getSpawnLocation(), a.length > 2 && a[2].equalsIgnoreCase("op"));
		world.addEntity(p);
		server.addPlayer(p);
		fire(new PlayerJoinEvent(p, name + " joined the game"));
		System.out.println(name + " joined the game" + (p.isOp() ? " (op)" : "") + " as entity " + p.getEntityId() + " at " + pos(p.getLocation()));
	}

	private void quit(Player p) {
		fire(new PlayerQuitEvent(p, p.getName() + " left the game"));
		p.closeInventory();
		if (p.getVehicle() != null) {
			p.leaveVehicle();
		}
		server.removePlayer(p);
		p.remove();
		System.out.println(p.getName() + " left the game");
	}

	private void as(String[] a) {
		Player p = player(a, 1);
		String line = String.join(" ", Arrays.copyOfRange(a, 2, a.length));
		if (line.startsWith("/")) {
			line = line.substring(1);
		}
		if (line.isEmpty()) {
			throw new Bad(null);
		}
		if (!plugins.dispatch(p, line)) {
			p.sendMessage("Unknown command. Type \"/help\" for help.");
		}
	}

	private void perm(String[] a) {
		Player p = player(a, 1);
		boolean value = a.length < 4 || bool(a[3]);
		p.setPermission(arg(a, 2), value);
		System.out.println(p.getName() + ": permission " + a[2] + " = " + value);
	}

	private void give(String[] a) {
		Player p = player(a, 1);
		Material m = material(a, 2);
		int amount = a.length > 3 ? integer(a, 3) : 1;
		if (amount < 1) {
			throw new Bad(null);
		}
		Map<Integer, ItemStack> left = p.getInventory().addItem(new ItemStack(m, amount));
		int notGiven = left.values().stream().mapToInt(ItemStack::getAmount).sum();
		System.out.println("Gave " + (amount - notGiven) + " " + m + " to " + p.getName() + (notGiven > 0 ? " (" + notGiven + " did not fit)" : ""));
	}

	private void hold(String[] a) {
		Player p = player(a, 1);
		int slot = integer(a, 2);
		if (slot < 0 || slot > 8) {
			throw new Bad(null);
		}
		p.getInventory().setHeldItemSlot(slot);
		System.out.println(p.getName() + " holds slot " + slot + ": " + describe(p.getInventory().getItemInMainHand()));
	}

	private void tp(String[] a) {
		Player p = player(a, 1);
		Location l = p.getLocation();
		Location to = new Location(world, number(a, 2), number(a, 3), number(a, 4), l.getYaw(), l.getPitch());
		if (a.length > 5) {
			to.setYaw((float) number(a, 5));
			to.setPitch((float) number(a, 6));
		}
		if (p.teleport(to, TeleportCause.COMMAND)) {
			System.out.println(p.getName() + " teleported to " + pos(p.getLocation()));
		} else {
			System.out.println(p.getName() + " was not teleported (cancelled or carrying a passenger)");
		}
	}

	private void look(String[] a) {
		Player p = player(a, 1);
		p.setRotation((float) number(a, 2), (float) number(a, 3));
		System.out.println(p.getName() + " looks at yaw " + fmt(p.getLocation().getYaw()) + " pitch " + fmt(p.getLocation().getPitch()));
	}

	/** Right-click on the top of the block below x y z with the held item: a block is placed, a minecart or boat put down. */
	private void place(String[] a) {
		Player p = player(a, 1);
		Block target = world.getBlockAt(integer(a, 2), integer(a, 3), integer(a, 4));
		Block against = target.getRelative(BlockFace.DOWN);
		ItemStack held = p.getInventory().getItemInMainHand();
		if (empty(held)) {
			throw new Bad(p.getName() + " holds nothing to place");
		}
		Material m = held.getType();
		boolean cart = m == Material.MINECART;
		boolean boat = m.name().endsWith("_BOAT");
		Block clicked = cart ? target : against;
		if (fire(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, held, clicked, BlockFace.UP, EquipmentSlot.HAND)).isCancelled()) {
			System.out.println(p.getName() + " right-clicked block " + blockPos(clicked) + ": PlayerInteractEvent cancelled");
			return;
		}
		if (cart || boat) {
			if (cart && !target.getType().name().endsWith("RAIL")) {
				System.out.println("A minecart can only be put on a rail; " + blockPos(target) + " is " + target.getType());
				return;
			}
			Entity e = world.spawnEntity(target.getLocation().add(0.5, cart ? 0.0625 : 0, 0.5), cart ? EntityType.MINECART : EntityType.BOAT);
			consumeOne(p);
			System.out.println(p.getName() + " put down a " + e.getType() + " (entity " + e.getEntityId() + ") at " + pos(e.getLocation()));
			return;
		}
		if (!m.isBlock()) {
			System.out.println(p.getName() + " right-clicked block " + blockPos(against) + " with " + m + " (not a block: nothing placed)");
			return;
		}
		BlockState replaced = target.getState();
		BlockData before = target.getBlockData();
		target.setType(m);
		// canBuild is always passed as true in this stub, whereas Spigot works it out from build
		// rules such as spawn protection; a placement stands unless a listener cancels it.
		BlockPlaceEvent event = new BlockPlaceEvent(target, replaced, against, held, p, true, EquipmentSlot.HAND);
		if (fire(event).isCancelled()) {
			target.setBlockData(before);
			System.out.println(p.getName() + " did not place " + m + " at " + blockPos(target) + ": BlockPlaceEvent cancelled");
			return;
		}
		consumeOne(p);
		System.out.println(p.getName() + " placed " + m + " at " + blockPos(target));
	}

	private void consumeOne(Player p) {
		if (p.getGameMode() == GameMode.CREATIVE) {
			return;
		}
		ItemStack held = p.getInventory().getItemInMainHand();
		if (!empty(held)) {
			held.setAmount(held.getAmount() - 1);
			p.getInventory().setItemInMainHand(held.getAmount() > 0 ? held : null);
		}
	}

	/** Right-click: the air with the held item, or an entity (PlayerInteractAtEntityEvent, then PlayerInteractEntityEvent). */
	private void use(String[] a) {
		Player p = player(a, 1);
		ItemStack held = p.getInventory().getItemInMainHand();
		if (a.length < 3) {
			if (empty(held)) {
				System.out.println(p.getName() + " right-clicked the air with an empty hand (no event)");
				return;
			}
			PlayerInteractEvent event = fire(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, held, null, null, EquipmentSlot.HAND));
			System.out.println(p.getName() + " right-clicked the air with " + describe(held) + (event.isCancelled() ? " (PlayerInteractEvent cancelled)" : ""));
			return;
		}
		Entity e = entity(a, 2);
		if (e == p) {
			throw new Bad("A player cannot click itself");
		}
		List<String> notes = new ArrayList<String>();
		State before = new State(p);
		PlayerInteractAtEntityEvent at = fire(new PlayerInteractAtEntityEvent(p, e, new Vector(0, e.getHeight() / 2, 0), EquipmentSlot.HAND));
		if (at.isCancelled()) {
			notes.add("PlayerInteractAtEntityEvent cancelled");
		} else if (e instanceof ArmorStand && !e.isDead()) {
			manipulate(p, (ArmorStand) e, notes);
		}
		PlayerInteractEntityEvent ie = fire(new PlayerInteractEntityEvent(p, e, EquipmentSlot.HAND));
		if (ie.isCancelled()) {
			notes.add("PlayerInteractEntityEvent cancelled");
		} else if ((e instanceof Minecart || e instanceof Boat) && !p.isSneaking() && e.getPassengers().isEmpty() && !e.isDead()) {
			if (!e.addPassenger(p)) {
				notes.add("EntityMountEvent cancelled");
			}
		}
		before.changes(p, notes);
		System.out.println(p.getName() + " right-clicked entity " + e.getEntityId() + " (" + e.getType() + ")" + (notes.isEmpty() ? "" : ": " + String.join(", ", notes)));
	}

	/** As an armor stand does: the held item goes to its slot (or the head item is taken), PlayerArmorStandManipulateEvent first. */
	private void manipulate(Player p, ArmorStand stand, List<String> notes) {
		ItemStack held = p.getInventory().getItemInMainHand();
		// With an empty hand the head slot is always taken in this stub, whereas the game picks
		// the slot by the height clicked on the stand.
		EquipmentSlot slot = empty(held) ? EquipmentSlot.HEAD : armorSlot(held.getType());
		if (slot == null) {
			slot = EquipmentSlot.HAND;
		}
		ItemStack standItem = stand.getEquipment().getItem(slot);
		if ((empty(held) && empty(standItem)) || (slot == EquipmentSlot.HAND && !stand.hasArms())) {
			return;
		}
		PlayerArmorStandManipulateEvent event = fire(new PlayerArmorStandManipulateEvent(p, stand, held, standItem, slot, EquipmentSlot.HAND));
		if (event.isCancelled()) {
			notes.add("PlayerArmorStandManipulateEvent cancelled");
			return;
		}
		stand.getEquipment().setItem(slot, empty(held) ? null : held);
		p.getInventory().setItemInMainHand(empty(standItem) ? null : standItem);
		notes.add("swapped " + describe(held) + " with the stand's " + slot + " item " + describe(standItem));
	}

	private static EquipmentSlot armorSlot(Material m) {
		String n = m.name();
		// Skulls such as SKELETON_SKULL end in _SKULL and get no slot here, though the game lets
		// them be worn on the head; the dispense verb uses this too.
		if (n.endsWith("_HELMET") || n.endsWith("_HEAD") || n.equals("CARVED_PUMPKIN")) {
			return EquipmentSlot.HEAD;
		}
		if (n.endsWith("_CHESTPLATE") || n.equals("ELYTRA")) {
			return EquipmentSlot.CHEST;
		}
		if (n.endsWith("_LEGGINGS")) {
			return EquipmentSlot.LEGS;
		}
		if (n.endsWith("_BOOTS")) {
			return EquipmentSlot.FEET;
		}
		return null;
	}

	/** Left-click on an entity: a fist hit of 1 (EntityDamageByEntityEvent, ENTITY_ATTACK). */
	private void attack(String[] a) {
		Player p = player(a, 1);
		Entity e = entity(a, 2);
		if (e == p) {
			throw new Bad("A player cannot hit itself");
		}
		String before = health(e);
		State state = new State(p);
		boolean dealt = e.damage(1, p, DamageCause.ENTITY_ATTACK);
		List<String> notes = new ArrayList<String>();
		notes.add(dealt ? "health " + before + " -> " + health(e) + (e.isDead() ? ", it is gone" : "") : "no damage (cancelled or invulnerable)");
		state.changes(p, notes);
		System.out.println(p.getName() + " attacked entity " + e.getEntityId() + " (" + e.getType() + "): " + String.join(", ", notes));
	}

	private void sneak(String[] a) {
		Player p = player(a, 1);
		boolean on = onOff(arg(a, 2));
		// setSneaking fires no PlayerToggleSneakEvent in this stub, while on Spigot the client's
		// sneak key does, so listeners on that event never see these verbs.
		p.setSneaking(on);
		String msg = p.getName() + (on ? " sneaks" : " stops sneaking");
		Entity vehicle = p.getVehicle();
		if (on && vehicle != null) {
			msg += p.leaveVehicle() ? " and gets off entity " + vehicle.getEntityId() : "; still riding entity " + vehicle.getEntityId() + " (EntityDismountEvent cancelled)";
		}
		System.out.println(msg);
	}

	/** The rider's steering keys, kept on the player's internal object as the client sends them. */
	private void input(String[] a) {
		Player p = player(a, 1);
		float forward = (float) number(a, 2);
		float sideways = (float) number(a, 3);
		boolean jump = a.length > 4 && (a[4].equalsIgnoreCase("jump") || bool(a[4]));
		if (Math.abs(forward) > 1 || Math.abs(sideways) > 1) {
			throw new Bad(null);
		}
		PlayerHandle handle = (PlayerHandle) p.getHandle();
		handle.forward = forward;
		handle.sideways = sideways;
		handle.jumping = jump;
		System.out.println(p.getName() + " steers forward " + fmt(forward) + " sideways " + fmt(sideways) + (jump ? " jumping" : ""));
	}

	/**
	 * A click in the open view (the player's own inventory when none is open). Raw slots: the top inventory first,
	 * then the player's storage slots 9-35, then the hotbar 0-8. Plain: pick up / put down / swap with the cursor;
	 * shift: move to the other inventory. InventoryClickEvent first; a cancelled click moves nothing.
	 */
	private void click(Player p, int raw, boolean shift) {
		InventoryView view = p.getOpenInventory();
		Inventory top = view.getTopInventory();
		Inventory bottom = view.getBottomInventory();
		Inventory inv = bottom;
		int slot;
		InventoryType.SlotType type = InventoryType.SlotType.CONTAINER;
		if (raw < 0 || raw >= top.getSize() + 36) {
			throw new Bad("Slot " + raw + " is out of range 0-" + (top.getSize() + 35) + " (" + top.getSize() + " slots of \"" + view.getTitle() + "\", then 36 of the player)");
		} else if (raw < top.getSize()) {
			inv = top;
			slot = raw;
		} else if (raw < top.getSize() + 27) {
			slot = raw - top.getSize() + 9;
		} else {
			slot = raw - top.getSize() - 27;
			type = InventoryType.SlotType.QUICKBAR;
		}
		ItemStack current = inv.getItem(slot);
		ItemStack cursor = p.getItemOnCursor();
		InventoryAction action;
		if (shift) {
			action = empty(current) ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
		} else if (empty(cursor)) {
			action = empty(current) ? InventoryAction.NOTHING : InventoryAction.PICKUP_ALL;
		} else if (empty(current)) {
			action = InventoryAction.PLACE_ALL;
		} else if (current.isSimilar(cursor)) {
			action = current.getAmount() + cursor.getAmount() <= current.getMaxStackSize() ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_SOME;
		} else {
			action = InventoryAction.SWAP_WITH_CURSOR;
		}
		String where = p.getName() + " clicked slot " + raw + " of \"" + view.getTitle() + "\"";
		InventoryClickEvent event = fire(new InventoryClickEvent(view, type, raw, shift ? ClickType.SHIFT_LEFT : ClickType.LEFT, action));
		if (event.isCancelled()) {
			System.out.println(where + ": InventoryClickEvent cancelled, nothing moved");
			return;
		}
		switch (action) {
		case PICKUP_ALL:
		case SWAP_WITH_CURSOR:
			p.setItemOnCursor(current);
			inv.setItem(slot, empty(cursor) ? null : cursor);
			break;
		case PLACE_ALL:
		case PLACE_SOME:
			if (empty(current)) {
				inv.setItem(slot, cursor);
				p.setItemOnCursor(null);
			} else {
				int total = current.getAmount() + cursor.getAmount();
				int max = current.getMaxStackSize();
				current.setAmount(Math.min(total, max));
				inv.setItem(slot, current);
				cursor.setAmount(total - Math.min(total, max));
				p.setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
			}
			break;
		case MOVE_TO_OTHER_INVENTORY:
			Map<Integer, ItemStack> left = (inv == top ? bottom : top).addItem(current.clone());
			inv.setItem(slot, left.isEmpty() ? null : left.values().iterator().next());
			break;
		default:
			break;
		}
		System.out.println(where + " (" + action + "): slot holds " + describe(inv.getItem(slot)) + ", cursor holds " + describe(p.getItemOnCursor()));
	}

	/** The player brings items on the cursor (the cursor's old items go to the inventory) and clicks them into the slot. */
	private void put(String[] a) {
		Player p = player(a, 1);
		int raw = integer(a, 2);
		Material m = material(a, 3);
		int amount = a.length > 4 ? integer(a, 4) : 1;
		if (amount < 1) {
			throw new Bad(null);
		}
		if (!empty(p.getItemOnCursor())) {
			p.getInventory().addItem(p.getItemOnCursor());
		}
		p.setItemOnCursor(new ItemStack(m, amount));
		click(p, raw, false);
	}

	/** Closes the open inventory (InventoryCloseEvent); items left on the cursor go back into the player's inventory. */
	private void close(Player p) {
		InventoryView view = p.getOpenInventory();
		p.closeInventory();
		if (!empty(p.getItemOnCursor())) {
			p.getInventory().addItem(p.getItemOnCursor());
			p.setItemOnCursor(null);
		}
		System.out.println(p.getName() + " closed \"" + view.getTitle() + "\"");
	}

	private void inv(Player p) {
		System.out.println(p.getName() + ": held slot " + p.getInventory().getHeldItemSlot() + ", game mode " + p.getGameMode());
		for (int i = 0; i < 36; i++) {
			if (!empty(p.getInventory().getItem(i))) {
				System.out.println("  slot " + i + ": " + describe(p.getInventory().getItem(i)));
			}
		}
		if (!empty(p.getInventory().getItemInOffHand())) {
			System.out.println("  off hand: " + describe(p.getInventory().getItemInOffHand()));
		}
		if (!empty(p.getItemOnCursor())) {
			System.out.println("  cursor: " + describe(p.getItemOnCursor()));
		}
		InventoryView view = p.getOpenInventory();
		Inventory top = view.getTopInventory();
		System.out.println("  open: \"" + view.getTitle() + "\" (" + top.getSize() + " slots)");
		for (int i = 0; i < top.getSize(); i++) {
			if (!empty(top.getItem(i))) {
				System.out.println("    slot " + i + ": " + describe(top.getItem(i)));
			}
		}
	}

	/** data as in the game: e.g. age=7, facing=north, shape=north_south,powered=true (brackets optional). */
	private void setblock(String[] a) {
		Block b = world.getBlockAt(integer(a, 1), integer(a, 2), integer(a, 3));
		BlockData data;
		try {
			data = material(a, 4).createBlockData(a.length > 5 ? String.join("", Arrays.copyOfRange(a, 5, a.length)) : "");
		} catch (IllegalArgumentException e) {
			throw new Bad(e.getMessage());
		}
		b.setBlockData(data);
		System.out.println("Block " + blockPos(b) + " is now " + b.getBlockData().getAsString());
	}

	private void damage(String[] a) {
		Entity e = entity(a, 1);
		double amount = number(a, 2);
		DamageCause cause = a.length > 3 ? constant(DamageCause.class, a[3]) : DamageCause.CUSTOM;
		String before = health(e);
		boolean dealt = e.damage(amount, null, cause);
		System.out.println("Entity " + e.getEntityId() + " (" + e.getType() + ") " + cause + " damage " + fmt(amount) + ": "
				+ (dealt ? "health " + before + " -> " + health(e) + (e.isDead() ? ", it is gone" : "") : "none taken (cancelled or invulnerable)"));
	}

	/** A piston at x y z facing FACE: extending pushes up to 12 blocks; retracting (sticky) pulls the block in front of its head. */
	private void piston(String[] a) {
		// The block at x y z is never checked to be a piston, and no piston head is placed; only
		// the blocks ahead are moved.
		Block piston = world.getBlockAt(integer(a, 1), integer(a, 2), integer(a, 3));
		BlockFace face = constant(BlockFace.class, arg(a, 4));
		if (face.getModX() == 0 && face.getModY() == 0 && face.getModZ() == 0) {
			throw new Bad(null);
		}
		String mode = arg(a, 5).toLowerCase(Locale.ROOT);
		List<Block> blocks = new ArrayList<Block>();
		if (mode.equals("extend")) {
			// Any non-empty, non-liquid block is pushed in this stub, obsidian and bedrock
			// included, which a game piston cannot move; only the 12-block limit is checked.
			for (Block b = piston.getRelative(face); !b.isEmpty() && !b.isLiquid(); b = b.getRelative(face)) {
				if (blocks.size() == 12) {
					System.out.println("The piston at " + blockPos(piston) + " cannot push more than 12 blocks (no event)");
					return;
				}
				blocks.add(b);
			}
			if (fire(new BlockPistonExtendEvent(piston, blocks, face)).isCancelled()) {
				System.out.println("Piston at " + blockPos(piston) + ": BlockPistonExtendEvent cancelled");
				return;
			}
			int pushed = 0;
			for (Entity e : new ArrayList<Entity>(world.getEntities())) {
				Block at = e.getLocation().getBlock();
				if (at.equals(piston.getRelative(face)) || blocks.contains(at)) {
					e.teleport(e.getLocation().add(face.getModX(), face.getModY(), face.getModZ()));
					pushed++;
				}
			}
			for (int i = blocks.size() - 1; i >= 0; i--) {
				blocks.get(i).getRelative(face).setBlockData(blocks.get(i).getBlockData());
				blocks.get(i).setType(Material.AIR);
			}
			System.out.println("Piston at " + blockPos(piston) + " extended " + face + ": moved " + blocks.size() + " block(s), pushed " + pushed + " entit(ies)");
		} else if (mode.equals("retract")) {
			Block pulled = piston.getRelative(face).getRelative(face);
			if (!pulled.isEmpty() && !pulled.isLiquid()) {
				blocks.add(pulled);
			}
			if (fire(new BlockPistonRetractEvent(piston, blocks, face.getOppositeFace())).isCancelled()) {
				System.out.println("Piston at " + blockPos(piston) + ": BlockPistonRetractEvent cancelled");
				return;
			}
			if (!blocks.isEmpty()) {
				piston.getRelative(face).setBlockData(pulled.getBlockData());
				pulled.setType(Material.AIR);
			}
			System.out.println("Piston at " + blockPos(piston) + " retracted: pulled " + blocks.size() + " block(s)");
		} else {
			throw new Bad(null);
		}
	}

	/** The dispenser at x y z shoots one item: armour goes onto a living entity in front of it, anything else is dropped. */
	private void dispense(String[] a) {
		Block block = world.getBlockAt(integer(a, 1), integer(a, 2), integer(a, 3));
		// The item comes from the argument and not from the dispenser's inventory, which is left
		// as it is. Anything that is not armour is dropped, whereas a game dispenser shoots
		// arrows, fire charges and other projectiles.
		ItemStack item = new ItemStack(material(a, 4));
		if (block.getType() != Material.DISPENSER) {
			throw new Bad("There is no dispenser at " + blockPos(block) + " (use setblock ... DISPENSER facing=...)");
		}
		BlockFace facing = ((Directional) block.getBlockData()).getFacing();
		Vector velocity = new Vector(facing.getModX(), facing.getModY(), facing.getModZ());
		BlockDispenseEvent event = fire(new BlockDispenseEvent(block, item, velocity));
		if (event.isCancelled()) {
			System.out.println("Dispenser at " + blockPos(block) + ": BlockDispenseEvent cancelled");
			return;
		}
		Block front = block.getRelative(facing);
		EquipmentSlot slot = armorSlot(item.getType());
		if (slot != null) {
			for (Entity e : world.getEntities()) {
				// Players are skipped in this stub, though a game dispenser also puts armour on a
				// player standing in front of it.
				if (e instanceof LivingEntity && !(e instanceof Player) && e.getLocation().getBlock().equals(front)
						&& empty(((LivingEntity) e).getEquipment().getItem(slot))) {
					((LivingEntity) e).getEquipment().setItem(slot, item);
					System.out.println("Dispenser at " + blockPos(block) + " put " + item.getType() + " on entity " + e.getEntityId() + " (" + slot + ")");
					return;
				}
			}
		}
		Entity dropped = world.dropItem(front.getLocation().add(0.5, 0.5, 0.5), item);
		System.out.println("Dispenser at " + blockPos(block) + " dropped " + item.getType() + " (entity " + dropped.getEntityId() + ")");
	}

	private void mount(String[] a) {
		Entity e = entity(a, 1);
		Entity v = entity(a, 2);
		if (v.addPassenger(e)) {
			System.out.println("Entity " + e.getEntityId() + " now rides entity " + v.getEntityId());
		} else {
			System.out.println("Entity " + e.getEntityId() + " did not mount entity " + v.getEntityId() + " (EntityMountEvent cancelled or not possible)");
		}
	}

	/** The entity steps into a nether portal. There is no other world, so an allowed travel leaves it where it is. */
	private void portal(String[] a) {
		Entity e = entity(a, 1);
		if (e instanceof Player) {
			throw new Bad("Players travel with PlayerPortalEvent, which this server does not fire; give a non-player entity");
		}
		EntityPortalEvent event = fire(new EntityPortalEvent(e, e.getLocation(), e.getLocation()));
		System.out.println("Entity " + e.getEntityId() + " (" + e.getType() + ") in a portal: "
				+ (event.isCancelled() ? "EntityPortalEvent cancelled" : "travel allowed, but there is no other world, so it stays"));
	}

	/** As /kill: VOID damage beyond any health; the player dies (PlayerDeathEvent) and respawns. */
	private void kill(Player p) {
		boolean dealt = p.damage(Float.MAX_VALUE, null, DamageCause.VOID);
		System.out.println(dealt ? p.getName() + " was killed and respawned at " + pos(p.getLocation()) : p.getName() + " was not killed (damage cancelled)");
	}

	private void chunkload(String[] a) {
		Chunk c = world.getChunkAt(integer(a, 1), integer(a, 2));
		// isNewChunk is always false in this stub, whereas Spigot passes true for a chunk
		// generated for the first time.
		fire(new ChunkLoadEvent(c, false));
		System.out.println("Chunk " + c.getX() + " " + c.getZ() + " loaded (ChunkLoadEvent, " + c.getEntities().length + " entities)");
	}

	private void tick(String[] a) {
		int n = a.length > 1 ? integer(a, 1) : 1;
		if (n < 1) {
			throw new Bad(null);
		}
		for (int i = 0; i < n; i++) {
			server.tick();
		}
		System.out.println("Tick " + server.getCurrentTick());
	}

	/** id, type, custom name, position, yaw, passengers, health, gravity; within radius of the spawn point if given. */
	private void entities(String[] a) {
		double radius = a.length > 1 ? number(a, 1) : -1;
		Location spawn = world.getSpawnLocation();
		int n = 0;
		for (Entity e : world.getEntities()) {
			Location l = e.getLocation();
			if (radius >= 0 && l.distance(spawn) > radius) {
				continue;
			}
			StringBuilder passengers = new StringBuilder();
			for (Entity p : e.getPassengers()) {
				passengers.append(passengers.length() > 0 ? "," : "").append(p.getEntityId());
			}
			System.out.println("#" + e.getEntityId() + " " + e.getType() + " name=" + (e.getCustomName() == null ? "-" : "\"" + e.getCustomName() + "\"")
					+ " at " + pos(l) + " yaw " + fmt(l.getYaw()) + " passenger=" + (passengers.length() == 0 ? "-" : passengers)
					+ " health=" + health(e) + " gravity=" + e.hasGravity());
			n++;
		}
		System.out.println(n + " entit" + (n == 1 ? "y" : "ies"));
	}

	// ---- helpers

	/** What the player rides and has open, to report what a click changed. */
	private static class State {
		final Entity vehicle;
		final InventoryView view;

		State(Player p) {
			vehicle = p.getVehicle();
			view = p.getOpenInventory();
		}

		void changes(Player p, List<String> notes) {
			if (p.getVehicle() != vehicle) {
				notes.add(p.getVehicle() == null ? p.getName() + " got off" : p.getName() + " now rides entity " + p.getVehicle().getEntityId());
			}
			InventoryView now = p.getOpenInventory();
			if (now.getTopInventory() != view.getTopInventory()) {
				notes.add(p.getName() + " has \"" + now.getTitle() + "\" open");
			}
		}
	}

	private static <T extends Event> T fire(T event) {
		Bukkit.getPluginManager().callEvent(event);
		return event;
	}

	private static String arg(String[] a, int i) {
		if (i >= a.length) {
			throw new Bad(null);
		}
		return a[i];
	}

	private static int integer(String[] a, int i) {
		try {
			return Integer.parseInt(arg(a, i));
		} catch (NumberFormatException e) {
			throw new Bad(null);
		}
	}

	private static double number(String[] a, int i) {
		try {
			return Double.parseDouble(arg(a, i));
		} catch (NumberFormatException e) {
			throw new Bad(null);
		}
	}

	private static boolean bool(String s) {
		if (s.equalsIgnoreCase("true")) {
			return true;
		}
		if (s.equalsIgnoreCase("false")) {
			return false;
		}
		throw new Bad(null);
	}

	private static boolean onOff(String s) {
		if (s.equalsIgnoreCase("on")) {
			return true;
		}
		if (s.equalsIgnoreCase("off")) {
			return false;
		}
		throw new Bad(null);
	}

	private static <E extends Enum<E>> E constant(Class<E> type, String name) {
		try {
			return Enum.valueOf(type, name.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			throw new Bad("Unknown " + type.getSimpleName() + " " + name);
		}
	}

	private static Material material(String[] a, int i) {
		Material m = Material.getMaterial(arg(a, i).toUpperCase(Locale.ROOT));
		if (m == null) {
			throw new Bad("Unknown material " + a[i]);
		}
		return m;
	}

	private Player player(String[] a, int i) {
		String name = arg(a, i);
		for (Player p : server.getOnlinePlayers()) {
			if (p.getName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		throw new Bad("No player named " + name + " is online");
	}

	private Entity entity(String[] a, int i) {
		Entity e = world.getEntityById(integer(a, i));
		if (e == null) {
			throw new Bad("No entity with id " + a[i]);
		}
		return e;
	}

	private static boolean empty(ItemStack item) {
		return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
	}

	/** MATERIAL xN, with the display name and lore when the item has them. */
	static String describe(ItemStack item) {
		if (empty(item)) {
			return "nothing";
		}
		String s = item.getType() + " x" + item.getAmount();
		if (item.hasItemMeta()) {
			ItemMeta meta = item.getItemMeta();
			if (meta.hasDisplayName()) {
				s += " \"" + meta.getDisplayName() + "\"";
			}
			if (meta.hasLore()) {
				s += " lore=[" + String.join(" | ", meta.getLore()) + "]";
			}
		}
		return s;
	}

	private static String health(Entity e) {
		if (!(e instanceof LivingEntity)) {
			return "-";
		}
		return fmt(((LivingEntity) e).getHealth()) + "/" + fmt(((LivingEntity) e).getMaxHealth());
	}

	private static String fmt(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	private static String pos(Location l) {
		return fmt(l.getX()) + " " + fmt(l.getY()) + " " + fmt(l.getZ());
	}

	private static String blockPos(Block b) {
		return b.getX() + " " + b.getY() + " " + b.getZ();
	}
}
