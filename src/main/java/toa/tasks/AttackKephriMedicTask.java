package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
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
public class AttackKephriMedicTask extends SwarmTask
{
	@Inject
	protected AttackKephriMedicTask(Client client,
									TaskContext bot,
									TOAConfig config)
	{
		super(client, bot, config, ActionType.ATTACK);
	}

	@Subscribe
	public void onProjectileSpawned(ProjectileSpawned event)
	{
		// Once the projectile is out, the last target is no longer picked
		if (intEquals(event.getProjectile().getId(), ints[0]) && isNotNull(target))
		{
			hitNpcs.add(target);
			target = null;
		}
	}

	private final Set<NPC> hitNpcs = new HashSet<>();

	private NPC target;

	@Override
	protected boolean tryAction()
	{
		if (isNonZero(isSpotAnimated() ? 1 : 0))
		{
			return false;
		}
		NPC monkey = getNearestNpc();
		NPC toAttack = NPCs.getAll(npc -> isNonZero(npc.getName()
										 .equals(strings[1]) ? 1 : 0) && isZero(hitNpcs.contains(npc) ? 1 : 0)
								  && isZero(npc.isDead() ? 1 : 0) && intGreater(npc.distanceTo(monkey), ints[2]))
						   .stream()
						   .filter(npc -> isZero(monkey.getWorldArea()
								   .isInMeleeDistance(npc.getWorldLocation()) ? 1 : 0))
						   .min(Comparator.comparingInt(npc -> npc.getWorldLocation()
								   .distanceToPath(client,
										   Players.getLocal()
												   .getWorldLocation())))
						   .orElse(null);
		if (isNull(toAttack))
		{
			return false;
		}
		equipGear();
		toAttack.interact(strings[0]);
		target = toAttack;
		return isZero(isSwarming() ? 1 : 0) && isZero(isSpotAnimated() ? 1 : 0);
	}
	private static int[] ints;
	private static String[] strings;

	private static boolean isZero(int a) {
		return a == 0;
	}
	private static boolean intEquals(int a, int b) {
		return a == b;
	}
	private static boolean intGreater(int a, int b) {
		return a > b;
	}
	private static boolean intLess(int a, int b) {
		return a < b;
	}
	private static boolean isNotNull(Object a) {
		return a != null;
	}
	private static boolean isNonZero(int a) {
		return a != 0;
	}
	private static boolean isNull(Object a) {
		return a == null;
	}
	private static String decryptXor(String a, String b) {
		a = new String(Base64.getDecoder().decode(a.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder c = new StringBuilder();
		char[] d = b.toCharArray();
		int e = ints[1];
		char[] f = a.toCharArray();
		int g = f.length;
		for (int h = ints[1]; intLess(h, g); h++) {
			char i = f[h];
			c.append((char) (i ^ d[e % d.length]));
			e++;
		}
		return String.valueOf(c);
	}
	private static String decryptDes(String a, String b) {
		try {
			SecretKeySpec c = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(b.getBytes(StandardCharsets.UTF_8)), ints[4]), "DES");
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
		strings = new String[ints[3]];
		strings[ints[1]] = decryptXor("", "");
		strings[ints[2]] = decryptDes("", "");
	}

	private static void initInts() {
		ints = new int[5];
		ints[0] = 1922;
		ints[1] = 0;
		ints[2] = 1;
		ints[3] = 2;
		ints[4] = 8;
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getEquipmentSetup()
	{
		return config.gearSwapZebak();
	}
}
