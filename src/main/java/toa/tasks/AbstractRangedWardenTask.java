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

public abstract class AbstractRangedWardenTask extends BaseTask {
    protected final NpcProvider wardenContext;

    protected AbstractRangedWardenTask(final Client client, final DeathItemHelper deathItemHelper, final TOAConfig config,
            final NpcProvider wardenContext) {
        super(client, deathItemHelper, config);
        this.wardenContext = wardenContext;
    }

    protected static final int baseValue;
    private static String[] lookupStrings;
    private static int[] constants;
    static {
        initConstants();
        initStrings();
        baseValue = constants[0];
    }

    public abstract int getThreshold();

    @Override
    public boolean isEnabled() {
        return constants[1] != 0;
    }

    @Override
    public int getPriority() {
        return AbstractRangedWardenTask.baseValue;
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getEquipmentSetup() {
        return ConfigHolder.rangedP2Warden();
    }

    @Override
    public boolean interactIfUnreachable() {
        final TileObject bridge = TileObjects.getNearest(AbstractRangedWardenTask.lookupStrings[constants[3]]);
        if (isNull(bridge)) {
            return constants[1] != 0;
        }
        if (!Reachable.isInteractable(bridge)) {
            return constants[1] != 0;
        }
        bridge.interact(AbstractRangedWardenTask.lookupStrings[constants[4]]);
        return constants[2] != 0;
    }

    public abstract boolean tryNextStep();

    @Override
    public boolean shouldSkip() {
        return (isEqual(this.isEnabled() ? 1 : 0, 0) ? constants[2] : constants[1]) != 0;
    }

    @Override
    public void resetState() {
        this.wardenContext.clear();
    }

    @Override
    public boolean interactWithNearest() {
        final TileObject holeTop = TileObjects.getNearest(object -> isNonZero(object.getName().equals(AbstractRangedWardenTask.lookupStrings[constants[6]]) ? 1 : 0)
                && isNonZero(object.hasAction(new String[] { AbstractRangedWardenTask.lookupStrings[constants[7]] }) ? 1 : 0)
                && isGreaterThan(object.getWorldX(), ClientAccess.getLocalPlayer().getWorldX()));
        if (isNotNull(holeTop)) {
            holeTop.interact(AbstractRangedWardenTask.lookupStrings[constants[1]]);
            return constants[2] != 0;
        }
        final TileObject leftHole = TileObjects.getNearest(object -> ((isEqual(object.getId(), constants[5])
                && isGreaterThan(object.getWorldX(), ClientAccess.getLocalPlayer().getWorldX())) ? constants[2] : constants[1]) != 0);
        if (isNull(leftHole)) {
            return constants[1] != 0;
        }
        final TileObject rightHole = TileObjects.getNearest(object -> ((isEqual(object.getId(), constants[5]) && isEqual(object.getWorldX(), leftHole.getWorldX())
                && isNotSame(object, leftHole)) ? constants[2] : constants[1]) != 0);
        if (isNull(rightHole)) {
            Log.info(AbstractRangedWardenTask.lookupStrings[constants[2]], leftHole.getWorldX());
            this.wardenContext.recordX(leftHole.getWorldX());
        }
        if (isAtMost(this.getThreshold(), this.wardenContext.getProgress())) {
            return constants[1] != 0;
        }
        return this.tryNextStep();
    }

    private static boolean isNotSame(final Object a, final Object b) {
        return a != b;
    }

    private static boolean isNull(final Object a) {
        return a == null;
    }

    private static boolean isAtMost(final int base, final int other) {
        return base <= other;
    }

    private static boolean isGreaterThan(final int base, final int other) {
        return base > other;
    }

    private static boolean isNotNull(final Object a) {
        return a != null;
    }

    private static boolean isEqual(final int a, final int b) {
        return a == b;
    }

    private static boolean isLessThan(final int base, final int other) {
        return base < other;
    }

    private static boolean isZero(final int a) {
        return isEqual(a, 0);
    }

    private static boolean isNonZero(final int a) {
        return !isZero(a);
    }

    private static void initConstants() {
        AbstractRangedWardenTask.constants = new int[10];
        AbstractRangedWardenTask.constants[0] = 0x3752;
        AbstractRangedWardenTask.constants[1] = 0;
        AbstractRangedWardenTask.constants[2] = 1;
        AbstractRangedWardenTask.constants[3] = 2;
        AbstractRangedWardenTask.constants[4] = 3;
        AbstractRangedWardenTask.constants[5] = 45335;
        AbstractRangedWardenTask.constants[6] = 4;
        AbstractRangedWardenTask.constants[7] = 5;
        AbstractRangedWardenTask.constants[8] = 6;
        AbstractRangedWardenTask.constants[9] = 8;
    }

    // Fills the encrypted string table; indices are taken from the constants table.
    private static void initStrings() {
        AbstractRangedWardenTask.lookupStrings = new String[AbstractRangedWardenTask.constants[8]];
        AbstractRangedWardenTask.lookupStrings[AbstractRangedWardenTask.constants[1]] = decryptXor("", "");
        AbstractRangedWardenTask.lookupStrings[AbstractRangedWardenTask.constants[2]] = decryptDes("", "");
        AbstractRangedWardenTask.lookupStrings[AbstractRangedWardenTask.constants[3]] = decryptAes("", "");
        AbstractRangedWardenTask.lookupStrings[AbstractRangedWardenTask.constants[4]] = decryptDes("", "");
        AbstractRangedWardenTask.lookupStrings[AbstractRangedWardenTask.constants[6]] = decryptDes("", "");
        AbstractRangedWardenTask.lookupStrings[AbstractRangedWardenTask.constants[7]] = decryptDes("", "");
    }

    private static String decryptAes(final String code, final String key) {
        try {
            final MessageDigest digest = MessageDigest
                    .getInstance("");
            final SecretKeySpec ks = new SecretKeySpec(
                    digest.digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(AbstractRangedWardenTask.constants[3], ks);
            final byte[] decodedBytes = Base64.getDecoder().decode(code.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decodedBytes), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(final String code, final String key) {
        try {
            final MessageDigest raw = MessageDigest
                    .getInstance("");
            final byte[] rawKey = raw.digest(key.getBytes(StandardCharsets.UTF_8));
            final SecretKeySpec skeySpec = new SecretKeySpec(
                    Arrays.copyOf(rawKey, AbstractRangedWardenTask.constants[9]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(AbstractRangedWardenTask.constants[3], skeySpec);
            final byte[] decodedBytes = Base64.getDecoder().decode(code.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decodedBytes), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptXor(final String code, final String key) {
        final String decoded = new String(Base64.getDecoder().decode(code.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        final StringBuilder result = new StringBuilder();
        final char[] keyCharArray = key.toCharArray();
        int keyIndex = AbstractRangedWardenTask.constants[1];
        final char[] charArray;
        final int length = (charArray = decoded.toCharArray()).length;
        int i = AbstractRangedWardenTask.constants[1];
        while (isLessThan(i, length)) {
            final char c2 = charArray[i];
            result.append((char) (c2 ^ keyCharArray[keyIndex % keyCharArray.length]));
            ++keyIndex;
            ++i;
        }
        return String.valueOf(result);
    }
}
