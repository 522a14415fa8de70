package rennovel.tasks;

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
import net.runelite.api.Point;
import net.runelite.api.TileObject;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(
		name = "Escaping water",
		priority = 50,
		blocking = true
)
public class EscapeWaterTask extends ToaTask2 {
	@Inject
	protected EscapeWaterTask(Client client, TaskContext context, TOAConfig config) {
		super(client, context, config);
	}

	@Override
	public boolean isWaveComplete() {
		if (isNull(getNearestNpc())) return false;
		Point point = new Point(30, 30);
		// Only act when the point is neither walkable nor an obstacle
		if (!isZero(Reachable.isWalkable(toWorldPoint(point)) ? 1 : 0)
				|| isNonZero(Reachable.isObstacle(toWorldPoint(point)) ? 1 : 0)) return false;
		else {
			TileObject tileObject = TileObjects.getNearest(strings[0]);
			if (isNull(tileObject)) return false;
			else if (isNotSame(getPhase(), CombatStyle.ATTACK)) {
				Movement.setDestination(tileObject.getWorldLocation());
				return true;
			} else {
				tileObject.interact(strings[1]);
				return true;
			}
		}
	}

	// Decrypts an encrypted string constant
	private static String decrypt(String string, String string2) {
		try {
			byte[] digest = MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(digest, constants[4]), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(constants[3], key);
			byte[] bytes = Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8));
			return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	private static boolean isNull(Object object) {
		return object == null;
	}

	private static boolean isZero(int n) {
		return n == 0;
	}

	private static boolean isNonZero(int n) {
		return n != 0;
	}

	private static boolean isNotSame(Object object, Object object2) {
		return object != object2;
	}

	private static void initStrings() {
		strings = new String[constants[3]];
		strings[constants[0]] = decrypt("", "");
		strings[constants[2]] = decrypt("", "");
	}

	private static void initConstants() {
		constants = new int[5];
		constants[0] = 0;
		constants[1] = 30;
		constants[2] = 1;
		constants[3] = 2;
		constants[4] = 8;
	}

	static {
		initConstants();
		initStrings();
	}

	private static int[] constants;
	private static String[] strings;
}
