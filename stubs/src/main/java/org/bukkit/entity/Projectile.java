// Stand-in for the Spigot API and its server: a projectile with the source that shot it.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public abstract class Projectile extends Entity {

	private ProjectileSource shooter;

	protected Projectile(Location at, double width, double height) {
		super(at, width, height, null);
	}

	public ProjectileSource getShooter() {
		return shooter;
	}

	public void setShooter(ProjectileSource shooter) {
		this.shooter = shooter;
	}
}
