// Stand-in for the server internals: the internal side of an entity (what Entity.getHandle() returns).
package host.internal;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public class EntityHandle {

	protected final Entity entity;

	public EntityHandle(Entity entity) {
		this.entity = entity;
	}

	public Entity getBukkitEntity() {
		return entity;
	}

	public int getId() {
		return entity.getEntityId();
	}

	/** Moves and turns the entity directly; its passengers come along (unlike Entity.teleport). */
	public void setLocation(double x, double y, double z, float yaw, float pitch) {
		entity.moveTo(new Location(entity.getWorld(), x, y, z, yaw, pitch));
	}

	public float getYaw() {
		return entity.getLocation().getYaw();
	}

	public void setYaw(float yaw) {
		entity.setRotation(yaw, entity.getLocation().getPitch());
	}

	/** The collision box: widths along x and z, centred on the entity, and its height. */
	public void setSize(double xWidth, double zWidth, double height) {
		entity.setDimensions(xWidth, zWidth, height);
	}

	public void setInvisible(boolean invisible) {
		entity.setInvisible(invisible);
	}

	/** A snapshot of what clients are told about the entity. */
	public EntityData getEntityData() {
		return new EntityData(data());
	}

	protected Map<String, Object> data() {
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("invisible", entity.isInvisible());
		d.put("name", entity.getCustomName());
		return d;
	}
}
