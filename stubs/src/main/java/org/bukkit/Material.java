// Stand-in for the Spigot API: the materials the plug-in, its config and the host use, with the block properties asked of them.
package org.bukkit;

import org.bukkit.block.data.BlockData;

import host.internal.BlockDataImpl;

public enum Material {

	// flags: 1 = block, 2 = solid (entities collide with it), 4 = occluding (full opaque cube); hardness as in the game
	// air
	AIR(1, 0),
	CAVE_AIR(1, 0),
	VOID_AIR(1, 0),
	// ground and stone
	STONE(7, 1.5f),
	COBBLESTONE(7, 2),
	GRASS_BLOCK(7, 0.6f),
	DIRT(7, 0.5f),
	FARMLAND(3, 0.6f),
	SOUL_SAND(7, 0.5f),
	SAND(7, 0.5f),
	GRAVEL(7, 0.6f),
	BEDROCK(7, -1),
	OBSIDIAN(7, 50),
	SANDSTONE(7, 0.8f),
	NETHERRACK(7, 0.4f),
	SNOW_BLOCK(7, 0.2f),
	ICE(3, 0.5f),
	BRICKS(7, 2),
	STONE_BRICKS(7, 1.5f),
	TERRACOTTA(7, 1.25f),
	COAL_ORE(7, 3),
	DIAMOND_ORE(7, 3),
	// building blocks
	OAK_LOG(7, 2),
	OAK_PLANKS(7, 2),
	OAK_SLAB(3, 2),
	STONE_SLAB(3, 2),
	OAK_FENCE(3, 2),
	HAY_BLOCK(7, 0.5f),
	COAL_BLOCK(7, 5),
	IRON_BLOCK(7, 5),
	GOLD_BLOCK(7, 3),
	DIAMOND_BLOCK(7, 5),
	EMERALD_BLOCK(7, 5),
	REDSTONE_BLOCK(3, 5),
	GLOWSTONE(3, 0.3f),
	GLASS(3, 0.3f),
	GLASS_PANE(3, 0.3f),
	IRON_BARS(3, 5),
	ANVIL(3, 5),
	// coloured wool
	WHITE_WOOL(7, 0.8f),
	ORANGE_WOOL(7, 0.8f),
	MAGENTA_WOOL(7, 0.8f),
	LIGHT_BLUE_WOOL(7, 0.8f),
	YELLOW_WOOL(7, 0.8f),
	LIME_WOOL(7, 0.8f),
	PINK_WOOL(7, 0.8f),
	GRAY_WOOL(7, 0.8f),
	LIGHT_GRAY_WOOL(7, 0.8f),
	CYAN_WOOL(7, 0.8f),
	PURPLE_WOOL(7, 0.8f),
	BLUE_WOOL(7, 0.8f),
	BROWN_WOOL(7, 0.8f),
	GREEN_WOOL(7, 0.8f),
	RED_WOOL(7, 0.8f),
	BLACK_WOOL(7, 0.8f),
	// coloured carpet
	WHITE_CARPET(3, 0.1f),
	ORANGE_CARPET(3, 0.1f),
	MAGENTA_CARPET(3, 0.1f),
	LIGHT_BLUE_CARPET(3, 0.1f),
	YELLOW_CARPET(3, 0.1f),
	LIME_CARPET(3, 0.1f),
	PINK_CARPET(3, 0.1f),
	GRAY_CARPET(3, 0.1f),
	LIGHT_GRAY_CARPET(3, 0.1f),
	CYAN_CARPET(3, 0.1f),
	PURPLE_CARPET(3, 0.1f),
	BLUE_CARPET(3, 0.1f),
	BROWN_CARPET(3, 0.1f),
	GREEN_CARPET(3, 0.1f),
	RED_CARPET(3, 0.1f),
	BLACK_CARPET(3, 0.1f),
	// coloured concrete
	WHITE_CONCRETE(7, 1.8f),
	ORANGE_CONCRETE(7, 1.8f),
	MAGENTA_CONCRETE(7, 1.8f),
	LIGHT_BLUE_CONCRETE(7, 1.8f),
	YELLOW_CONCRETE(7, 1.8f),
	LIME_CONCRETE(7, 1.8f),
	PINK_CONCRETE(7, 1.8f),
	GRAY_CONCRETE(7, 1.8f),
	LIGHT_GRAY_CONCRETE(7, 1.8f),
	CYAN_CONCRETE(7, 1.8f),
	PURPLE_CONCRETE(7, 1.8f),
	BLUE_CONCRETE(7, 1.8f),
	BROWN_CONCRETE(7, 1.8f),
	GREEN_CONCRETE(7, 1.8f),
	RED_CONCRETE(7, 1.8f),
	BLACK_CONCRETE(7, 1.8f),
	// coloured terracotta
	WHITE_TERRACOTTA(7, 1.25f),
	ORANGE_TERRACOTTA(7, 1.25f),
	MAGENTA_TERRACOTTA(7, 1.25f),
	LIGHT_BLUE_TERRACOTTA(7, 1.25f),
	YELLOW_TERRACOTTA(7, 1.25f),
	LIME_TERRACOTTA(7, 1.25f),
	PINK_TERRACOTTA(7, 1.25f),
	GRAY_TERRACOTTA(7, 1.25f),
	LIGHT_GRAY_TERRACOTTA(7, 1.25f),
	CYAN_TERRACOTTA(7, 1.25f),
	PURPLE_TERRACOTTA(7, 1.25f),
	BLUE_TERRACOTTA(7, 1.25f),
	BROWN_TERRACOTTA(7, 1.25f),
	GREEN_TERRACOTTA(7, 1.25f),
	RED_TERRACOTTA(7, 1.25f),
	BLACK_TERRACOTTA(7, 1.25f),
	// coloured stained glass
	WHITE_STAINED_GLASS(3, 0.3f),
	ORANGE_STAINED_GLASS(3, 0.3f),
	MAGENTA_STAINED_GLASS(3, 0.3f),
	LIGHT_BLUE_STAINED_GLASS(3, 0.3f),
	YELLOW_STAINED_GLASS(3, 0.3f),
	LIME_STAINED_GLASS(3, 0.3f),
	PINK_STAINED_GLASS(3, 0.3f),
	GRAY_STAINED_GLASS(3, 0.3f),
	LIGHT_GRAY_STAINED_GLASS(3, 0.3f),
	CYAN_STAINED_GLASS(3, 0.3f),
	PURPLE_STAINED_GLASS(3, 0.3f),
	BLUE_STAINED_GLASS(3, 0.3f),
	BROWN_STAINED_GLASS(3, 0.3f),
	GREEN_STAINED_GLASS(3, 0.3f),
	RED_STAINED_GLASS(3, 0.3f),
	BLACK_STAINED_GLASS(3, 0.3f),
	// blocks with contents or behaviour
	CHEST(3, 2.5f),
	SHULKER_BOX(3, 2),
	DISPENSER(7, 3.5f),
	TNT(7, 0),
	CRAFTING_TABLE(7, 2.5f),
	FURNACE(7, 3.5f),
	PISTON(3, 1.5f),
	PLAYER_HEAD(3, 1),
	WHITE_BANNER(1, 1),
	// fluids and water plants
	WATER(1, 100),
	LAVA(1, 100),
	SEAGRASS(1, 0),
	TALL_SEAGRASS(1, 0),
	KELP(1, 0),
	KELP_PLANT(1, 0),
	// rails
	RAIL(1, 0.7f),
	POWERED_RAIL(1, 0.7f),
	DETECTOR_RAIL(1, 0.7f),
	ACTIVATOR_RAIL(1, 0.7f),
	// plants and crops (WHEAT and NETHER_WART are also items)
	WHEAT(1, 0),
	CARROTS(1, 0),
	POTATOES(1, 0),
	BEETROOTS(1, 0),
	NETHER_WART(1, 0),
	GRASS(1, 0),
	TALL_GRASS(1, 0),
	POPPY(1, 0),
	DANDELION(1, 0),
	TORCH(1, 0),
	FIRE(1, 0),
	// items
	COAL(0, 0),
	CHARCOAL(0, 0),
	DIAMOND(0, 0),
	EMERALD(0, 0),
	IRON_INGOT(0, 0),
	GOLD_INGOT(0, 0),
	REDSTONE(0, 0),
	STICK(0, 0),
	PAPER(0, 0),
	BLAZE_ROD(0, 0),
	BLAZE_POWDER(0, 0),
	BUCKET(0, 0),
	WATER_BUCKET(0, 0),
	LAVA_BUCKET(0, 0),
	FIRE_CHARGE(0, 0),
	WHEAT_SEEDS(0, 0),
	CARROT(0, 0),
	POTATO(0, 0),
	BEETROOT(0, 0),
	BEETROOT_SEEDS(0, 0),
	ARROW(0, 0),
	TRIDENT(0, 0),
	SADDLE(0, 0),
	MINECART(0, 0),
	OAK_BOAT(0, 0),
	DIAMOND_PICKAXE(0, 0),
	IRON_SHOVEL(0, 0),
	IRON_HOE(0, 0),
	// armour
	LEATHER_HELMET(0, 0),
	LEATHER_CHESTPLATE(0, 0),
	LEATHER_LEGGINGS(0, 0),
	LEATHER_BOOTS(0, 0),
	CHAINMAIL_HELMET(0, 0),
	CHAINMAIL_CHESTPLATE(0, 0),
	CHAINMAIL_LEGGINGS(0, 0),
	CHAINMAIL_BOOTS(0, 0),
	IRON_HELMET(0, 0),
	IRON_CHESTPLATE(0, 0),
	IRON_LEGGINGS(0, 0),
	IRON_BOOTS(0, 0),
	GOLDEN_HELMET(0, 0),
	GOLDEN_CHESTPLATE(0, 0),
	GOLDEN_LEGGINGS(0, 0),
	GOLDEN_BOOTS(0, 0),
	DIAMOND_HELMET(0, 0),
	DIAMOND_CHESTPLATE(0, 0),
	DIAMOND_LEGGINGS(0, 0),
	DIAMOND_BOOTS(0, 0),
	NETHERITE_HELMET(0, 0),
	NETHERITE_CHESTPLATE(0, 0),
	NETHERITE_LEGGINGS(0, 0),
	NETHERITE_BOOTS(0, 0),
	TURTLE_HELMET(0, 0);

	private final int flags;
	private final float hardness;

	Material(int flags, float hardness) {
		this.flags = flags;
		this.hardness = hardness;
	}

	public boolean isBlock() {
		return (flags & 1) != 0;
	}

	public boolean isSolid() {
		return (flags & 2) != 0;
	}

	public boolean isOccluding() {
		return (flags & 4) != 0;
	}

	public boolean isAir() {
		return this == AIR || this == CAVE_AIR || this == VOID_AIR;
	}

	/** The game's hardness; -1 for unbreakable blocks such as bedrock. */
	public float getHardness() {
		// Items get 0 here. Bukkit's getHardness instead throws IllegalArgumentException for a
		// material that is not a block.
		return hardness;
	}

	public int getMaxStackSize() {
		String n = name();
		if (n.endsWith("_HELMET") || n.endsWith("_CHESTPLATE") || n.endsWith("_LEGGINGS") || n.endsWith("_BOOTS")
				|| n.endsWith("_PICKAXE") || n.endsWith("_SHOVEL") || n.endsWith("_HOE") || n.endsWith("_BUCKET")
				|| n.endsWith("SHULKER_BOX") || n.endsWith("_BOAT") || this == TRIDENT || this == SADDLE || this == MINECART) {
			return 1;
		}
		if (n.endsWith("_BANNER") || this == BUCKET) {
			return 16;
		}
		return 64;
	}

	/** Default block data of this material (rails, crops and dispensers carry their own properties). */
	public BlockData createBlockData() {
		if (!isBlock()) throw new IllegalArgumentException(this + " is not a block");
		return BlockDataImpl.create(this);
	}

	/** Block data from the game's text form, e.g. "[shape=east_west,powered=true]" or "age=7". */
	public BlockData createBlockData(String data) {
		BlockDataImpl d = (BlockDataImpl) createBlockData();
		d.parse(data);
		return d;
	}

	public static Material getMaterial(String name) {
		if (name == null) return null;
		try {
			return valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
