package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.runelite.api.NPC;
import net.runelite.api.Point;
import net.runelite.api.coords.WorldArea;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Killing annoying egg", priority = 20, register = true, blocking = true)
public class EggKillTask extends RaidStrategy
{
	private static final int eggNpcId = 11728;

	private static final Point spawnPoint = new Point(31, 36);

	private static String[] strings;

	static
	{
		strings = new String[5];
		strings[0] = decryptXor("", "");
		strings[1] = decryptDes("", "");
		strings[2] = decryptCipher("", "");
		strings[3] = decryptXor("", "");
		strings[4] = decryptCipher("", "");
	}

	@Inject
	public EggKillTask(Client client, PluginContext pluginContext, TOAConfig config)
	{
		super(client, pluginContext, config);
	}

	@Override
	protected boolean isReadyToAct()
{
    if (nonZero(isSwarmActive() ? 1 : 0) || nonZero(hasPlayerSpotAnim() ? 1 : 0))
    {
        sleep(4);
        return false;
    }

    WorldPoint spawnTile = toWorldPoint(spawnPoint);

    NPC eggNpc = NPCs.getAll(npc ->
			nonZero(npc.getName().toLowerCase().contains(strings[3]) ? 1 : 0) &&
				nonZero(npc.hasAction(strings[4]) ? 1 : 0) &&
				nonZero(npc.getWorldLocation().equals(spawnTile) ? 1 : 0) &&
				equal(npc.getId(), eggNpcId) &&
				zero(npc.isDead() ? 1 : 0)
	).stream()
			.findFirst()
			.orElse(null);

    if (isNull(eggNpc))
    {
        return false;
    }

    if (zero(eggNpc.getWorldArea().offset(2).contains(Players.getLocal()) ? 1 : 0))
    {
        return false;
    }

    Set<WorldPoint> graphicsTiles = getGraphicsTiles();
    WorldArea area = eggNpc.getWorldArea().offset(1);

    if (nonZero(graphicsTiles.stream().anyMatch(g -> eggNpc.getWorldArea().offset(1).contains(g)) ? 1 : 0))
    {
        WorldPoint meleeSafeTile = (WorldPoint) area.toWorldPointList().stream()
                .filter(tile ->
                        tile.toWorldArea().isInMeleeDistance(eggNpc.getWorldLocation()))
				.filter(tile -> zero(graphicsTiles.contains(tile) ? 1 : 0)).findFirst().orElse(null);

        if (isNull(meleeSafeTile))
        {
            return false;
        }

        Movement.setDestination(meleeSafeTile);

        return false;
    }

    equipGear();

    Item inventoryItem = Inventory.getFirst(item -> item.getName().toLowerCase().contains(strings[2]));

    if (notNull(inventoryItem))
    {
        inventoryItem.interact(strings[0]);
    }

    eggNpc.interact(strings[1]);

    return true;
}

	private static boolean isNull(Object object)
	{
		return object == null;
	}

	private static boolean notNull(Object object)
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

	private static boolean equal(int left, int right)
	{
		return left == right;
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

	// Decrypts Base64 text with DES, keyed by the first 8 bytes of the key's digest
	private static String decryptDes(String encoded, String key)
	{
		try
		{
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			Cipher cipher = Cipher.getInstance("DES");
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
