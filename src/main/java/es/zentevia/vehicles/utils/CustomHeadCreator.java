package es.zentevia.vehicles.utils;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/**
 * Player heads showing a skin texture, used for the vehicle models.
 */
public class CustomHeadCreator {
	
	/**
	 * A PLAYER_HEAD whose owner profile has the skin at this texture URL. The profile's id comes
	 * from the URL, so equal URLs give equal items. A missing or unusable URL gives a plain head.
	 */
	public static ItemStack createItemStack(String url) {
		ItemStack head = new ItemStack(Material.PLAYER_HEAD, 1);
		if(url == null) {
			return head;
		}
		try {
			SkullMeta meta = (SkullMeta) head.getItemMeta();
			PlayerProfile profile = Bukkit.createPlayerProfile(UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)), null);
			PlayerTextures textures = profile.getTextures();
			textures.setSkin(new URL(url));
			profile.setTextures(textures);
			meta.setOwnerProfile(profile);
			head.setItemMeta(meta);
		} catch(Exception e) {
			System.out.println("Vehicles >> Invalid head texture url " + url);
		}
		return head;
	}
}
