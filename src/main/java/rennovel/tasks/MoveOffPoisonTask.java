package rennovel.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.Locatable;
import net.runelite.api.Player;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;

@TaskDesc(
		name = "Moving off poison",
		priority = 30
)
public class MoveOffPoisonTask extends ToaTask2 {
	@Inject
	protected MoveOffPoisonTask(Client client, TaskContext context, TOAConfig config) {
		super(client, context, config);
	}

	@Override
	public boolean isWaveComplete() {
		Player local = Players.getLocal();
		Set<WorldPoint> gasTiles = getTileObjects().stream()
				.map(Locatable::getWorldLocation)
				.collect(Collectors.toSet());

		if (isNonZero(gasTiles.isEmpty() ? 1 : 0)) return ((constants[0] & 1) != 0);
		else if (isNonZero(isNonZero(gasTiles.stream().noneMatch(point -> point.equals(local.getWorldLocation())) ? 1 : 0) ? 1 : 0))
			return ((constants[0] & 1) != 0);
		Log.info(strings[0]);

		WorldPoint point = local.getWorldArea().offset(constants[1]).toWorldPointList().stream()
				.filter(point2 -> gasTiles.stream().noneMatch(pointx -> pointx.equals(point2)))
				.min(Comparator.comparingInt(pointx -> pointx.distanceTo2D(local.getWorldLocation())))
				.orElse(null);
		if (isNull(point)) return (constants[0] & 1) != 0;
		// Path only over tiles that are not covered by gas
		Movement.setDestination(findPath(local.getWorldLocation(), point, pointx -> {
			if (isZero(gasTiles.contains(pointx) ? 1 : 0)) {
				return ((constants[2] & 1) != 0);
			} else {
				return ((constants[0] & 1) != 0);
			}
		}));
		return (constants[2] & 1) != 0;
	}

	// Decodes a Base64 string and XORs it with the repeating key
	private static String decodeBase64Xor(String encodedString, String key) {
		encodedString = new String(Base64.getDecoder().decode(encodedString.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder decryptedStringBuilder = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = constants[0];
		char[] encodedChars;
		int length = (encodedChars = encodedString.toCharArray()).length;

		for (int i = constants[0]; isLess(i, length); ++i) {
			char encodedChar = encodedChars[i];
			decryptedStringBuilder.append((char) (encodedChar ^ keyChars[keyIndex % keyChars.length]));
			++keyIndex;
		}

		return String.valueOf(decryptedStringBuilder);
	}

	private static boolean isZero(int n) {
		return n == 0;
	}

	private static boolean isNull(Object object) {
		return object == null;
	}

	private static boolean isNonZero(int n) {
		return n != 0;
	}

	private static boolean isLess(int n, int n2) {
		return n < n2;
	}

	private static void initStrings() {
		strings = new String[constants[2]];
		strings[constants[0]] = decodeBase64Xor("", "");
	}

	private static void initConstants() {
		constants = new int[3];
		constants[0] = 0;
		constants[1] = 2;
		constants[2] = 1;
	}

	static {
		initConstants();
		initStrings();
	}

	private static String[] strings;
	private static int[] constants;
}
