package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.events.ProjectileSpawned;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;

@TaskDesc(name = "Attacking kephri swarm (medic)", priority = 12, register = true, blocking = true)
public class KephriSwarmMedicTask extends RaidStrategy
{
	// Strings are kept encoded and decoded once when the class loads
	private static String[] strings;

	static
	{
		strings = new String[2];
		strings[0] = xorDecode("", "");
		strings[1] = xorDecode("", "");
	}

	@Inject
	protected KephriSwarmMedicTask(Client client, PluginContext pluginContext, TOAConfig config)
	{
		super(client, pluginContext, config, AttackStyle.ATTACK);
	}

	private NPC currentTarget;
	private final Set<NPC> projectileTargets = new HashSet<>();

	@Override
	protected boolean isReadyToAct()
	{
		if (isNonZero(hasPlayerSpotAnim() ? 1 : 0))
		{
			return false;
		}

		final var nearestNpc = getNearestNpc();
		final var target = NPCs.getAll(candidate -> isNonZero(candidate.getName().equals(strings[1]) ? 1 : 0) && isZero(projectileTargets.contains(candidate) ? 1 : 0) && isZero(candidate.isDead() ? 1 : 0) && isGreater(candidate.distanceTo(nearestNpc), 1)).stream().filter(candidate -> isZero(nearestNpc.getWorldArea().isInMeleeDistance(candidate.getWorldLocation()) ? 1 : 0)).min(Comparator.comparingInt(candidate -> candidate.getWorldLocation().distanceToPath(client, Players.getLocal().getWorldLocation()))).orElse(null);
		if (isNull(target))
		{
			return false;
		}

		equipGear();
		target.interact(strings[0]);
		currentTarget = target;
		return isZero((isSwarmActive() ? 1 : 0)) && isZero((hasPlayerSpotAnim() ? 1 : 0));
	}

	@Subscribe
	public void onProjectileSpawned(ProjectileSpawned projectileSpawned)
	{
		if (isEqual(projectileSpawned.getProjectile().getId(), 1922) && isNotNull(currentTarget))
		{
			projectileTargets.add(currentTarget);
			currentTarget = null;
		}
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getGearSetup()
	{
		return config.gearSwapZebak();
	}

	private static String xorDecode(String encoded, String key)
	{
		encoded = new String(Base64.getDecoder()
				.decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder decoded = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = 0;
		for (char c : encoded.toCharArray())
		{
			decoded.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
			keyIndex++;
		}
		return String.valueOf(decoded);
	}

	private static boolean isNull(Object o)
	{
		return o == null;
	}

	private static boolean isNotNull(Object o)
	{
		return o != null;
	}

	private static boolean isZero(int i)
	{
		return i == 0;
	}

	private static boolean isNonZero(int i)
	{
		return i != 0;
	}

	private static boolean isGreater(int i, int i1)
	{
		return i > i1;
	}

	private static boolean isEqual(int i, int i1)
	{
		return i == i1;
	}
}
