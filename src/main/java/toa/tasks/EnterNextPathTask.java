package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.TileObject;
import net.unethicalite.api.entities.TileObjects;

@TaskDesc(name = "Entering next path", priority = 20, blocking = true)
public class EnterNextPathTask extends ToaBaseTask {
	private final ActionState roomHandler;
	private final TOAConfig config;

	private static final int REGION_ID;
	private static int[] constants;
	private static String[] strings;

	private static boolean isZero(int i)
	{
		return i == 0;
	}

	private static boolean isNull(Object o)
	{
		return o == null;
	}

	static {
		initConstants();
		initStrings();
		REGION_ID = constants[0];
	}

	private static void initConstants()
	{
		constants = new int[7];
		constants[0] = 14160;
		constants[1] = 0;
		constants[2] =  1 + 2 + 1;
		constants[3] = " ".length();
		constants[4] = "  ".length();
		constants[5] = "   ".length();
		constants[6] = 8;
	}

	private static void initStrings()
	{
		strings = new String[constants[5]];
		strings[constants[1]] = decryptAes("", "");
		strings[constants[3]] = decryptDes("", "");
		strings[constants[4]] = decryptXor("", "");
	}

	@Override
	public boolean run() {
		if (isZero(isInMapRegion(REGION_ID) ? 1 : 0))
			return constants[1] != 0;

		// Enter the first configured room whose entrance is nearby; rooms without one are handed to the room handler
		Room[] rooms = new Room[constants[2]];
		rooms[constants[1]] = config.firstRoom();
		rooms[constants[3]] = config.secondRoom();
		rooms[constants[4]] = config.thirdRoom();
		rooms[constants[5]] = config.fourthRoom();
		for (final Room room : rooms) {
			final TileObject roomObject = TileObjects.getNearest(room.getObjectId());
			if (isNull(roomObject)) {
				roomHandler.enqueue(room);
				continue;
			}
			roomObject.interact(strings[constants[1]]);
			return constants[3] != 0;
		}

		final TileObject finalDoor = TileObjects.getNearest(strings[constants[3]]);
		if (isNotNull(finalDoor)) {
			finalDoor.interact(strings[constants[4]]);
			return constants[3] != 0;
		}

		return constants[1] != 0;
	}

	private static boolean isNotNull(Object o)
	{
		return o != null;
	}

	@Inject
	protected EnterNextPathTask(Client client, ActionState roomHandler, TOAConfig config) {
		super(client);

		this.roomHandler = roomHandler;
		this.config = config;
	}

	private static boolean isLessThan(int i, int i1)
	{
		return i<i1;
	}

	// decrypts Base64 input with a cipher keyed by the digest of the key
	private static String decryptAes(String object, String xKey) {
		try {
			SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(xKey.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(2, key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(object.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception xException) {
			xException.printStackTrace();
			return null;
		}
	}

	//des decrypt
	private static String decryptDes(String object, String xKey) {
		try {
			byte[] digest =
					MessageDigest.getInstance("").digest(xKey.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(digest, constants[6]),"DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(2, key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(object.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception xException) {
			xException.printStackTrace();
			return null;
		}
	}

	//xor decrypt
	private static String decryptXor(String val, String key) {
		val = new String(Base64.getDecoder().decode(val.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		final StringBuilder sb = new StringBuilder();
		final char[] keyArray = key.toCharArray();
		int i = constants[1];
		for (final char xArray : val.toCharArray()) {
			sb.append((char) (xArray ^ keyArray[i % keyArray.length]));
			++i;
		}
		return String.valueOf(sb);
	}
}
