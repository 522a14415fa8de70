/*
 * Chooses the protection prayers for the Akkha fight. getPrayers returns the combat prayer plus
 * one protection prayer in flick mode. onNpcChanged sets nextPrayer from the boss's current NPC
 * id, and onAnimationChanged sets activePrayer from the attack animation and schedules
 * prayerSwitchTick. getPrayers is polled and moves activePrayer to nextPrayer once the client tick
 * reaches that mark. The static block fills intConstants before the string table, because decrypt
 * and the table size both read it.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Actor;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.Prayer;
import net.runelite.api.events.AnimationChanged;
import net.runelite.api.events.NpcChanged;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Projectiles;
import net.unethicalite.client.Static;

@TaskDesc(
    name = "Handling Akkha Prayers",
    priority = 2147483647,
    register = true
)
public class AkkhaPrayerTask extends PrayerTask {

    private static int[] intConstants;
    private static String[] stringConstants;
    /**
     * Protection prayer currently returned. The first getPrayers call with the boss nearby
     * replaces it, because prayerSwitchTick starts at 0 and any tick count reaches it.
     */
    private Prayer activePrayer = Prayer.PROTECT_FROM_MELEE;
    /**
     * Protection to move to when the scheduled switch comes due. onNpcChanged sets it from the
     * boss form's NPC id.
     */
    private Prayer nextPrayer = Prayer.PROTECT_FROM_MAGIC;
    /**
     * Client tick from which getPrayers copies nextPrayer into activePrayer. Each boss animation
     * moves it intConstants[5] (4) ticks past the current tick.
     */
    private int prayerSwitchTick;

    static {
        initIntConstants();
        initStringConstants();
    }

    private static void initIntConstants() {
        intConstants = new int[15];
        intConstants[0] = " ".length();
        intConstants[1] = (0x89 ^ 0x9d) & ~(0x5f ^ 0x4b);
        intConstants[2] = ~0x3722 & 0x3fef;
        intConstants[3] = -(~0x1170 & 0x51fd) & (~0x1060 & 0x7eff);
        intConstants[4] = ~0x481 & 0x3dd5;
        intConstants[5] = 0xc1 ^ 0x98 ^ (0xa ^ 0x57);
        intConstants[6] = -(~0x38ac & 0x79ae) & (~0x60 & 0x6f6f);
        intConstants[7] = ~0x5180 & 0x7f8f;
        intConstants[8] = "  ".length();
        intConstants[9] = ~0x1e2 & 0x2ff2;
        intConstants[10] = "   ".length();
        intConstants[11] = -(~0x2280 & 0x7bd2) & (~0x84 & 0x7fff);
        intConstants[12] = ~0x1002 & 0x362e;
        intConstants[13] = -(~0x6f88 & 0x7fd9) & (~0x800 & 0x3e7e);
        intConstants[14] = 61 + 55 - -2 + 71 ^ 161 + 128 - 181 + 73;
    }

    @Inject
    public AkkhaPrayerTask(SquireRennoVel plugin, TOAConfig config) {
        super(plugin, config);
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    // Decodes a Base64 DES string keyed by the first bytes of the key's MD5 digest.
    private static String decrypt(String cipherText, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[14]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intConstants[8] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[8], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText
                            .getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            // On failure the string table slot ends up null, and the NPC lookup then searches with
            // a null name.
            return null;
        }
    }

    private static boolean isSame(Object object1, Object object2) {
        return object1 == object2;
    }

    @Override
    public int getMapRegion() {
        return intConstants[4];
    }

    private static void initStringConstants() {
        stringConstants = new String[intConstants[0]];
        // intConstants[0] is 1 and intConstants[1] is 0, so this fills the single slot, index 0,
        // with the name used to find the boss.
        stringConstants[intConstants[1]] = decrypt("9Vb4OtMsUl0=", "MinnX");
    }

    @Override
    public List<Prayer> getPrayers() {
        NPC akkha = NPCs.getNearest(new String[]{stringConstants[intConstants[1]]});
        // With no boss found, only the combat prayer is kept.
        if (isNull(akkha))
            return List.of(this.getCombatPrayer());

        // prayerSwitchTick is never cleared, so this copy repeats on every call after the mark
        // until the next animation moves the mark. Example: an animation at tick 100 sets the mark
        // to 104, and calls from tick 104 onward return nextPrayer.
        if (isAtLeast(Static.getClient().getTickCount(), this.prayerSwitchTick))
            this.activePrayer = this.nextPrayer;

        boolean noOrbs = Projectiles.getAll(new int[]{intConstants[2]}).isEmpty();
        // intConstants[1] is 0, so this branch runs only when no projectile with id
        // intConstants[2] is in flight. In that case a pending melee switch is applied early if
        // the boss is not animating.
        if (isZero(noOrbs ? intConstants[1] : intConstants[0])) {
            if (isSame(this.nextPrayer, Prayer.PROTECT_FROM_MELEE) && isZero(akkha.isAnimating() ? intConstants[0]
                    : intConstants[1]))
                this.activePrayer = this.nextPrayer;
        }

        // This NPC id forces magic protection and overrides any switch made above.
        if (isEqual(akkha.getId(), intConstants[3]))
            this.activePrayer = Prayer.PROTECT_FROM_MAGIC;

        return List.of(this.getCombatPrayer(), this.activePrayer);
    }

    private static boolean isZero(int condition) {
        return condition == 0;
    }

    @Subscribe
    public void onNpcChanged(NpcChanged event) {
        NPC akkha = event.getNpc();
        if (isEqual(akkha.getId(), intConstants[6])) {
            this.nextPrayer = Prayer.PROTECT_FROM_MELEE;
        } else if (isEqual(akkha.getId(), intConstants[7]))
            this.nextPrayer = Prayer.PROTECT_FROM_MISSILES;
        else if (isEqual(akkha.getId(), intConstants[9]))
            this.nextPrayer = Prayer.PROTECT_FROM_MAGIC;
    }

    @Subscribe
    public void onAnimationChanged(AnimationChanged event) {
        Actor actor = event.getActor();
        // Player animations are ignored. Only the three boss ids checked below are handled.
        if (isNonZero(actor instanceof Player ? intConstants[0] : intConstants[1]))
            return;

        if (isNotEqual(actor.getId(), intConstants[6]) && isNotEqual(actor.getId(), intConstants[7])
                && isNotEqual(actor.getId(), intConstants[9]))
            return;

        // Each attack animation id maps to one protection. Any other animation from these ids
        // leaves activePrayer unchanged but still reschedules the switch.
        if (isEqual(actor.getAnimation(), intConstants[11]))
            this.activePrayer = Prayer.PROTECT_FROM_MELEE;

        if (isEqual(actor.getAnimation(), intConstants[12]))
            this.activePrayer = Prayer.PROTECT_FROM_MISSILES;

        if (isEqual(actor.getAnimation(), intConstants[13]))
            this.activePrayer = Prayer.PROTECT_FROM_MAGIC;

        this.prayerSwitchTick = Static.getClient().getTickCount() + intConstants[5];
    }

    private static boolean isNotEqual(int first, int second) {
        return first != second;
    }

    @Override
    public boolean shouldRun() {
        // intConstants[0] is 1, so this returns true on every check. shouldPray narrows the task
        // to times when one of the boss ids is present.
        return intConstants[0] != 0;
    }

    @Override
    public PrayerMode getPrayerMode() {
        return PrayerMode.FLICK;
    }

    private static boolean isEqual(int int1, int int2) {
        return int1 == int2;
    }

    @Override
    public boolean shouldPray() {
        // The three form ids, plus intConstants[3], the id that getPrayers forces to magic
        // protection.
        return this.plugin.isNpcIdIn(new int[]{intConstants[6], intConstants[7],
                intConstants[9], intConstants[3]});
    }

    private static boolean isAtLeast(int int1, int int2) {
        return int1 >= int2;
    }

    private static boolean isNonZero(int value) {
        return value != 0;
    }
}
