package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.runelite.api.TileObject;
import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.ChatMessage;
import net.runelite.api.events.GraphicsObjectCreated;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Doing task", priority = 50, blocking = true, register = true)
public class PillarVentTask extends ObjectTask
{
    private static final int triggerGraphicId = (~0x5709 & 0x5f5f);
    private static final int pillarObjectId = -(~0x359c & 0x7fdd) & (~0x401 & 0xfff7);
    private static final int ventObjectId = ~0xe44 & 0xbfff;

    private PillarVentState pillarVentState;

    @Inject
    protected PillarVentTask(Client client, PluginContext context, TOAConfig config) {
        super(client, context, config);
    }

    @Override
    public void reset() {
        pillarVentState = null;
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSetup() {
        return config.meleeGearAkkha();
    }

    @Override
    public boolean runTask()
    {
        if (isNull(pillarVentState)) return false;
        switch (pillarVentState) {
            case PILLARS:
                approachPillar();
                break;
            case VENTS:
                approachVent();
                break;
        }

        return true;
    }

    @Override
    @Subscribe
    public void onChatMessage(ChatMessage message) {
        String text = message.getMessage();

        boolean clearState = !isZero(text.contains(strings[0]) ? 1 : 0) || !isZero(text.contains(strings[1]) ? 1 : 0)
                || isNonZero(text.contains(strings[2]) ? 1 : 0);
        if (clearState) {
            pillarVentState = null;
        }
    }

    @Subscribe
    public void onGraphicsObjectCreated(GraphicsObjectCreated event)
    {
        if (isEqual(event.getGraphicsObject().getId(), triggerGraphicId)) {

            LocalPoint local = event.getGraphicsObject().getLocation();
            WorldPoint world = WorldPoint.fromLocal(client, local);

            TileObject pillarObject = TileObjects.getNearest(world, pillarObjectId);
            TileObject ventObject = TileObjects.getNearest(world, ventObjectId);
            if (pillarObject == null || ventObject == null) {
                return;
            }

            // Whichever object lies nearer to the graphic decides the state
            if (isLessThan(pillarObject.distanceTo(world), ventObject.distanceTo(world))) {
                pillarVentState = PillarVentState.PILLARS;
            } else {
                pillarVentState = PillarVentState.VENTS;
            }
        }
    }

    private static String decryptDes(String ciphertext, String keyStr) {
        try {
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(keyStr.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(ciphertext.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptBlowfish(String ciphertext, String keyStr) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(keyStr.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(ciphertext.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private void approachPillar() {
        TileObject object = TileObjects.getNearest(pillarObjectId);
        if (isNull(object)) return;

        WorldPoint local = Players.getLocal().getWorldLocation();

        if (isGreaterThan(object.distanceTo(local), 3)) {
            Movement.setDestination(nearestFreeTile(local, object.getWorldLocation()));
        } else {
            object.interact(strings[3]);
        }
    }

    private void approachVent() {
        TileObject vent = TileObjects.getNearest(ventObjectId);
        if (isNull(vent)) return;

        boolean standingOnVent = Players.getLocal().getWorldLocation().equals(vent.getWorldLocation());
        if (isZero(standingOnVent ? 1 : 0)) {
            Movement.setDestination(nearestFreeTile(Players.getLocal().getWorldLocation(), vent.getWorldLocation()));
        } else {
            Item i = Inventory.getFirst(27297);
            if (isNull(i)) return;

            i.interact(strings[4]);
        }
    }

    private static boolean isNonZero(int a)
    {
        return a != 0;
    }

    private static boolean isLessThan(int a, int b)
    {
        return a < b;
    }

    private static boolean isGreaterThan(int a, int b)
    {
        return a > b;
    }

    private static boolean isZero(int a)
    {
        return a == 0;
    }


    private static boolean isNull(Object p)
    {
        return p == null;
    }

    private static boolean isEqual(int target, int expected)
    {
        return target == expected;
    }
    private static String strings[];

    private static void initStrings()
    {
        strings = new String[5];

        strings[0] = decryptBlowfish("B6VoIu+cc42rglv9VCErIBdE3VL1H2Vn", "scWVK");
        strings[1] = decryptBlowfish("dz8wdjWd+8obI4Xvid2FhaDtRYI5ATcS", "RqJAP");
        strings[2] = decryptBlowfish("2pnkqaCNsdFoix+ztc9AZg==", "hmCZy");
        strings[3] = decryptDes("aQa91TKLN94=", "YcaVB");
        strings[4] = decryptBlowfish("RnbCy3Njpas=", "Uihqh");
    }

    static {
        initStrings();
    }


}
