package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.Player;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Dodging poison splat", priority = 160)
public class DodgePoisonSplat extends AbstractEncounter {
    private static int[] constants;
    private static String[] strings;

    @Inject
    protected DodgePoisonSplat(Client client, DeathItemHelper deathItemHelper, TOAConfig config) {
        super(client, deathItemHelper, config);
    }

    @Override
    public boolean execute() {
        Player player = Players.getLocal();

        List<WorldPoint> poisonsToDodge = this.getPoisonTiles();

        if (constants[0] != (poisonsToDodge.isEmpty() ? 1 : 0)) {
            return false;
        }

        // only act while standing on one of the poison tiles
        if (constants[0] != (poisonsToDodge.stream().noneMatch(worldPoint -> worldPoint.equals(player.getWorldLocation())) ? 1 : 0)) {
            return false;
        }

        Log.info(strings[constants[0]]);

        WorldPoint dodgePoint = player.getWorldArea()
                .offset(constants[1])
                .toWorldPointList()
                .stream()
                .filter(worldPoint -> poisonsToDodge.stream()
                        .noneMatch(poison -> poison.equals(worldPoint)))
                .filter(Reachable::isWalkable)
                .filter(t -> constants[0] != (constants[2] != 0 & t.distanceTo(this.getBoss()) > constants[3] ? 1 : 0))
                .min(Comparator.comparingInt(worldPoint -> worldPoint.distanceTo2D(player.getWorldLocation())))
                .orElse(null);

        if (dodgePoint == null) {
            return false;
        }

        List<TileObject> bats = this.getObstacleObjects();

        Movement.setDestination(findSafeDestination(player.getWorldLocation(),
                dodgePoint,
                worldPoint -> constants[0] != (constants[2] != 0 & bats.stream()
                        .noneMatch(batJustToBeSure -> worldPoint.equals(batJustToBeSure.getWorldLocation())) &
                        !poisonsToDodge.contains(worldPoint) ?
                        1 : 0)));

        return constants[2] != 0;
    }

    private static boolean isLess(int n, int n2) {
        return n < n2;
    }

    // Base64-decodes the text, then XORs it with the repeating key
    private static String decode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int i = constants[0];
        while (DodgePoisonSplat.isLess(i, length)) {
            char c = chars[i];
            stringBuilder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            "".length();
            ++keyIndex;
            ++i;
            "".length();
            if ((0x6e ^ 0x52 ^ (0x8d ^ 0xb5)) < 0) {
                return null;
            }
        }
        return String.valueOf(stringBuilder);
    }

    private static void initConstants() {
        constants = new int[4];
        DodgePoisonSplat.constants[0] = (0x92 ^ 0x8A) & ~(0x90 ^ 0x88);
        DodgePoisonSplat.constants[1] = 0x83 ^ 0x8F;
        DodgePoisonSplat.constants[2] = " ".length();
        DodgePoisonSplat.constants[3] = 0xE8 ^ 0x84 ^ (0x71 ^ 0x19);
    }

    private static void initStrings() {
        strings = new String[constants[2]];
        DodgePoisonSplat.strings[constants[0]] =
                DodgePoisonSplat.decode("", "");
    }

    static {
        DodgePoisonSplat.initConstants();
        DodgePoisonSplat.initStrings();
    }
}
