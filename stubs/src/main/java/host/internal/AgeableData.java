// Stand-in for the server internals: block data of a crop with its growth age.
package host.internal;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.data.Ageable;

public class AgeableData extends BlockDataImpl implements Ageable {

	private final int maxAge;
	private int age;

	AgeableData(Material m, int maxAge) {
		super(m);
		this.maxAge = maxAge;
	}

	@Override
	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		if (age < 0 || age > maxAge) throw new IllegalArgumentException("age must be 0-" + maxAge + ": " + age);
		this.age = age;
	}

	@Override
	public int getMaximumAge() {
		return maxAge;
	}

	/**
	 * getAsString writes these pairs after the bare material name, without the "minecraft:"
	 * namespace that Bukkit's getAsString puts first.
	 */
	@Override
	protected Map<String, String> properties() {
		Map<String, String> p = super.properties();
		p.put("age", "" + age);
		return p;
	}

	@Override
	protected void set(String key, String value) {
		if (key.equals("age")) setAge(Integer.parseInt(value));
		else super.set(key, value);
	}
}
