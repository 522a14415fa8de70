package toa.tasks;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Actor;
import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Reachable;

@Singleton
@TaskDesc(name = "Attacking melee scarab", priority = 16, blocking = true)
public class ScarabMeleeTask extends AbstractSwarmTask {

    private static String[] stringTable1;

    private boolean meleeTarget;

    private static int[] intTable1;

    static {
        initIntTable();
        initStringTable();
    }

    @Inject
    protected ScarabMeleeTask(Client client, ToaGearSwapper gearSwapper, TOAConfig config) {
        super(client, gearSwapper, config, null);
    }

    @Override
    protected boolean execute() {
        NPC nearest = NPCs.getNearest(npc -> List.of(stringTable1[intTable1[3]], stringTable1[intTable1[4]]).contains(npc.getName())
                && !npc.isDead());

        if (isNull(nearest)) {
            return false;
        }

        meleeTarget = nearest.getName().equals(stringTable1[intTable1[0]]);

        if (!Reachable.isInteractable(nearest)) {
            // an unreachable target is only attacked when the setup holds this item
            boolean canAttack = false;
            int[] itemIds = GearSetups.itemIds(getGearSetup());
            for (int index = 0; isLess(index, itemIds.length); index++) {
                if (intEquals(itemIds[index], intTable1[1])) {
                    canAttack = true;
                }
            }
            if (!canAttack) {
                return false;
            }
        }

        Actor interacting = Players.getLocal().getInteracting();
        if (isNotNull(interacting) && interacting.equals(nearest)) {
            return true;
        }

        Set tiles = getAvoidedTiles();
        WorldPoint location = Players.getLocal().getWorldLocation();
        if (!tiles.isEmpty() && (tiles.contains(location) || !nearest.getWorldArea().isInMeleeDistance(location))) {
            return true;
        }

        equipSetup();
        nearest.interact(stringTable1[intTable1[2]]);
        return true;
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSetup() {
        return meleeTarget ? config.kephriMelee() : config.kephriRanger();
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    private static boolean isZero(int length) {
        return length == 0;
    }

    private static boolean isNonZero(int length) {
        return !(isZero(length));
    }

    private static boolean intEquals(int a, int b) {
        return !(a != b);
    }

    private static boolean isLess(int a, int b) {
        return a < b;
    }

    private static String decryptDes(String input, String keyString) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(keyString.getBytes(StandardCharsets.UTF_8)), intTable1[6]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intTable1[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    private static void initIntTable() {
        intTable1 = new int[7];
        intTable1[0] = (0x75 ^ 0x4f) & ~(0xf9 ^ 0xc3);
        intTable1[1] = ~0x1040 & 0x7acb;
        intTable1[2] = " ".length();
        intTable1[3] = "  ".length();
        intTable1[4] = "   ".length();
        intTable1[5] = 0x10 ^ 0x14;
        intTable1[6] = 0x7d ^ 0x25 ^ (0x25 ^ 0x75);
    }

    private static void initStringTable() {
        stringTable1 = new String[intTable1[5]];
        stringTable1[intTable1[0]] = decryptDes("", "");
        stringTable1[intTable1[2]] = decryptDes("", "");
        stringTable1[intTable1[3]] = decryptDes("", "");
        stringTable1[intTable1[4]] = decryptDes("", "");
    }

}
