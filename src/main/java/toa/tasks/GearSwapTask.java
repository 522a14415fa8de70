package toa.tasks;

import gg.normetro.rennovel.TOAConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.Locatable;
import net.runelite.api.TileObject;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.TileObjects;

/**
 * Base for tasks that use the Akkha mage gear setup.
 */
public abstract class GearSwapTask extends BaseTask {
    protected static final int MAGE_GEAR_ID;
    private static String[] strings;
    protected static final int[] BOSS_NPC_IDS;
    protected static final int REGION_ID;
    private static final int VARBIT_VALUE;
    protected static final int NPC_ID;

    static {
        initStrings();
        NPC_ID = 11704;
        REGION_ID = 15698;
        MAGE_GEAR_ID = 27295;
        VARBIT_VALUE = 200;
        int[] ids = new int[4];
        ids[0] = 11700;
        ids[1] = 11701;
        ids[2] = 11702;
        ids[3] = 11703;
        BOSS_NPC_IDS = ids;
    }

    @Override
    public boolean handleNpcOrDialog() {
        if (isNonZero(super.handleNpcOrDialog() ? 1 : 0)) {
            return true;
        }
        TileObject nearest = TileObjects.getNearest(strings[2]);
        if (isNull(nearest)) {
            return false;
        }
        nearest.interact(strings[3]);
        return true;
    }

    @Override
    public int getRegionId() {
        return REGION_ID;
    }

    private static boolean isLess(int a, int b) {
        return a < b;
    }

    /**
     * Interacts with the northernmost matching object, preferring the eastern one on ties.
     */
    @Override
    public boolean interactWithObject() {
        TileObject object = TileObjects.getAll(strings[0]).stream()
                .max(Comparator.<Locatable>comparingInt(Locatable::getWorldY)
                .thenComparing((Function<Locatable, Integer>) Locatable::getWorldX)).orElse(null);
        if (isNull(object)) {
            return false;
        }
        object.interact(strings[1]);
        return true;
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    @Override
    public boolean isNpcNearby() {
        return !(isNull(NPCs.getNearest(NPC_ID)) && !intEquals(getVarbitValue(), VARBIT_VALUE));
    }

    @Override
    public boolean isBossTargeted() {
        int[] ids = BOSS_NPC_IDS;
        int length = ids.length;
        int i = 0;
        while (isLess(i, length)) {
            int id = ids[i];
            if (intEquals(getVarpValue(), id)) {
                return true;
            }
            i++;
        }
        return false;
    }

    // Base64 -> DES with a key derived from the digest of the key string
    private static String decryptDes(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Base64 -> block cipher with the full digest of the key string as key
    private static String decryptCipher(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static boolean isNonZero(int n) {
        return n != 0;
    }

    private static boolean intEquals(int a, int b) {
        return a == b;
    }

    protected GearSwapTask(Client client, PluginContext pluginContext, TOAConfig config) {
        super(client, pluginContext, config);
    }

    private static void initStrings() {
        strings = new String[4];
        strings[0] = decryptCipher("", "");
        strings[1] = decryptDes("", "");
        strings[2] = decryptDes("", "");
        strings[3] = decryptXor("", "");
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSetup() {
        return config.mageGearAkkha();
    }

    // Base64 -> XOR with the repeating key characters
    private static String decryptXor(String data, String key) {
        data = new String(Base64.getDecoder()
                .decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        char[] chars = data.toCharArray();
        int length = chars.length;
        int i = 0;
        while (isLess(i, length)) {
            char c = chars[i];
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            i++;
        }
        return String.valueOf(sb);
    }
}
