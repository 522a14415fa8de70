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

public abstract class RangedWardenPhase extends BaseTask {

    // Object names, actions and the log format, decrypted once at class load
    private static String[] decodedStrings;
    protected final OverlayData overlayData;
    protected static final int REGION_ID;

    static {
        decodeStrings();
        REGION_ID = 14162;
    }

    protected RangedWardenPhase(Client client, PluginContext pluginContext, TOAConfig config, OverlayData overlayData) {
        super(client, pluginContext, config);
        this.overlayData = overlayData;
    }

    @Override
    public int getRegionId() {
        return REGION_ID;
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSetup() {
        return config.rangedP2Warden();
    }

    @Override
    public boolean isNpcNearby() {
        return false;
    }

    @Override
    public boolean interactWithObject() {
        TileObject tileObject = TileObjects.getNearest(decodedStrings[2]);
        if (RangedWardenPhase.isNotNull(tileObject) && Reachable.isInteractable(tileObject)) {
            tileObject.interact(decodedStrings[3]);
            return true;
        }
        return false;
    }

    @Override
    public boolean execute() {
        TileObject tileObject = TileObjects.getNearest(object -> object.getName().equals(decodedStrings[4])
                && object.hasAction(decodedStrings[5])
                && RangedWardenPhase.isGreater(object.getWorldX(), client.getLocalPlayer().getWorldX()));
        if (RangedWardenPhase.isNotNull(tileObject)) {
            tileObject.interact(decodedStrings[0]);
            return true;
        }
        TileObject marker = TileObjects.getNearest(object -> RangedWardenPhase.isEqual(object.getId(), 45335)
                && RangedWardenPhase.isGreater(object.getWorldX(), client.getLocalPlayer().getWorldX()));
        if (RangedWardenPhase.isNull(marker)) {
            return false;
        }
        // Only record the column when no other object with the same id shares it
        if (RangedWardenPhase.isNull(TileObjects.getNearest(other -> RangedWardenPhase.isEqual(other.getId(), 45335)
                && RangedWardenPhase.isEqual(other.getWorldX(), marker.getWorldX())
                && RangedWardenPhase.isNotSame(other, marker)))) {
            Log.info(decodedStrings[1], marker.getWorldX());
            this.overlayData.recordX(marker.getWorldX());
        }
        if (RangedWardenPhase.isAtMost(this.getPuzzleX(), this.overlayData.getTargetX())) {
            return false;
        }
        return this.tryNextStep();
    }

    @Override
    public boolean isBossTargeted() {
        return !this.isNpcNearby();
    }

    @Override
    public void reset() {
        this.overlayData.reset();
    }

    public abstract int getPuzzleX();

    public abstract boolean tryNextStep();

    private static boolean isGreater(int n, int n2) {
        return n > n2;
    }

    private static boolean isAtMost(int n, int n2) {
        return n <= n2;
    }

    private static boolean isEqual(int n, int n2) {
        return n == n2;
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    private static boolean isNotSame(Object object, Object object2) {
        return object != object2;
    }

    private static void decodeStrings() {
        decodedStrings = new String[6];
        decodedStrings[0] = RangedWardenPhase.decryptDes("", "");
        decodedStrings[1] = RangedWardenPhase.decrypt("", "");
        decodedStrings[2] = RangedWardenPhase.decrypt("", "");
        decodedStrings[3] = RangedWardenPhase.xorDecode("", "");
        decodedStrings[4] = RangedWardenPhase.decrypt("", "");
        decodedStrings[5] = RangedWardenPhase.decrypt("", "");
    }

    private static String xorDecode(String string, String string2) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = string2.toCharArray();
        int keyIndex = 0;
        for (char c : string.toCharArray()) {
            stringBuilder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }
        return String.valueOf(stringBuilder);
    }

    private static String decrypt(String string, String string2) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            SecretKeySpec secretKeySpec = new SecretKeySpec(messageDigest.digest(string2.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] decoded = Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decoded), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String string, String string2) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byte[] keyBytes = Arrays.copyOf(messageDigest.digest(string2.getBytes(StandardCharsets.UTF_8)), 8);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] decoded = Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decoded), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

}
