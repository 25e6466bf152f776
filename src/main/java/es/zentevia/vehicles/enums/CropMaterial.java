package es.zentevia.vehicles.enums;

import org.bukkit.Material;

/**
 * Crops the tractor harvests and plants. Each constant is named after the item that is planted,
 * and holds the crop block it becomes and the floor block that crop needs below it.
 */
public enum CropMaterial {
	WHEAT_SEEDS(Material.WHEAT, Material.FARMLAND),
	CARROT(Material.CARROTS, Material.FARMLAND),
	POTATO(Material.POTATOES, Material.FARMLAND),
	BEETROOT_SEEDS(Material.BEETROOTS, Material.FARMLAND),
	NETHER_WART(Material.NETHER_WART, Material.SOUL_SAND);
	
	private final Material blockMaterial;
	private final Material floorMaterial;
	
	CropMaterial(Material blockMaterial, Material floorMaterial) {
		this.blockMaterial = blockMaterial;
		this.floorMaterial = floorMaterial;
	}
	
	public Material getBlockMaterial() {
		return blockMaterial;
	}
	
	public Material getFloorMaterial() {
		return floorMaterial;
	}
}
