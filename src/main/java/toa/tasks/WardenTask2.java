package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.TileObject;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Reachable;

public abstract class WardenTask2 extends BaseTask {

    protected final PuzzleState handler;
    protected static final int maxAttempts;
    private static int[] constants;
    private static String[] lookupStrings;

    static {
        initConstants();
        initLookupStrings();
        maxAttempts = constants[0];
    }

    protected WardenTask2(Client client, TaskContext context, TOAConfig config, PuzzleState handler) {
        super(client, context, config);
        this.handler = handler;
    }

    public abstract boolean isDone();

    @Override
    public int getTaskId() {
        return constants[0];
    }

    @Override
    public boolean isPaused() {
        return constants[1] != 0;
    }

    @Override
    public boolean shouldSkip() {
        return !isPaused();
    }

    @Override
    public boolean runStep() {
        TileObject nearest = TileObjects.getNearest(obj -> {
                    boolean matches;
                    if (obj.getName().equals(lookupStrings[4])) {
                        if (obj.hasAction(lookupStrings[5])) {
                            if (obj.getWorldX() > client.getLocalPlayer().getWorldX()) {
                                matches = true;
                                return matches;
                            }
                        }
                    }
                    matches = false;
                    return matches;
                }
        );
        if (isNotNull(nearest)) {
            nearest.interact(lookupStrings[0]);
            return true;
        }
        TileObject tile2 = TileObjects.getNearest(obj -> {
                    boolean matches;
                    if (obj.getId() != constants[5]) {
                        matches = false;
                    } else if (obj.getWorldX() > client.getLocalPlayer().getWorldX()) {
                        matches = true;
                    } else {
                        matches = false;
                    }

                    return matches;
                }
        );
        if (isNull(tile2)) {
            return false;
        }

        TileObject vecSize = TileObjects.getNearest(obj -> {
                    boolean matches;
                    if (obj.getId() != constants[5]) {
                        matches = false;
                    } else if (obj.getWorldX() != tile2.getWorldX()) {
                        matches = false;
                    } else if (isDifferent(obj, tile2)) {
                        matches = true;
                    } else {
                        matches = false;
                    }

                    return matches;
                }
        );
        if (isNull(vecSize)) {
            Log.info(lookupStrings[1], (Object) tile2.getWorldX());
            this.handler.setRecordedX(tile2.getWorldX());
        }

        return getTargetLevel() <= this.handler.getRecordedX() ? false : this.isDone();
    }

    @Override
    public void reset() {
        handler.reset();

    }

    @Override
    public boolean tryInteractNearby() {
        TileObject obj = TileObjects.getNearest(lookupStrings[2]);
        if (isNotNull(obj) && !isZero(Reachable.isInteractable(obj) ? 1 : 0)) {
            obj.interact(lookupStrings[3]);
            return true;
        } else {
            return false;
        }
    }

    public abstract int getTargetLevel();

    @Override
    public ConfigStorageBox<EquipmentSetup> getWardenConfig() {
        return config.rangedP2Warden();
    }

    private static boolean intsEqual(int a, int b) {
        return a == b;
    }

    private static boolean toBool(int i) {
        return (i != 0);
    }

    private static boolean isZero(int i) {
        return (i == 0);
    }

    private static boolean isGreater(int a, int b) {
        return a > b;
    }

    private static boolean isAtMost(int a, int b) {
        return a <= b;
    }

    private static boolean isDifferent(Object a, Object b) {
        return a != b;
    }

    private static boolean isNull(Object a) {
        return a == null;
    }

    private static boolean isNotNull(Object a) {
        return a != null;
    }

    private static void initConstants() {
        constants = new int[10];
        constants[0] = -(~0x2202 & 0x6a0b) & (~0x24 & 0x7f7e);
        constants[1] = (0x9d ^ 0xc7) & ~(3 ^ 0x59);
        constants[2] = " ".length();
        constants[3] = "  ".length();
        constants[4] = "   ".length();
        constants[5] = -(~0x3594 & 0x7fbd) & (~0x440 & 0xff7f);
        constants[6] = 0x6f ^ 0x6b;
        constants[7] = 0x67 ^ 0x62;
        constants[8] = 0x53 ^ 0x55;
        constants[9] = 0x60 ^ 0x2e ^ (0x1c ^ 0x5a);
    }

    // Decrypts the strings used for object lookups and interactions.
    private  static void initLookupStrings() {
        lookupStrings = new String[constants[8]];
        lookupStrings[constants[1]] = decryptBlowfish("", "");
        lookupStrings[constants[2]] = decryptBlowfish("", "");
        lookupStrings[constants[3]] = decryptDes("", "");
        lookupStrings[constants[4]] = decryptBlowfish("", "");
        lookupStrings[constants[6]] = decryptDes("", "");
        lookupStrings[constants[7]] = decryptDes("", "");
    }

    private static String decryptBlowfish(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(constants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), constants[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
