package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;
import javax.inject.Singleton;

import net.runelite.api.Actor;
import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.events.NpcDespawned;
import net.runelite.api.events.ProjectileSpawned;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Attacking swarms", priority = 15, blocking = true, register = true)
@Singleton
public class SwarmAttackTask extends RaidStrategy
{
	private static String[] strings;

	private final Set<NPC> swarmNpcs = new HashSet<>();

	static
	{
		strings = new String[3];
		strings[0] = decryptXor("", "");
		strings[1] = decryptCipher("", "");
		strings[2] = decryptCipher("", "");
	}

	@Subscribe
	public void onProjectileSpawned(ProjectileSpawned projectileSpawned)
	{
		Actor interacting = projectileSpawned.getProjectile().getInteracting();

		if (nonNull(interacting) && nonZero(interacting.getName().equals(strings[1]) ? 1 : 0))
		{
			swarmNpcs.add((NPC) interacting);
		}
	}

	@Subscribe
	public void onNpcDespawned(NpcDespawned npcDespawned)
	{
		swarmNpcs.remove(npcDespawned.getNpc());
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getGearSetup()
	{
		return config.kephriSwarm();
	}

	@Inject
	protected SwarmAttackTask(Client client, PluginContext pluginContext, TOAConfig config)
	{
		super(client, pluginContext, config, AttackStyle.SWARM);
	}

	@Override
	protected boolean isReadyToAct()
	{
		NPC kephri = getNearestNpc();

		NPC swarmNpc = NPCs.getAll(npc ->
	nonZero(npc.getName().equals(strings[2]) ? 1 : 0) &&
		zero(swarmNpcs.contains(npc) ? 1 : 0) &&
		zero(npc.isDead() ? 1 : 0) &&
		greater(npc.distanceTo(kephri), 3)
		).stream()
		.filter(
			npc -> zero(kephri.getWorldArea().isInMeleeDistance(npc.getWorldLocation()) ? 1 : 0)
		)
		.min(Comparator.comparingInt(npc -> npc.getWorldLocation().distanceToPath(client, Players.getLocal().getWorldLocation())))
		.orElse(null);

		if (isNull(swarmNpc))
		{
			return false;
		}

		if (greater(swarmNpc.distanceTo(Players.getLocal()), 5))
		{
			Movement.setDestination(swarmNpc.getWorldLocation());
			return true;
		}

		equipGear();

		swarmNpc.interact(strings[0]);

		return false;
	}

	private static boolean isNull(Object object)
	{
		return object == null;
	}

	private static boolean nonNull(Object object)
	{
		return object != null;
	}

	private static boolean zero(int value)
	{
		return value == 0;
	}

	private static boolean nonZero(int value)
	{
		return value != 0;
	}

	private static boolean greater(int left, int right)
	{
		return left > right;
	}

	// Base64-decodes the text and XORs it with the repeating key
	private static String decryptXor(String encoded, String key)
	{
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder builder = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = 0;

		for (char c : encoded.toCharArray())
		{
			builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
			keyIndex++;
		}

		return String.valueOf(builder);
	}

	// Decrypts Base64 text with a key derived from the digest of the given key
	private static String decryptCipher(String encoded, String key)
	{
		try
		{
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
