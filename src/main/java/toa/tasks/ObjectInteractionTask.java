package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.runelite.api.Locatable;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.movement.Reachable;

/**
 * Base task that walks around and interacts with nearby tile objects.
 */
public abstract class ObjectInteractionTask extends AbstractTask
{
	private static final int baseValue = 15186;

	private static String[] strings;
	private static int[] ints;
	
	static {
		initInts();
		initStrings();
	}

	protected boolean hasObjectAt(WorldPoint point)
	{
		return TileObjects.getFirstAt(point, strings[9]) != null;
	}

	@Inject
	protected ObjectInteractionTask(Client client, TaskContext taskContext, TOAConfig config)
	{
		super(client, taskContext, config);
	}

	@Override
	public boolean executeStep()
	{
		TileObject tileObject = TileObjects.getNearest(strings[1]);
		TileObject objectBetween = TileObjects.getNearest(o -> tileObject != null && o.getWorldX() < tileObject.getWorldX()  && o.getName().equals(strings[18]) && o.getWorldX() > client.getLocalPlayer().getWorldX());
		if (objectBetween != null)
		{
			objectBetween.interact(strings[2]);
			return true;
		}

		if (!Inventory.contains(ints[5]))
		{
			if (Inventory.isFull())
			{
				dropItems(x -> !x.getName().contains(strings[17]));
				return true;
			}
			else
			{
				TileObject firstTarget = TileObjects.getNearest(x -> x.getName().equals(strings[16]) && Reachable.isInteractable(x));
				if (firstTarget != null)
				{
					firstTarget.interact(strings[3]);
					return true;
				}
			}
		}

		if (!Inventory.contains(x -> x.getName().toLowerCase().contains(strings[14]) && !x.getName().contains(strings[15])))
		{
			if (Inventory.isFull())
			{
				dropItems(x -> !x.getName().contains(strings[13]));
				return true;
			}
			else
			{
				TileObject secondTarget = TileObjects.getNearest(x -> x.getName().equals(strings[12]) && Reachable.isInteractable(x));
				if (secondTarget != null)
				{
					secondTarget.interact(strings[4]);
					return true;
				}
			}
		}

		if (Inventory.isFull() && (!Inventory.contains(ints[5]) || !Inventory.contains(x -> x.getName().toLowerCase().contains(strings[11]))))
		{
			Item actionItem = Inventory.getFirst(x -> x.hasAction(strings[10]));
			if (actionItem != null)
			{
				actionItem.interact(strings[5]);
				return true;
			}
		}

		return this.tryFallback();
	}

	public abstract boolean tryFallback();

	@Override
	public int getPriority()
	{
		return baseValue;
	}

	@Override
	public boolean isAbsent()
	{
		return !this.hasFewMatchingObjects();
	}

	@Override
	public boolean interactNearestObject()
	{
		if (super.interactNearestObject())
		{
			return true;
		}
		TileObject nearestObj = TileObjects.getNearest(strings[6]);
		if (nearestObj != null)
		{
			nearestObj.interact(strings[7]);
			return true;
		}
		return false;
	}

	@Override
	public boolean hasFewMatchingObjects()
	{
		return TileObjects.getAll(strings[0]).size() <= ints[3];
	}

	public void walkToPoint(WorldPoint worldPoint)
	{
		this.walkTo(worldPoint, i -> true);
	}

	@Override
	public void walkTo(WorldPoint worldPoint, Predicate<WorldPoint> predicate)
	{
		Set<WorldPoint> blockedTiles = TileObjects.getAll(strings[8])
			.stream().map(Locatable::getWorldLocation)
			.collect(Collectors.toSet());
		super.walkTo(worldPoint,
			wp -> !blockedTiles.contains(wp) && predicate.test(wp));
	}

	/**
	 * Finds the tile within two tiles of the source, other than the source itself and not holding the
	 * checked object, that lies closest to the given point.
	 *
	 * @param source Center tile.
	 * @param actor  Point to measure distance from; returned when no tile qualifies.
	 * @return Closest qualifying WorldPoint.
	 */
	protected WorldPoint findClosestReachable(WorldPoint source, WorldPoint actor)
	{
		return source.toWorldArea().offset(2).toWorldPointList().stream()
			.filter(x -> !hasObjectAt(x))
			.filter(x -> !x.equals(source))
			.min(Comparator.comparingInt(x -> x.distanceTo(actor))).orElse(actor);
	}

	private static void initInts() {
		ints = new int[22];
		ints[0] = baseValue;
		ints[1] = 1;
		ints[2] = 0;
		ints[3] = 3;
		ints[4] = 2;
		ints[5] = 27297;
		ints[6] = 4;
		ints[7] = 5;
		ints[8] = 6;
		ints[9] = 7;
		ints[10] = 8;
		ints[11] = 9;
		ints[12] = 10;
		ints[13] = 11;
		ints[14] = 12;
		ints[15] = 13;
		ints[16] = 14;
		ints[17] = 15;
		ints[18] = 16;
		ints[19] = 17;
		ints[20] = 18;
		ints[21] = 19;
    }

	private static String decryptDes(String str, String messageDigestName) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digestOfPassword = md.digest(messageDigestName.getBytes(StandardCharsets.UTF_8));
            byte[] keyBytes = Arrays.copyOf(digestOfPassword, 8);

            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            byte[] encryptedBytes = str.getBytes(StandardCharsets.UTF_8);
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedBytes));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

	private static String decryptCipher(String str, String messageDigestName) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] keyBytes = md.digest(messageDigestName.getBytes(StandardCharsets.UTF_8));

            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            byte[] encryptedBytes = str.getBytes(StandardCharsets.UTF_8);
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedBytes));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

	private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder chars = new StringBuilder();
        final char[] keychars = key.toCharArray();
        int j = ints[2];

        for (final char c : encoded.toCharArray()) {
            char k = keychars[j % keychars.length];
            chars.append((char) (c ^ k));
            j++;
        }

        return String.valueOf(chars);
    }

	private static void initStrings() {
		strings = new String[ints[21]];
		strings[0] = decodeXor("", "");
		strings[1] = decryptCipher("", "");
		strings[2] = decodeXor("", "");
		strings[3] = decryptCipher("", "");
		strings[4] = decodeXor("", "");
		strings[5] = decryptCipher("", "");
		strings[6] = decryptDes("", "");
		strings[7] = decodeXor("", "");
		strings[8] = decryptCipher("", "");
		strings[9] = decryptCipher("", "");
		strings[10] = decryptDes("", "");
		strings[11] = decodeXor("", "");
		strings[12] = decryptDes("", "");
		strings[13] = decryptDes("", "");
		strings[14] = decodeXor("", "");
		strings[15] = decryptCipher("", "");
		strings[16] = decryptCipher("", "");
		strings[17] = decryptDes("", "");
		strings[18] = decryptDes("", "");
    }
}
