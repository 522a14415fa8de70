package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import lombok.val;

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
public class SolidifyDodgeTask extends WardenTask
{
	private static final int solidifyProjectileId;

	private static int[] constants;

	static
	{
		initConstants();
		solidifyProjectileId = constants[2];
	}


	@Inject
	private SafespotTask safespotTask;

	private WorldPoint spawnTile;

	@Subscribe
	public void onProjectileSpawned(ProjectileSpawned event)
	{
		if (intEquals(event.getProjectile().getId(), solidifyProjectileId))
		{
			spawnTile = Players.getLocal().getWorldLocation();
		}
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getGearSetup()
	{
		return null;
	}

	private static boolean isZero(int n)
	{
		return n == 0;
	}

	private static boolean isNonZero(int n)
	{
		return n != 0;
	}

	private static boolean isNotNull(Object value)
	{
		return value != null;
	}

	@Override
	public boolean execute()
	{
		if (isNonZero(Projectiles.getAll(solidifyProjectileId).isEmpty() ? 1 : 0))
		{
			spawnTile = null;
			return constants[1] != 0;
		}

		if (isNotNull(spawnTile))
		{
			val moveTile = spawnTile.dy(constants[0]);
			if (isZero(moveTile.equals(Players.getLocal().getWorldLocation()) ? 1 : 0))
			{
				Movement.setDestination(moveTile);
				safespotTask.sleep(constants[3]);
				spawnTile = null;
				return constants[0] != 0;
			}
		}
		return constants[1] != 0;
	}

	@Override
	public void reset()
	{
		spawnTile = null;
	}

	private static void initConstants()
	{
		constants = new int[4];
		constants[0] = " ".length();
		constants[1] = (44 + 68 - 18 + 42 ^ 104 + 61 - -25 + 0)
				& (91 + 15 - -8 + 20 ^ 88 + 99 - 102 + 91 ^ -" ".length());
		constants[2] = -(~0x9B2 & 0x2FFB) & (~0x1005 & 0x3EEF);
		constants[3] = "  ".length();
	}

	@Inject
	protected SolidifyDodgeTask(Client client, PluginContext ctx, TOAConfig config)
	{
		super(client, ctx, config);
	}

	private static boolean intEquals(int n, int n2)
	{
		return n == n2;
	}
}
