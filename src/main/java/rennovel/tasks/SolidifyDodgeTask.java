package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import net.runelite.api.Client;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.ProjectileSpawned;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.entities.Projectiles;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Dodging Solidify Attack", priority = 30, blocking = true, register = true)
public class SolidifyDodgeTask extends BaseWardenTask
{
	private WorldPoint targetTile;
	private static final int projectileId = 2210;

	@Inject
	protected SolidifyDodgeTask(Client client, TaskContext ctx, TOAConfig config)
	{
		super(client, ctx, config);
	}

	@Override
	public void reset()
	{
		targetTile = null;
	}

	@Subscribe
	public void onProjectileSpawned(ProjectileSpawned pro)
	{
		if (pro.getProjectile().getId() == projectileId)
			targetTile = Players.getLocal().getWorldLocation();
	}

	@Inject
	private SafespotTask safespotTask;

	@Override
	public boolean execute()
	{
		if (Projectiles.getAll(projectileId).isEmpty())
		{
			targetTile = null;
			return false;
		}
		if (targetTile != null)
		{
			WorldPoint dodgeSpot = targetTile.dy(1);
			if (!dodgeSpot.equals(Players.getLocal().getWorldLocation()))
			{
				Movement.setDestination(dodgeSpot);
				safespotTask.sleep(2);
				targetTile = null;
				return true;
			}
		}

		return false;
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getStorageBox()
	{
		return null;
	}
}
