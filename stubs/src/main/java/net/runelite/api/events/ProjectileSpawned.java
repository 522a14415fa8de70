// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package net.runelite.api.events;

import net.runelite.api.Projectile;

public class ProjectileSpawned {
	private final Projectile projectile;

	public ProjectileSpawned(Projectile projectile) {
		this.projectile = projectile;
	}

	public Projectile getProjectile() {
		return projectile;
	}
}
