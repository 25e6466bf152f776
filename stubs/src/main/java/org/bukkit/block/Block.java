// Stand-in for the Spigot API: one block position of a world (equal by world and position).
package org.bukkit.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

public class Block {

	private final World world;
	private final int x;
	private final int y;
	private final int z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public Material getType() {
		return world.getBlockDataAt(x, y, z).getMaterial();
	}

	public void setType(Material type) {
		world.setBlockDataAt(x, y, z, type.createBlockData());
	}

	public BlockData getBlockData() {
		return world.getBlockDataAt(x, y, z).clone();
	}

	public void setBlockData(BlockData data) {
		world.setBlockDataAt(x, y, z, data);
	}

	/** The pre-1.13 data value: rail shape (+8 when powered); 0 for other blocks. */
	@Deprecated
	public byte getData() {
		return world.getBlockDataAt(x, y, z).getLegacyData();
	}

	public BlockState getState() {
		return BlockState.of(this, world.getBlockDataAt(x, y, z).clone());
	}

	public Block getRelative(BlockFace face) {
		return getRelative(face.getModX(), face.getModY(), face.getModZ());
	}

	public Block getRelative(int dx, int dy, int dz) {
		return world.getBlockAt(x + dx, y + dy, z + dz);
	}

	public boolean isEmpty() {
		return getType().isAir();
	}

	public boolean isLiquid() {
		return getType() == Material.WATER || getType() == Material.LAVA;
	}

	/** The block's shape in world coordinates; an empty box at the corner for air and fluids. */
	public BoundingBox getBoundingBox() {
		double h = shapeHeight(world.getBlockDataAt(x, y, z));
		// Bukkit gives an empty box at the origin for a block with no shape, but this stub puts it
		// at the block's corner. Every other block here is a full-width column of the computed
		// height, so chests, fences and torches come out wider than in the game.
		return new BoundingBox(x, y, z, h == 0 ? x : x + 1, y + h, h == 0 ? z : z + 1);
	}

	/** Height of the block's shape (0 for air, fluids and fire). */
	public static double shapeHeight(BlockData data) {
		Material m = data.getMaterial();
		String n = m.name();
		if (m.isAir() || m == Material.WATER || m == Material.LAVA || m == Material.FIRE) return 0;
		if (n.endsWith("RAIL")) return 0.125;
		if (n.endsWith("_CARPET")) return 0.0625;
		if (n.endsWith("_SLAB")) return 0.5;
		if (m == Material.FARMLAND) return 0.9375;
		if (m == Material.CHEST) return 0.875;
		if (data instanceof Ageable) {
			Ageable a = (Ageable) data;
			return (a.getAge() + 1) / (double) (a.getMaximumAge() + 1);
		}
		return 1;
	}

	/** What breaking the block by hand drops. */
	public Collection<ItemStack> getDrops() {
		return getDrops(null);
	}

	/** What breaking the block with this tool drops (pickaxe blocks need a pickaxe; silk touch and fortune count). */
	public Collection<ItemStack> getDrops(ItemStack tool) {
		List<ItemStack> drops = new ArrayList<>();
		BlockData data = world.getBlockDataAt(x, y, z);
		Material m = data.getMaterial();
		boolean pickaxe = tool != null && tool.getType().name().endsWith("_PICKAXE");
		int silk = tool == null || !tool.hasItemMeta() ? 0 : tool.getItemMeta().getEnchantLevel(Enchantment.SILK_TOUCH);
		int fortune = tool == null || !tool.hasItemMeta() ? 0 : tool.getItemMeta().getEnchantLevel(Enchantment.LOOT_BONUS_BLOCKS);
		// Crop drops are fixed here, where the game's loot tables roll random counts. Ripe wheat
		// or beetroot gives one crop plus exactly one seed, and ripe carrots or potatoes give 2,
		// else 1.
		if (data instanceof Ageable) {
			boolean ripe = ((Ageable) data).getAge() >= ((Ageable) data).getMaximumAge();
			switch (m) {
			case WHEAT:
				if (ripe) drops.add(new ItemStack(Material.WHEAT));
				drops.add(new ItemStack(Material.WHEAT_SEEDS));
				break;
			case CARROTS:
				drops.add(new ItemStack(Material.CARROT, ripe ? 2 : 1));
				break;
			case POTATOES:
				drops.add(new ItemStack(Material.POTATO, ripe ? 2 : 1));
				break;
			case BEETROOTS:
				if (ripe) drops.add(new ItemStack(Material.BEETROOT));
				drops.add(new ItemStack(Material.BEETROOT_SEEDS));
				break;
			default:
				drops.add(new ItemStack(m, ripe ? 2 : 1));
			}
			return drops;
		}
		if (!m.isBlock() || m.isAir() || m.getHardness() < 0 || m == Material.WATER || m == Material.LAVA || m == Material.FIRE) {
			return drops;
		}
		String n = m.name();
		if (n.endsWith("GLASS") || n.endsWith("GLASS_PANE") || m == Material.ICE) {
			if (silk > 0) drops.add(new ItemStack(m));
			return drops;
		}
		boolean needsPickaxe = m == Material.STONE || m == Material.COBBLESTONE || n.endsWith("_ORE") || n.endsWith("CONCRETE")
				|| n.endsWith("TERRACOTTA") || n.endsWith("BRICKS") || m == Material.SANDSTONE || m == Material.NETHERRACK
				|| m == Material.OBSIDIAN || m == Material.STONE_SLAB || m == Material.DISPENSER || m == Material.FURNACE
				|| m == Material.ANVIL || m == Material.IRON_BARS || (n.endsWith("_BLOCK") && m != Material.GRASS_BLOCK
				&& m != Material.HAY_BLOCK && m != Material.SNOW_BLOCK);
		if (needsPickaxe && !pickaxe) return drops;
		if (silk > 0) {
			drops.add(new ItemStack(m));
		} else if (m == Material.STONE) {
			drops.add(new ItemStack(Material.COBBLESTONE));
		} else if (m == Material.GRASS_BLOCK) {
			drops.add(new ItemStack(Material.DIRT));
		} else if (m == Material.COAL_ORE) {
			// Fortune adds exactly its level here, not the game's random bonus: fortune 3 gives 4
			// coal.
			drops.add(new ItemStack(Material.COAL, 1 + fortune));
		} else if (m == Material.DIAMOND_ORE) {
			drops.add(new ItemStack(Material.DIAMOND, 1 + fortune));
		} else if (m == Material.GRASS || m == Material.TALL_GRASS) {
			return drops;
		} else {
			drops.add(new ItemStack(m));
		}
		return drops;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Block)) return false;
		Block b = (Block) o;
		return world == b.world && x == b.x && y == b.y && z == b.z;
	}

	@Override
	public int hashCode() {
		return (y * 31 + x) * 31 + z;
	}

	@Override
	public String toString() {
		return "Block[" + x + "," + y + "," + z + " " + getType() + "]";
	}
}
