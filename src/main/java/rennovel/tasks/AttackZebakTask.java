package rennovel.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.Point;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.game.Gear;

@TaskDesc(name = "Attacking Zebak", priority = 10)
public class AttackZebakTask extends ToaTask2
{
	private static final String interactAction = decrypt("gyLuGybxBsI=", "lpkzw");
	private static final Point zebakTile = new Point(21, 32);


	@Inject
	protected AttackZebakTask(final Client client, final TaskContext ctx, final TOAConfig config)
	{
		super(client, ctx, config);
	}

	@Override
	public boolean isWaveComplete()
	{
		final NPC npc = getNearestNpc();

		if (npc == null) {
			return false;
		}

		final Player player = Players.getLocal();

		final boolean hasRangedGear = Gear.isEquipped(Gear.matching(equipmentSetups.gearSwapZebak()));

		if (player.getInteracting() != null && hasRangedGear) {
			return false;
		}

		final int distance = player.distanceTo(toWorldPoint(zebakTile));

		if (!isInteractable(npc, true) && distance > getMaxDistance() && getPhase() != CombatStyle.ATTACK) {
			return false;
		}

		npc.interact(interactAction);
		return true;
	}

	// Decodes an encrypted string literal (Base64, DES keyed by the MD5 of the key)
	private static String decrypt(final String encoded, final String key)
	{
		try
		{
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
				.digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder()
				.decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
