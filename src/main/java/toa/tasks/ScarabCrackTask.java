package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.runelite.api.Skill;
import net.unethicalite.api.game.Game;
import net.unethicalite.api.game.Skills;
import net.unethicalite.api.items.Inventory;

@TaskDesc(name = "Cracking scarab", priority = 50)
public class ScarabCrackTask extends ToaBaseTask {

    // Encoded string table, filled once in the static initializer.
    private static String[] strings;
    private static int[] constants;
    private final SquireRennoVel rennoVel;
    private int lastTick;
    
    static {
		initIntConstants();
		initStrings();
	}

    @Inject
    protected ScarabCrackTask(Client client, SquireRennoVel rennoVel) {
        super(client);
        this.rennoVel = rennoVel;
    }

    @Override
    public boolean run() {
        if (Game.getTickCount() - this.lastTick < constants[0]) {
            return false;
        }
        if (Skills.getLevel(Skill.PRAYER) - Skills.getBoostedLevel(Skill.PRAYER) < constants[2]) {
            return false;
        }
        final Item scarab = Inventory.getFirst(i -> ItemId.BLESSED_CRYSTAL_SCARAB.matches(i.getId()));
        if (scarab == null) {
            return false;
        }
        scarab.interact(strings[constants[1]]);
        this.lastTick = Game.getTickCount();
        return true;
    }
    
    private static void initStrings() {
        (strings = new String[constants[3]])[constants[1]] = decryptBlowfish("", "");
    }
    
    private static String decryptBlowfish(String s, final String k) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(k.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            final Cipher des = Cipher.getInstance("Blowfish");
            des.init(constants[4], keySpec);
            s = new String(des.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return s;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    private static void initIntConstants() {
        (constants = new int[5])[0] = 0xb7 ^ 0x9f;
        constants[1] = "  ".length() & ~"  ".length();
        constants[2] = 0xa3 ^ 0xa9;
        constants[3] = "  ".length() ^ (0xBE ^ 0xBD);
        constants[4] = "  ".length();
    }
}
