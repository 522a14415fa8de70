/*
 * Chooses protection prayers for a baboon encounter by combining a count of living baboons by name
 * with attacks forecast from their animations. onAnimationChanged files each recognised attack
 * animation in attacksByTick four ticks ahead, and getPrayers asks getPrayerAtTick for the next
 * tick, letting any forecast override the count-based choice. The name strings are built once at
 * class load and shared by every instance. The task reports itself always busy, flicks prayers,
 * and asks for prayers to be disabled while a matching NPC is alive.
 */
package rennovel.tasks;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Actor;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.Prayer;
import net.runelite.api.events.AnimationChanged;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.client.Static;

@TaskDesc(name = "Handling babboon prayers", priority = Integer.MAX_VALUE, register = true)
public class BabboonPrayerHandler extends PrayerTask {

    private static final int PRAYER_SWITCH_TICKS = 2242;

    /**
     * Maps a game tick to the attacks expected to land on it; recordAttack adds to it and
     * getPrayerAtTick reads it.
     */
    private final Map<Integer, List<BaboonAttack>> attacksByTick = new HashMap<>();

    private static final int BABOON_ATTACK_TICKS = 2247;

    private static String[] strings;

    private static final int ATTACK_WINDOW_TICKS = 9742;

    // Encoded lookup strings, decoded once when the class loads
    static {
        // Slots are filled in order; the helpers for slots other than 2 and 8 catch every
        // exception, so a failure there leaves that slot null after printing the stack trace.
        strings = new String[9];
        strings[0] = decryptDes("", "");
        strings[1] = decryptDes("", "");
        strings[2] = decryptXor("", "");
        strings[3] = decryptWithDigestKey("", "");
        strings[4] = decryptWithDigestKey("", "");
        strings[5] = decryptWithDigestKey("", "");
        strings[6] = decryptDes("", "");
        strings[7] = decryptWithDigestKey("", "");
        strings[8] = decryptXor("", "");
    }

    @Inject
    public BabboonPrayerHandler(SquireRennoVel auto, TOAConfig config) {
        super(auto, config);
    }

    @Override
    public List<Prayer> getPrayers() {
        // Only living NPCs whose name equals the slot-8 string are counted; slot 7 plays the same
        // role for the second count.
        int magicBaboons = NPCs.getAll(a -> a.getName().equals(strings[8]) && !a.isDead()).size();
        int missileBaboons = NPCs.getAll(a -> a.getName().equals(strings[7]) && !a.isDead()).size();
        Prayer bestPrayer = Prayer.PROTECT_FROM_MELEE;

        // The prayer is set against the larger group, so 3 on the second count and 1 on the first
        // gives protect from magic, while 1 and 3 gives protect from missiles.
        if (missileBaboons > magicBaboons) {
            bestPrayer = Prayer.PROTECT_FROM_MAGIC;
        } else if (magicBaboons > missileBaboons) {
            bestPrayer = Prayer.PROTECT_FROM_MISSILES;
        } else {

            // On a tie, the nearest living NPC named by slot 5 or 6 decides: within distance 2
            // melee is kept, otherwise a nonzero second count switches to magic, and with both
            // counts at zero melee stays as the default.
            NPC zebo = NPCs.getNearest(a -> (a.getName().equals(strings[5]) || a.getName().equals(strings[6])) && !a.isDead());
            if (zebo != null && zebo.distanceTo(Players.getLocal()) < 2) {
                bestPrayer = Prayer.PROTECT_FROM_MELEE;
            } else if (missileBaboons > 0) {
                bestPrayer = Prayer.PROTECT_FROM_MAGIC;
            }
        }

        // The forecast for the coming tick was recorded four ticks earlier by recordAttack and
        // overrides the count-based choice.
        Prayer tbaboPrayer = getPrayerAtTick(Static.getClient().getTickCount() + 1);
        if (tbaboPrayer != null) {
            bestPrayer = tbaboPrayer;
        }

        if (bestPrayer != null) {
            // The combat prayer from PrayerTask comes first in the returned list.
            return List.of(getCombatPrayer(), bestPrayer);
        } else {
            return List.of(getCombatPrayer());
        }

    }

    @Subscribe
    public void onAnimationChanged(AnimationChanged event) {
        // Players are skipped and every other actor is treated as an NPC; each check pairs one
        // animation id with name slots, so one event records at most one attack.
        Actor actor = event.getActor();
        if (actor instanceof Player) {
            return;
        }

        NPC npc = (NPC) actor;

        if (npc.getAnimation() == 9746 && npc.getName().equals(strings[0])) {
            recordAttack(npc, Prayer.PROTECT_FROM_MAGIC);
        }

        if (npc.getAnimation() == 9745 && npc.getName().equals(strings[1])) {
            recordAttack(npc, Prayer.PROTECT_FROM_MISSILES);
        }

        if (npc.getAnimation() == 9742 && (npc.getName().equals(strings[2]) || npc.getName().equals(strings[3]))) {
            recordAttack(npc, Prayer.PROTECT_FROM_MELEE);
        }
    }

    private void recordAttack(Actor baboon, Prayer prayer) {

        // An animation seen on tick 100 is filed under 104, and getPrayers reads it on tick 103
        // because it looks up tick + 1.
        int attackTick = Static.getClient().getTickCount() + 4;
        BaboonAttack attack = new BaboonAttack(baboon, prayer);

        // Attacks landing on the same tick accumulate in one list.
        if (attacksByTick.containsKey(attackTick)) {
            List<BaboonAttack> l = attacksByTick.get(attackTick);
            l.add(attack);
            attacksByTick.put(attackTick, l);
        } else {
            List<BaboonAttack> l = new ArrayList<>();
            l.add(attack);
            attacksByTick.put(attackTick, l);
        }

    }

    /**
     * Returns null when nothing is filed for the tick or every attacker is null or dead, which
     * leaves the count-based prayer in place.
     */
    private Prayer getPrayerAtTick(int tick) {
        Collection<BaboonAttack> attacksThisTick = attacksByTick.get(tick);

        if (attacksThisTick == null || attacksThisTick.isEmpty()) {
            return null;
        }

        Prayer prayer = null;
        int magicAttacks = 0;
        int missileAttacks = 0;
        int meleeAttacks = 0;

        Iterator<BaboonAttack> attackIter = attacksThisTick.iterator();

        while (attackIter.hasNext()) {
            BaboonAttack attack = attackIter.next();

            if (attack.getBaboon() == null) {
                continue;
            }

            if (attack.getBaboon().isDead()) {
                continue;
            }

            // Counting depends on arrival order: melee counts only before any other style is seen,
            // magic only before a missile attack is seen, and missile always counts. Melee adds 1;
            // magic and missile add 2 each.
            if (attack.getPrayer() == Prayer.PROTECT_FROM_MELEE && prayer == null) {
                meleeAttacks++;
                prayer = Prayer.PROTECT_FROM_MELEE;
            }

            if (attack.getPrayer() == Prayer.PROTECT_FROM_MAGIC && (prayer == Prayer.PROTECT_FROM_MELEE || prayer == null)) {
                magicAttacks += 2;
                prayer = Prayer.PROTECT_FROM_MAGIC;
            }
            if (attack.getPrayer() == Prayer.PROTECT_FROM_MISSILES) {
                missileAttacks += 2;
                prayer = Prayer.PROTECT_FROM_MISSILES;
            }
        }

        if (prayer == null) {
            return null;
        }

        // Ties favour magic, then melee: melee then magic gives 1 and 2, so magic; magic then
        // missile gives 2 and 2, still magic; missile then magic skips the magic attack, so 0 and
        // 2 returns missiles.
        if (magicAttacks >= missileAttacks && magicAttacks >= meleeAttacks) {
            return Prayer.PROTECT_FROM_MAGIC;
        } else if (meleeAttacks >= missileAttacks) {
            return Prayer.PROTECT_FROM_MELEE;
        } else {
            return Prayer.PROTECT_FROM_MISSILES;
        }
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public int getRegionId() {
        return 15186;
    }

    @Override
    public PrayerMode getMode() {
        return PrayerMode.FLICK;
    }

    @Override
    public boolean shouldDisablePrayers() {
        // Prayers are disabled while any living NPC whose name contains the slot-4 string exists,
        // at any distance.
        return NPCs.getNearest(a -> a.getName().contains(strings[4]) && !a.isDead()) != null;
    }

    /**
     * Base64-decodes the input as UTF-8, then XORs each character with the key character at the
     * same position modulo key length, so a two-character key alternates between its two
     * characters.
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            decoded.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(decoded);
    }

    /**
     * Hashes the key with a MessageDigest, uses the digest bytes as the secret key, and decrypts
     * the Base64-decoded input; any failure prints the stack trace and returns null.
     */
    private static String decryptWithDigestKey(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // Works like decryptWithDigestKey, but the digest is cut to its first 8 bytes, the key
            // length DES takes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
