package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.Locatable;
import net.runelite.api.Player;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Moving off poison", priority = 30)
public class MoveOffPoisonTask extends ZebakTask {

    private static int[] constants;

    private static String[] strings;

    @Inject
    protected MoveOffPoisonTask(Client client, PluginContext ctx, TOAConfig config) {
        super(client, ctx, config);
    }

    @Override
    public boolean runPhase() {
        Player self = Players.getLocal();

        var poisonTiles = getPoisonObjects().stream().map(Locatable::getWorldLocation).collect(Collectors.toSet());

        if (isNonZero(poisonTiles.isEmpty() ? 1 : 0)) {
            return constants[0] != 0;
        }

        if (isNonZero(poisonTiles.stream().noneMatch(tile -> tile.equals(self.getWorldLocation())) ? 1 : 0)) {
            return constants[0] != 0;
        }

        Log.info(strings[constants[0]]);

        WorldPoint dest = self.getWorldArea().offset(2).toWorldPointList()
                .stream()
                .filter(t -> poisonTiles.stream().noneMatch(x -> x.equals(t)))
                .min(Comparator.comparingInt(t -> t.distanceTo2D(self.getWorldLocation())))
                .orElse(null);

        if (isNull(dest)) {
            return constants[0] != 0;
        }

        Movement.setDestination(findClosestReachable(self.getWorldLocation(), dest, t -> !poisonTiles.contains(t)));

        return constants[2] != 0;
    }

    private static boolean isNonZero(int value) {
        return value != 0;
    }

    private static boolean isNull(Object value) {
        return value == null;
    }

	static {
			constants = new int[4];
			constants[0] = (0x10 ^ 0xb) & ~(0xae ^ 0xb5);
			constants[1] = "  ".length();
			constants[2] = " ".length();
			constants[3] = 115 + 19 - -4 + 1 ^ 65 + 129 - 74 + 11;
		}

    static {
            strings = new String[constants[2]];
            strings[constants[0]] = desDecrypt("", "");
    }

	private static String desDecrypt(String encoded, String key) {
	try {
		SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[3]), "DES");
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(constants[1], keySpec);
		return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
	} catch (Exception e) {
		e.printStackTrace();
	}
	return null;
    }
}
