package toa.tasks;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Actor;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.Prayer;
import net.runelite.api.events.AnimationChanged;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.client.Static;

@TaskDesc(name = "Handling babboon prayers", priority = Integer.MAX_VALUE, register = true)
public class BabboonPrayerHandler extends PrayerTask
{

	@Override public int getMapRegion()
	{return constants8[2];}

	@Inject
	public BabboonPrayerHandler(SquireRennoVel plugin, TOAConfig config)
	{
		super(plugin, config);
	}

	@Override
	public PrayerMode getPrayerMode()
	{
		return PrayerMode.FLICK;
	}

	private static String[] npcNames;
	private final Map<Integer, List<BaboonAttack>> attacksByTick = new HashMap<>();

	private static final int babboonTickOffsetA;
	private static final int babboonTickOffsetB;
	private static final int babboonTickOffsetC;

	private void recordAttack(Actor actor, Prayer prayer)
	{
		// the attack lands a few ticks after the animation starts
		int tick = Static.getClient().getTickCount() + constants8[8];
		BaboonAttack attack = new BaboonAttack(actor, prayer);

		if(!(attacksByTick.containsKey(tick)))
		{
			List<BaboonAttack> attacks = new ArrayList<>();
			attacks.add(attack);
			attacksByTick.put(tick, attacks);
		}
		else
		{
			List<BaboonAttack> attacks = attacksByTick.get(tick);
			attacks.add(attack);
			attacksByTick.put(tick, attacks);
		}
	}

	private Prayer getPrayerForTick(int tick)
	{
		var attacks = attacksByTick.get(tick);

		if (null == attacks || attacks.isEmpty())
		{
			return null;
		}

		Prayer highestPrayer = null;
		int highestScoreMagic = constants8[3];
		int highestScoreRange = constants8[3];
		int highestScoreMelee = constants8[3];

		for (var attack : attacks)
		{
			if (null == attack.getActor())
			{
				continue;
			}

			if (attack.getActor().isDead())
			{
				continue;
			}

			if (attack.getPrayer() == Prayer.PROTECT_FROM_MELEE)
			{
				if (null == highestPrayer)
				{
					highestScoreMelee++;
					highestPrayer = Prayer.PROTECT_FROM_MELEE;
				}
			}

			if (attack.getPrayer() == Prayer.PROTECT_FROM_MAGIC)
			{
				if (highestPrayer == Prayer.PROTECT_FROM_MELEE || null == highestPrayer)
				{
					highestScoreMagic += 2;
					highestPrayer = Prayer.PROTECT_FROM_MAGIC;
				}
			}

			if (attack.getPrayer() == Prayer.PROTECT_FROM_MISSILES)
			{
				highestScoreRange += 2;
				highestPrayer = Prayer.PROTECT_FROM_MISSILES;
			}
		}

		if (null == highestPrayer)
		{
			return null;
		}

		if (highestScoreMagic >= highestScoreRange && highestScoreMagic >= highestScoreMelee)
		{
			return Prayer.PROTECT_FROM_MAGIC;
		}
		else if (highestScoreMelee >= highestScoreRange)
		{
			return Prayer.PROTECT_FROM_MELEE;
		}

		return Prayer.PROTECT_FROM_MISSILES;
	}

	@Subscribe
	public void onAnimationChanged(AnimationChanged animationChanged)
	{
		Actor actor = animationChanged.getActor();

		if (actor instanceof Player)
		{
			return;
		}

		NPC npc = ((NPC) actor);

		if (npc.getAnimation() == constants8[4] && (npc.getName().equals(npcNames[constants8[3]])))
		{
			recordAttack(npc, Prayer.PROTECT_FROM_MAGIC);
		}

		if (npc.getAnimation() == constants8[5] && (npc.getName().equals(npcNames[constants8[1]])))
		{
			recordAttack(npc, Prayer.PROTECT_FROM_MISSILES);
		}

		if (npc.getAnimation() == constants8[6] && (npc.getName().equals(npcNames[constants8[0]]) || npc.getName().equals(npcNames[constants8[7]])))
		{
			recordAttack(npc, Prayer.PROTECT_FROM_MELEE);
		}
	}

	@Override
	public boolean shouldPray()
	{
		return null != NPCs.getNearest(npc -> npc.getName().contains(npcNames[constants8[8]]) && !npc.isDead());
	}

	@Override
	public boolean shouldRun()
	{
		return constants8[1] != 0;
	}

	@Override
	public List<Prayer> getPrayers()
	{
		int meleeCount = NPCs.getAll(npc -> npc.getName().equals(npcNames[constants8[12]]) && !npc.isDead()).size();
		int mageCount = NPCs.getAll(npc -> npc.getName().equals(npcNames[constants8[11]]) && !npc.isDead()).size();

		Prayer prayerToUse = Prayer.PROTECT_FROM_MELEE;

		if (mageCount > meleeCount)
		{
			prayerToUse = Prayer.PROTECT_FROM_MAGIC;
		}
		else if (meleeCount > mageCount)
		{
			prayerToUse = Prayer.PROTECT_FROM_MISSILES;
		} else
		{
			NPC closestDragon = NPCs.getNearest(npc -> (npc.getName().equals(npcNames[constants8[9]]) || npc.getName().equals(npcNames[constants8[10]])) && !npc.isDead());

			if (closestDragon != null && closestDragon.distanceTo(Players.getLocal()) < constants8[0])
			{
				prayerToUse = Prayer.PROTECT_FROM_MELEE;
			}
			else if (mageCount > constants8[3])
			{
				prayerToUse = Prayer.PROTECT_FROM_MAGIC;
			}
		}

		Prayer prayer = getPrayerForTick(Static.getClient().getTickCount() + constants8[1]);

		if (null != prayer)
		{
			prayerToUse = prayer;
		}

		if (null != prayerToUse)
		{
			return List.of(
					getCombatPrayer(),
					prayerToUse
			);
		}
		return List.of(getCombatPrayer());
	}


	private static String decryptDes(String cipherText, String key) {
		try {
			SecretKeySpec secretKey = new SecretKeySpec(
					Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants8[12]),
					"DES"
			);
			Cipher des = Cipher.getInstance("DES");
			des.init(constants8[0], secretKey);
			return new String(des.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	private static String decryptWithKey(String cipherText, String key) {
		try {
			SecretKeySpec secretKey = new SecretKeySpec(
					MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
					""
			);
			Cipher cipher = Cipher.getInstance("");
			cipher.init(constants8[0], secretKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	private static String xorDecode(String string, String key)
	{
		string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder result = new StringBuilder();
		char[] keys = key.toCharArray();
		int i = constants8[3];
		for (char s : string.toCharArray()) {
			result.append((char) (s ^ keys[i % keys.length]));
			i += 1;
		}
		return result.toString();
	}
	private static int[] constants8;
	static {
		initConstants7();
		initNpcNames();
		babboonTickOffsetA = constants8[13];
		babboonTickOffsetB = constants8[14];
		babboonTickOffsetC = constants8[6];
	}
	private static void initConstants7() {
		constants8 = new int[16];
		constants8[0] = 2;
		constants8[1] = -1 + 1 + 1;
		constants8[2] = 15186;
		constants8[3] = 0;
		constants8[4] = 9746;
		constants8[5] = 9745;
		constants8[6] = 9742;
		constants8[7] = 3;
		constants8[8] = 4;
		constants8[9] = 5;
		constants8[10] = 6;
		constants8[11] = 7;
		constants8[12] = 8;
		constants8[13] = 2242;
		constants8[14] = 2247;
		constants8[15] = 9;
	}
	private static void initNpcNames() {
		npcNames = new String[constants8[15]];
		npcNames[constants8[3]] = decryptDes("", "");
		npcNames[constants8[1]] = decryptWithKey("", "");
		npcNames[constants8[0]] = xorDecode("", "");
		npcNames[constants8[7]] = xorDecode("", "");
		npcNames[constants8[8]] = decryptWithKey("", "");
		npcNames[constants8[9]] = decryptWithKey("", "");
		npcNames[constants8[10]] = decryptWithKey("", "");
		npcNames[constants8[11]] = xorDecode("", "");
		npcNames[constants8[12]] = decryptWithKey("", "");
	}
}
