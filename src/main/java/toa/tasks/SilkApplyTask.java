package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.game.Game;
import net.unethicalite.api.items.Inventory;

@TaskDesc(name = "Applying Silk", priority = 100)
public class SilkApplyTask extends ToaBaseTask {

    // Encoded string table, filled once in the static initializer.
    private static String[] strings;
    private static int[] constants;
    private final SquireRennoVel rennoVel;
    private int lastActionTick;

    @Inject
    protected SilkApplyTask(Client client, SquireRennoVel rennoVel) {
        super(client);
        this.rennoVel = rennoVel;
    }

    @Override
    public boolean run() {
        if (this.rennoVel.isFlagged()) {
            return false;
        }
        if (!this.isInLobbyRegion()) {
            return false;
        }
        if (Combat.getMissingHealth() < constants[1] || !this.lootTracker.isActionCooldownElapsed()) {
            return false;
        }
        if (Game.getTickCount() - this.lastActionTick < constants[2]) {
            return false;
        }
        final Item silk = Inventory.getFirst(i -> i.getName().startsWith(strings[constants[3]]));
        if (silk != null) {
            silk.interact(strings[constants[0]]);
            this.lastActionTick = Game.getTickCount();
            this.lootTracker.recordActionTick();
            return true;
        }
        return false;
    }
    
    private static void initIntConstants() {
        (constants = new int[6])[0] = (53 + 131 - 96 + 45 ^ 79 + 155 - 194 + 156) & (95 + 14 - 36 + 181 ^ 12 + 85 - -17 + 77 ^ -" ".length());
        constants[1] = 0x62 ^ 0x7c;
        constants[2] = 0x66 ^ 2;
        constants[3] = " ".length();
        constants[4] = "  ".length();
        constants[5] = 0x33 ^ 0x3d ^ (0x97 ^ 0x91);
    }
    
    static {
		initIntConstants();
		initStrings();
	}
    
    private static void initStrings() {
        (strings = new String[constants[4]])[constants[0]] = decryptDes("", "");
        strings[constants[3]] = decryptDesDefaultKey("", "");
    }
    
    private static String decryptDesDefaultKey(final String s, final String k) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(k.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher des = Cipher.getInstance("");
            des.init(constants[4], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    private static String decryptDes(final String s, final String k) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(k.getBytes(StandardCharsets.UTF_8)), constants[5]), "DES");
            final Cipher des = Cipher.getInstance("DES");
            des.init(constants[4], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
