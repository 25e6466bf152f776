// Stand-in for the Spigot API and its server: an inventory of a given size and title. Stored stacks are copies of
// what is put in; getItem/getContents hand out the stored stacks themselves (like the server's mirrors).
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.HumanEntity;

public class Inventory {

	private final String title;
	protected final ItemStack[] items;
	private final List<HumanEntity> viewers = new ArrayList<>();

	/** What Bukkit.createInventory(holder, size, title) makes. */
	public Inventory(InventoryHolder holder, int size, String title) {
		this.title = title;
		this.items = new ItemStack[size];
	}

	/** Host use: the title shown in its window. */
	public String getTitle() {
		return title;
	}

	public int getSize() {
		return items.length;
	}

	public List<HumanEntity> getViewers() {
		return viewers;
	}

	public ItemStack getItem(int index) {
		return items[index];
	}

	public void setItem(int index, ItemStack item) {
		items[index] = empty(item) ? null : item.clone();
	}

	public ItemStack[] getContents() {
		return items.clone();
	}

	public void setContents(ItemStack[] contents) {
		if (contents.length > items.length) {
			throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected " + items.length + " or less");
		}
		for (int i = 0; i < items.length; i++) {
			setItem(i, i < contents.length ? contents[i] : null);
		}
	}

	public void clear() {
		for (int i = 0; i < items.length; i++) {
			items[i] = null;
		}
	}

	/** Slots that addItem fills (all, except in a player inventory). */
	protected int storageSize() {
		return items.length;
	}

	/** Fills similar stacks first, then empty slots; returns what did not fit, keyed by argument index. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int a = 0; a < add.length; a++) {
			ItemStack item = add[a];
			if (empty(item)) continue;
			int rest = item.getAmount();
			int max = item.getMaxStackSize();
			for (int i = 0; i < storageSize() && rest > 0; i++) {
				ItemStack s = items[i];
				if (s != null && s.isSimilar(item) && s.getAmount() < max) {
					int n = Math.min(rest, max - s.getAmount());
					s.setAmount(s.getAmount() + n);
					rest -= n;
				}
			}
			for (int i = 0; i < storageSize() && rest > 0; i++) {
				if (items[i] == null) {
					int n = Math.min(rest, max);
					ItemStack s = item.clone();
					s.setAmount(n);
					items[i] = s;
					rest -= n;
				}
			}
			if (rest > 0) {
				ItemStack l = item.clone();
				l.setAmount(rest);
				left.put(a, l);
			}
		}
		return left;
	}

	/** Takes the amounts of similar stacks away; returns what could not be found, keyed by argument index. */
	public HashMap<Integer, ItemStack> removeItem(ItemStack... remove) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int a = 0; a < remove.length; a++) {
			ItemStack item = remove[a];
			if (empty(item)) continue;
			int rest = item.getAmount();
			for (int i = 0; i < items.length && rest > 0; i++) {
				ItemStack s = items[i];
				if (s != null && s.isSimilar(item)) {
					int n = Math.min(rest, s.getAmount());
					s.setAmount(s.getAmount() - n);
					if (s.getAmount() <= 0) items[i] = null;
					rest -= n;
				}
			}
			if (rest > 0) {
				ItemStack l = item.clone();
				l.setAmount(rest);
				left.put(a, l);
			}
		}
		return left;
	}

	/** Whether stacks similar to the item add up to at least the amount. */
	public boolean containsAtLeast(ItemStack item, int amount) {
		if (item == null) return false;
		if (amount <= 0) return true;
		int n = 0;
		for (ItemStack s : items) {
			if (s != null && s.isSimilar(item)) n += s.getAmount();
		}
		return n >= amount;
	}

	private static boolean empty(ItemStack i) {
		return i == null || i.getType().isAir() || i.getAmount() <= 0;
	}

	/** Host use: deep copy of an item array. */
	public static ItemStack[] cloneItems(ItemStack[] in) {
		ItemStack[] out = new ItemStack[in.length];
		for (int i = 0; i < in.length; i++) {
			out[i] = in[i] == null ? null : in[i].clone();
		}
		return out;
	}
}
