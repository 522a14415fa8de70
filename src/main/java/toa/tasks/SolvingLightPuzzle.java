package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.awt.Point;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.GameObject;
import net.runelite.api.Item;
import net.runelite.api.NPC;
import net.runelite.api.Skill;
import net.runelite.api.TileObject;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.GraphicsObjectCreated;
import net.runelite.api.events.NpcChanged;
import net.runelite.api.events.StatChanged;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Solving Light Puzzle", register = true)
public class SolvingLightPuzzle extends AbstractToaTask {
    private static final Set<Integer> graphicsIds;
    private static final int NPC_FULL = 11706;
    private static final int NPC_EMPTY = 11707;
    private static final int tickDelay;
    private static final int lightItemId;
    private static final int puzzleObjectId;
    private static String[] strings;
    private int nextActionTick;
    private boolean hasMined;

    static {
        initStrings();
        lightItemId = 27296;
        tickDelay = 9;
        puzzleObjectId = 45455;
        graphicsIds = Set.of(2114, 2064, 2120);
    }

    @Inject
    protected SolvingLightPuzzle(Client client, DeathItemHelper deathItems, TOAConfig config) {
        super(client, deathItems, config);
        this.nextActionTick = -1;
    }

    @Subscribe
    public void onNpcChanged(NpcChanged event) {
        NPC npc = event.getNpc();
        if (event.getOld().getId() == NPC_EMPTY && npc.getId() == NPC_FULL) {
            nextActionTick = ClientAccess.getTickCount() + tickDelay + 1;
        } else if (event.getOld().getId() == NPC_FULL && npc.getId() == NPC_EMPTY) {
            nextActionTick = -1;
        }
    }

    @Subscribe
    public void onGraphicsObjectCreated(GraphicsObjectCreated event) {
        if (graphicsIds.contains(event.getGraphicsObject().getId())) {
            nextActionTick = ClientAccess.getTickCount() + tickDelay;
        }
    }

    @Override
    public boolean solvePuzzle() {
        NPC npc = NPCs.getNearest(NPC_EMPTY);
        if (npc != null && TileObjects.getAll(strings[0]).isEmpty()) {
            if (!Players.getLocal().isAnimating()) {
                interactAndWait(npc, strings[1], 4);
            }
            return true;
        }
        hasMined = false;
        LightPuzzleLayout orientation = LightPuzzleLayout.current();
        if (orientation == null) {
            return false;
        }
        Log.info(strings[2], orientation);
        Log.info(strings[3], nextActionTick, ClientAccess.getTickCount());
        if (Inventory.isFull()) {
            Item str = Inventory.getFirst(i -> {
                String action = strings[17];
                return i.hasAction(action::equals);
            });
            Log.info(strings[4], str);
            if (str != null) {
                str.interact(strings[5]);
                return true;
            } else {
                str = Inventory.getFirst(i -> {
                    String action = strings[16];
                    return i.hasAction(action::equals);
                });
                Log.info(strings[6], str);
                if (str != null) {
                    str.interact(strings[7]);
                    return true;
                }
            }
        }
        for (Point point : orientation.getPoints()) {
            WorldPoint toDrop = orientation.toWorld(point);
            TileObject receptacle = TileObjects
                    .getNearest(t -> t.hasAction(strings[15]) && t.getWorldLocation().equals(toDrop));
            if (receptacle != null) {
                receptacle.interact(strings[8]);
                sleep(4);
                return true;
            }
        }
        int fountainCount = 0;
        WorldPoint nextFountain = null;
        List<Point> orientPoints = new ArrayList<>(orientation.getOrientations().keySet());
        // points whose y is closest to 32 come first
        orientPoints.sort(Comparator.comparingInt(p -> Math.abs(p.y - 32)));
        // counts every point whose object is missing or turned wrong; the last such point is kept
        for (Point orientationPoint : orientPoints) {
            WorldPoint worldPoint = orientation.toWorld(orientationPoint);
            TileObject fountain = TileObjects
                    .getNearest(t -> t.getName().equals(strings[14])
                            && t.getWorldLocation().equals(worldPoint));
            if (fountain != null) {
                int desiredOrientation = orientation.getOrientations().get(orientationPoint);
                if (((GameObject) fountain).getOrientation() == desiredOrientation) {
                    continue;
                }
            }
            fountainCount++;
            nextFountain = worldPoint;
        }
        if (nextFountain == null) {
            Log.info(strings[9]);
            NPC emptyNpc = NPCs.getNearest(NPC_FULL);
            if (ClientAccess.getTickCount() == nextActionTick - 1 && emptyNpc != null) {
                emptyNpc.interact(strings[10]);
                return true;
            } else if (emptyNpc != null) {
                if (Players.getLocal().isMoving()) {
                    return false;
                }
                Point next = orientation.getNextPoint();
                if (next == null) {
                    return false;
                }
                Movement.setDestination(orientation.toWorld(next));
            }
            return false;
        }
        final WorldPoint finalNextFountain = nextFountain;
        GameObject waitForMe = (GameObject) TileObjects
                .getNearest(t -> t.getId() == puzzleObjectId && t.getWorldLocation().equals(finalNextFountain));
        if (waitForMe != null) {
            if (fountainCount > 1 || Math.abs(ClientAccess.getTickCount() - nextActionTick) > 6) {
                waitForMe.interact(strings[11]);
            }
            return true;
        }
        if (Inventory.getCount(lightItemId) < fountainCount) {
            TileObject target = TileObjects
                    .getAll(puzzleObjectId)
                    .stream()
                    .filter(t -> !orientation.isInside(t.getWorldLocation()))
                    .min(Comparator.comparingInt(t -> t.getWorldLocation().distanceTo(ClientAccess.getLocalPlayer())))
                    .orElse(null);
            if (target == null) {
                return false;
            }
            target.interact(strings[12]);
            return true;
        }
        // Walk to the next tile, or use the item once standing on it
        if (!Players.getLocal().getWorldLocation().equals(finalNextFountain)) {
            Movement.setDestination(finalNextFountain);
        } else {
            Item lightItem = Inventory.getFirst(lightItemId);
            lightItem.interact(strings[13]);
        }
        return true;
    }

    @Subscribe
    public void onStatChanged(StatChanged event) {
        if (event.getSkill() == Skill.MINING) {
            hasMined = true;
        }
    }

    private static String decryptCipher(String str, String secret) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String str, String secret) {
        try {
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decodeXor(String s, String k) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] kChars = k.toCharArray();
        int x = 0;
        for (char c : s.toCharArray()) {
            sb.append((char) (c ^ kChars[x % kChars.length]));
            x++;
        }
        return String.valueOf(sb);
    }

    private static void initStrings() {
        strings = new String[18];
        strings[0] = decryptCipher("", "");
        strings[1] = decryptCipher("", "");
        strings[2] = decodeXor("", "");
        strings[3] = decryptDes("", "");
        strings[4] = decryptCipher("", "");
        strings[5] = decryptCipher("", "");
        strings[6] = decryptCipher("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decryptCipher("", "");
        strings[9] = decodeXor("", "");
        strings[10] = decryptCipher("", "");
        strings[11] = decryptDes("", "");
        strings[12] = decryptCipher("", "");
        strings[13] = decodeXor("", "");
        strings[14] = decryptCipher("", "");
        strings[15] = decryptDes("", "");
        strings[16] = decryptDes("", "");
        strings[17] = decryptDes("", "");
    }
}
