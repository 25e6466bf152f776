// Stand-in for the server internals: tells a client what an entity wears and holds.
package host.internal;

import java.util.Map;

import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class EquipmentPacket {

	private final String text;

	public EquipmentPacket(int id, Map<EquipmentSlot, ItemStack> slots) {
		StringBuilder b = new StringBuilder("equipment ").append(id);
		for (Map.Entry<EquipmentSlot, ItemStack> e : slots.entrySet()) {
			b.append(' ').append(e.getKey()).append('=').append(e.getValue() == null ? "AIR" : e.getValue().getType());
		}
		text = b.toString();
	}

	@Override
	public String toString() {
		return text;
	}
}
