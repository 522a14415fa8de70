package toa.tasks;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Actor;
import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Reachable;

@Singleton
@TaskDesc(name = "Attacking melee scarab", priority = 16, blocking = true)
public class AttackMeleeScarabTask extends SwarmTask
{
	private boolean useMelee;

	@Inject
	protected AttackMeleeScarabTask(Client client,
									TaskContext bot,
									TOAConfig config)
	{
		super(client, bot, config, null);
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getEquipmentSetup()
	{
		return useMelee ? config.kephriMelee() : config.kephriRanger();
	}

	@Override
	protected boolean tryAction()
	{
		NPC morty = NPCs.getNearest(npc -> isNonZero(List.of(strings[2], strings[3])
								  .contains(npc.getName()) ? 1 : 0)
						  && isZero(npc.isDead() ? 1 : 0));
		if (isNull(morty))
		{
			return false;
		}
		useMelee = morty.getName().equals(strings[0]);
		if (isZero(Reachable.isInteractable(morty) ? 1 : 0))
		{
			// Not interactable: only go on if the setup holds the wanted item
			int swarm = ints[0];
			int[] objs = equipment.getItemIds(getEquipmentSetup());
			for (int i = ints[0]; intLess(i, objs.length); i++)
			{
				if (intEquals(objs[i], ints[1]))
				{
					swarm = ints[2];
				}
			}
			if (isZero(swarm))
			{
				return false;
			}
		}
		Actor interacting = Players.getLocal().getInteracting();
		if (isNotNull(interacting) && isNonZero(interacting.equals(morty) ? 1 : 0))
		{
			return true;
		}
		Set<WorldPoint> tiles = getGraphicsTiles();
		WorldPoint local = Players.getLocal().getWorldLocation();
		if (isZero(tiles.isEmpty() ? 1 : 0) && (!isZero(tiles.contains(local) ? 1 : 0) || isZero(morty.getWorldArea().isInMeleeDistance(local) ? 1 : 0)))
		{
			return true;
		}
		equipGear();
		morty.interact(strings[1]);
		return true;
	}
	private static int[] ints;
	private static String[] strings;

	private static boolean intEquals(int a, int b) {
		return a == b;
	}
	private static boolean isZero(int a) {
		return a == 0;
	}
	private static boolean isNull(Object a) {
		return a == null;
	}
	private static boolean intLess(int a, int b) {
		return a < b;
	}
	private static boolean isNonZero(int a) {
		return a != 0;
	}
	private static boolean isNotNull(Object a) {
		return a != null;
	}
	private static String decryptXor(String a, String b) {
		a = new String(Base64.getDecoder().decode(a.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder c = new StringBuilder();
		char[] d = b.toCharArray();
		int e = ints[0];
		char[] f = a.toCharArray();
		int g = f.length;
		for (int h = ints[0]; intLess(h, g); h++) {
			char i = f[h];
			c.append((char) (i ^ d[e % d.length]));
			e++;
		}
		return String.valueOf(c);
	}
	private static String decryptDes(String a, String b) {
		try {
			SecretKeySpec c = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(b.getBytes(StandardCharsets.UTF_8)), ints[6]), "DES");
			Cipher d = Cipher.getInstance("DES");
			d.init(ints[3], c);
			return new String(d.doFinal(Base64.getDecoder().decode(a.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	static {
		initInts();
		initStrings();
	}

	private static void initStrings() {
		strings = new String[ints[5]];
		strings[ints[0]] = decryptXor("", "");
		strings[ints[2]] = decryptDes("", "");
		strings[ints[3]] = decryptXor("", "");
		strings[ints[4]] = decryptXor("", "");
	}

	private static void initInts() {
		ints = new int[7];
		ints[0] = 0;
		ints[1] = 27275;
		ints[2] = 1;
		ints[3] = 2;
		ints[4] = 3;
		ints[5] = 4;
		ints[6] = 8;
	}
}
