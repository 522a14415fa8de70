package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;
import javax.inject.Singleton;

import net.runelite.api.Actor;
import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.events.ChatMessage;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.game.Game;

@TaskDesc(name="Attacking kephri", priority = 10, register=true)
@Singleton
public class KephriAttackTask extends RaidStrategy {
    // Encoded string table, filled once in the static initializer.
    private static String[] strings;
    private static int[] constants;
    private boolean busy;
    private int lastTick;

    static {
        initIntConstants();
        initStrings();
    }

    @Inject
    protected KephriAttackTask(Client client, PluginContext pluginContext, TOAConfig config) {
        super(client, pluginContext, config, AttackStyle.ATTACK);
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getSpec() {
        return config.kephriSpecialGear();
    }

    @Override
    protected boolean isReadyToAct() {
        final Player local = Players.getLocal();
        final Actor interacting = local.getInteracting();
        if (interacting != null && !interacting.getName().contains(strings[constants[3]])) {
            return false;
        }
        final NPC kephri = this.getNearestNpc();
        if (kephri == null) {
            return this.busy = false;
        }
        if (hasPlayerSpotAnim() || isSwarmActive()) {
            return false;
        }
        if (kephri.getWorldArea().isInMeleeDistance(local.getWorldLocation())) {
            this.busy = false;
        }
        this.equipGear(kephri, true);
        kephri.interact(strings[constants[4]]);
        Sleeper.forceStop();
        this.lastTick = Game.getTickCount();
        return true;
    }
    
    @Override
    public boolean shouldSkip() {
        return this.busy;
    }

    @Override
    public void reset() {
        this.lastTick = 0;
        this.busy = false;
        setSwarmActive(false);
    }
    
    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSetup() {
        if (this.busy) {
            if (config.butterfly()) {
                return config.mageGearAkkha();
            }
            return config.rangeGearAkkha();
        }
        return super.getGearSetup();
    }
    
    @Override
    @Subscribe
    public void onChatMessage(final ChatMessage e) {
        if (e.getMessage().contains(strings[constants[0]]) && Game.getTickCount() - this.lastTick < constants[1]) {
            this.busy = true;
        }
        if (e.getMessage().contains(strings[constants[2]])) {
            this.busy = false;
        }
    }
    
    private static void initStrings() {
        (strings = new String[constants[5]])[constants[0]] = decryptDes("", "");
        strings[constants[2]] = decryptXor("", "");
        strings[constants[3]] = decryptXor("", "");
        strings[constants[4]] = decryptXor("", "");
    }
    
    private static String decryptDes(String s, String k) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(k.getBytes(StandardCharsets.UTF_8)), constants[6]), "DES");
            final Cipher des = Cipher.getInstance("DES");
            des.init(constants[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    // Base64-decodes the input and XORs it with the repeating key.
    private static String decryptXor(String s, String k) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder dec = new StringBuilder();
        int keyIndex = 0;
        final char[] key = k.toCharArray();
        for (char c : s.toCharArray()) {
            c ^= key[keyIndex % key.length];
            dec.append(c);
            ++keyIndex;
        }
        return String.valueOf(dec);
    }
    
    private static void initIntConstants() {
        (constants = new int[7])[0] = (0 + 226 - 132 + 140 ^ 121 + 133 - 242 + 172) & (0x78 ^ 0x53 ^ (0xE7 ^ 0x9E) ^ -" ".length());
        constants[1] = 0x75 ^ 0x70;
        constants[2] = " ".length();
        constants[3] = "  ".length();
        constants[4] = "   ".length();
        constants[5] = "    ".length();
        constants[6] = 0x96 ^ 0xc5 ^ (0x37 ^ 0x6c);
    }
}
