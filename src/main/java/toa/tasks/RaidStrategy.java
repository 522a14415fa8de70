/*
 * Provides the shared behaviour of tasks that fight NPCs with ids 11719, 11720 and 11721 and
 * report region 14164 from getRegionId. Each subclass may carry an AttackStyle. When it does,
 * execute compares that style with chooseAction and calls isReadyToAct only when they match.
 * Static tables built once in the class initializer feed every other member: intTable supplies
 * ids, coordinates and array indices, and stringTable holds the names and actions decoded at load.
 * The point lists go through toWorldPoint to give spawn corners and candidate standing tiles. The
 * static swarmActive flag is shared by all instances: chooseAction clears it whenever it picks
 * SWARM, and other code sets it through setSwarmActive.
 */
package toa.tasks;

import gg.normetro.rennovel.TOAConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.GraphicsObject;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.Point;
import net.runelite.api.TileObject;
import net.runelite.api.coords.Direction;
import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldPoint;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;
import net.unethicalite.api.widgets.Dialog;

public abstract class RaidStrategy extends BaseTask {
   /**
    * Four fixed points built in the static block, returned in this order by getSpawnTiles.
    */
   private static final List<Point> cornerPoints;
   /**
    * These four ids hold 1446, 2111, 2112 and 1447, the same values getGraphicsTiles tests against
    * intTable directly.
    */
   private static final int graphicsIdMid;
   private static final int graphicsIdLow;
   private static final int graphicsIdHigh;
   private static final int spotAnimIdBase;
   /**
    * 52 candidate points in the exact order findSafeTile searches them, so earlier entries win
    * ties.
    */
   protected static final List<Point> tilePoints;
   /**
    * Holds 11719, 11720 and 11721, in that order; chooseAction treats index 1 (11720) as the SWARM
    * case.
    */
   protected static final int[] npcIds;
   /**
    * Holds 45504, the object id used by getDungObjects and, through intTable[10], by findSafeTile.
    */
   protected static final int dungObjectId;
   protected static final int TASK_ID;
   protected static final int spotAnimId;
   /**
    * Null means execute never gates on chooseAction.
    */
   private final AttackStyle mode;
   /**
    * Static, so one value is shared by every instance and every subclass.
    */
   protected static boolean swarmActive;
   /**
    * Nine slots: 0–1 are NPC names for isNpcInteractable, 2–3 an object name and action for
    * interactWithObject, and 4–8 names and actions for handleNpcOrDialog.
    */
   private static String[] stringTable;
   /**
    * Small entries double as array indices, for example intTable[2]=0, intTable[3]=1 and
    * intTable[1]=2, so names[intTable[3]] is names[1].
    */
   private static int[] intTable;

   /**
    * Passes a null mode, so execute always defers to isReadyToAct for such tasks.
    */
   protected RaidStrategy(Client client, PluginContext ctx, TOAConfig config) {
      this(client, ctx, config, null);
   }

   protected RaidStrategy(Client client, PluginContext ctx, TOAConfig config, AttackStyle mode) {
      super(client, ctx, config);
      this.mode = mode;
   }

   @Override
   public boolean execute() {
      // chooseAction is evaluated first on every call, even when mode is null, so its clearing of
      // swarmActive always runs. Example: mode ATTACK with nearest NPC 11720 gives SWARM, so the
      // call returns false without calling isReadyToAct.
      if (!isNotSame(this.mode, this.chooseAction()) || !isNotNull(this.mode)) {
         return this.isReadyToAct();
      } else {
         return false;
      }
   }

   @Override
   public boolean handleNpcOrDialog() {
      if (super.handleNpcOrDialog()) {
         return true;
      } else if (Dialog.isOpen() && Dialog.canContinue()) {
         Dialog.continueSpace();
         return true;
      } else {
         // Two candidate names from stringTable slots 4 and 5; the nearest NPC matching either is
         // used.
         String[] names = new String[intTable[1]];
         names[intTable[2]] = stringTable[intTable[5]];
         names[intTable[3]] = stringTable[intTable[6]];
         NPC n = NPCs.getNearest(names);
         if (isNull(n)) {
            return false;
         } else {
            String[] actions = new String[intTable[3]];
            actions[intTable[2]] = stringTable[intTable[7]];
            // Sends action slot 7 when the NPC offers the slot 6 action, otherwise slot 8; either
            // way the call reports true.
            if (n.hasAction(actions)) {
               n.interact(stringTable[intTable[8]]);
            } else {
               n.interact(stringTable[intTable[9]]);
            }

            return true;
         }
      }
   }

   protected List<WorldPoint> getSpawnTiles() {
      // Keeps the corner order and returns a new list on each call.
      return cornerPoints.stream().map(this::toWorldPoint).collect(Collectors.toList());
   }

   protected Set<WorldPoint> getGraphicsTiles() {
      Set<WorldPoint> tiles = new HashSet<>();
      Iterator<GraphicsObject> iterator = this.client.getGraphicsObjects().iterator();

      while (iterator.hasNext()) {
         GraphicsObject gfx = iterator.next();
         // Matches when the id is any of 1447, 1446, 2111 or 2112. Objects without a location are
         // skipped, and the set collapses several effects on one tile into a single entry.
         if (!isNotEqual(gfx.getId(), intTable[12]) || !isNotEqual(gfx.getId(), intTable[13]) || !isNotEqual(gfx.getId(), intTable[14]) || isEqual(gfx.getId(), intTable[15])) {
            LocalPoint localPoint = gfx.getLocation();
            if (isNull(localPoint)) {
               continue;
            }

            tiles.add(WorldPoint.fromLocal(this.client, localPoint));
         }
      }

      return tiles;
   }

   protected abstract boolean isReadyToAct();

   @Override
   public boolean interactWithObject() {
      // One-name lookup from slot 2, interacted with using the action in slot 3; returns false
      // when none is found or it can't be interacted with.
      String[] names = new String[intTable[3]];
      names[intTable[2]] = stringTable[intTable[1]];
      TileObject to = TileObjects.getNearest(names);
      if (isNotNull(to) && Reachable.isInteractable(to)) {
         to.interact(stringTable[intTable[4]]);
         return true;
      } else {
         return false;
      }
   }

   protected WorldPoint findSafeTile() {
      // Two passes over tilePoints. The first takes the first walkable tile holding object 45504.
      // The second takes the first walkable tile without it.
      Iterator iterator = tilePoints.iterator();

      Point p;
      while(iterator.hasNext()) {
         p = (Point)iterator.next();
         WorldPoint tile = this.toWorldPoint(p);
         List<TileObject> objectsOnTile = TileObjects.getAll((tx) -> {
            // isNonZero(cond ? 1 : 0) is just cond, so this keeps objects that stand on this tile
            // and have id 45504.
            return isNonZero(tx.getWorldLocation().equals(tile) ? intTable[3] : intTable[2]) && isEqual(tx.getId(), intTable[10]);
         });
         if (!objectsOnTile.isEmpty()) {
            WorldPoint basePoint = this.toWorldPoint(p);
            // A tile with the object is returned only if it is walkable; otherwise the search
            // moves to the next point.
            if (Reachable.isWalkable(basePoint)) {
               return basePoint;
            }
         }
      }

      iterator = tilePoints.iterator();

      while(iterator.hasNext()) {
         p = (Point)iterator.next();
         WorldPoint p1 = this.toWorldPoint(p);
         List<TileObject> objectsOnTile = TileObjects.getAll((tx) -> {
            return isNonZero(tx.getWorldLocation().equals(p1) ? intTable[3] : intTable[2]) && isEqual(tx.getId(), intTable[10]);
         });
         // Reached only when no walkable point holds the object; takes the first walkable point
         // that has none.
         if (objectsOnTile.isEmpty() && isNonZero(Reachable.isWalkable(p1) ? intTable[3] : intTable[2])) {
            return p1;
         }
      }

      // Falls back to the player's current tile when no point in either pass qualifies.
      return Players.getLocal().getWorldLocation();
   }

   @Override
   public boolean isBossTargeted() {
      // Delegates to the inherited hasAnyNpc with all three NPC ids.
      return this.hasAnyNpc(npcIds);
   }

   @Override
   public ConfigStorageBox<EquipmentSetup> getGearSetup() {
      // Always the kephriGearSwap setup, whatever the task's mode.
      return this.config.kephriGearSwap();
   }

   @Override
   public boolean isNpcInteractable() {
      String[] names = new String[intTable[1]];
      // Names from stringTable slots 0 and 1.
      names[intTable[2]] = stringTable[intTable[2]];
      names[intTable[3]] = stringTable[intTable[3]];
      NPC n = NPCs.getNearest(names);
      // Only the nearest matching NPC is tested; a farther one that is interactable doesn't count.
      return isNotNull(n) && isNonZero(Reachable.isInteractable(n) ? intTable[3] : intTable[2]);
   }

   @Override
   public int getRegionId() {
      // Fixed at 14164, the same value TASK_ID holds.
      return intTable[0];
   }

   public AttackStyle chooseAction() {
      // ATTACK when the nearest of the three NPCs exists and isn't 11720. SWARM when none is found
      // or the nearest is 11720, and only that branch resets swarmActive.
      NPC target = this.getNearestNpc();
      if (isNotNull(target) && !isEqual(target.getId(), npcIds[intTable[3]])) {
         return AttackStyle.ATTACK;
      } else {
         swarmActive = false;
         return AttackStyle.SWARM;
      }
   }

   public boolean hasPlayerSpotAnim() {
      // Checks the local player for spot animation 2146.
      return this.client.getLocalPlayer().hasSpotAnim(spotAnimId);
   }

   public List<TileObject> getDungObjects() {
      // One-element id array holding 45504, so every loaded object with that id is returned.
      int[] ids = new int[intTable[3]];
      ids[intTable[2]] = dungObjectId;
      return TileObjects.getAll(ids);
   }

   public NPC getNearestNpc() {
      // Nearest NPC with any of the three ids, or null when none is present.
      return NPCs.getNearest(npcIds);
   }

   public Direction getDirectionToNpc() {
      WorldPoint w1 = Players.getLocal().getWorldLocation();
      NPC n = this.getNearestNpc();
      WorldPoint w2 = n.getWorldLocation();
      int x1 = w1.getWorldX();
      w1.getWorldY();
      int x2 = w2.getWorldX();
      w2.getWorldY();
      // The direction is never worked out; this always returns null.
      if (x1 < x2) {
      }

      return null;
   }

   private static String xorDecodeString(String encoded, String key) {
      // Base64-decodes the input to UTF-8 text first, then XORs each char with the key chars in
      // turn. With a three-char key, char 4 uses keyChars[1] (4 % 3). XORing again with the same
      // key gives back the input.
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder decoded = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = intTable[2];
      char[] chars = encoded.toCharArray();
      int length = chars.length;

      for(int i = intTable[2]; isLessThan(i, length); ++i) {
         char c = chars[i];
         decoded.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
         ++keyIndex;
      }

      return String.valueOf(decoded);
   }

   private static String decryptDes(String encrypted, String key) {
      try {
         MessageDigest md = MessageDigest.getInstance("");
         // Hashes the key's UTF-8 bytes, then Arrays.copyOf fixes the length at 8, the DES key
         // size. Longer digests are cut and shorter ones zero-padded.
         byte[] keyBytes = md.digest(key.getBytes(StandardCharsets.UTF_8));
         keyBytes = Arrays.copyOf(keyBytes, intTable[9]);
         SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DES");
         Cipher cipher = Cipher.getInstance("DES");
         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(intTable[1], keySpec);
         byte[] decodedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
         byte[] decryptedBytes = cipher.doFinal(decodedBytes);
         return new String(decryptedBytes, StandardCharsets.UTF_8);
      } catch (Exception e) {
         // Any failure is printed and yields null, which initStringTable then stores in that slot.
         e.printStackTrace();
         return null;
      }
   }

   private static String decryptWithHashedKey(String encrypted, String key) {
      try {
         MessageDigest md = MessageDigest.getInstance("");
         // Unlike decryptDes, the whole digest becomes the key without resizing.
         byte[] keyBytes = md.digest(key.getBytes(StandardCharsets.UTF_8));
         SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(intTable[1], keySpec);
         byte[] decodedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
         byte[] decryptedBytes = cipher.doFinal(decodedBytes);
         return new String(decryptedBytes, StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public boolean isNearDestination() {
      WorldPoint dest = Movement.getDestination();
      Player player = Players.getLocal();
      // The allowed distance is 2 tiles while running and 1 while walking.
      int distLim = Movement.isRunEnabled() ? intTable[1] : intTable[3];
      // True with no destination. Otherwise true only within the limit: running and 2 tiles away
      // gives true, walking and 2 tiles away gives false.
      return !(isNotNull(dest) && !isLessOrEqual(dest.distanceTo2D(player.getWorldLocation()), distLim));
   }

   public static boolean isSwarmActive() {
      return swarmActive;
   }

   public static void setSwarmActive(boolean swarmActive) {
      // Changes the one value seen by every instance.
      RaidStrategy.swarmActive = swarmActive;
   }

   private static boolean isNonZero(int value) {
      return value != 0;
   }

   private static boolean isLessThan(int a, int b) {
      return a < b;
   }

   private static boolean isNull(Object o) {
      return o == null;
   }

   private static boolean isNotEqual(int a, int b) {
      return a != b;
   }

   private static boolean isNotSame(Object a, Object b) {
      return a != b;
   }

   private static boolean isLessOrEqual(int a, int b) {
      return a <= b;
   }

   private static boolean isNotNull(Object o) {
      return o != null;
   }

   private static boolean isEqual(int a, int b) {
      return a == b;
   }

   private static void initIntTable() {
      // 63 entries; everything else in the static block and both decode helpers read this table,
      // so it must be filled first.
      intTable = new int[63];
      intTable[0] = 14164;
      intTable[1] = 2;
      intTable[2] = 0;
      intTable[3] = 1;
      intTable[4] = 3;
      intTable[5] = 4;
      intTable[6] = 5;
      intTable[7] = 6;
      intTable[8] = 7;
      // Equals 8, used as the DES key length and as index 8 into stringTable and points.
      intTable[9] = 4 + 4;
      intTable[10] = 45504;
      intTable[11] = 2146;
      intTable[12] = 1447;
      intTable[13] = 1446;
      intTable[14] = 2111;
      intTable[15] = 2112;
      intTable[16] = 52;
      intTable[17] = 39;
      intTable[18] = 34;
      intTable[19] = 35;
      intTable[20] = 38;
      intTable[21] = 37;
      intTable[22] = 36;
      intTable[23] = 9;
      intTable[24] = 10;
      intTable[25] = 11;
      intTable[26] = 12;
      intTable[27] = 13;
      intTable[28] = 29;
      intTable[29] = 40;
      intTable[30] = 14;
      intTable[31] = 28;
      intTable[32] = 15;
      intTable[33] = 16;
      intTable[34] = 17;
      intTable[35] = 27;
      intTable[36] = 18;
      intTable[37] = 19;
      intTable[38] = 20;
      intTable[39] = 26;
      intTable[40] = 21;
      intTable[41] = 22;
      intTable[42] = 23;
      intTable[43] = 25;
      intTable[44] = 24;
      intTable[45] = 30;
      intTable[46] = 31;
      intTable[47] = 32;
      intTable[48] = 33;
      intTable[49] = 41;
      intTable[50] = 42;
      intTable[51] = 43;
      intTable[52] = 44;
      intTable[53] = 45;
      intTable[54] = 46;
      intTable[55] = 47;
      intTable[56] = 48;
      intTable[57] = 49;
      intTable[58] = 50;
      intTable[59] = 51;
      intTable[60] = 11719;
      intTable[61] = 11720;
      intTable[62] = 11721;
   }

   private static void initStringTable() {
      // Nine slots (intTable[23] is 9); slots 0 through 8 are each assigned once below.
      stringTable = new String[intTable[23]];
      stringTable[intTable[2]] = xorDecodeString("", "");
      stringTable[intTable[3]] = xorDecodeString("", "");
      stringTable[intTable[1]] = decryptDes("", "");
      stringTable[intTable[4]] = decryptWithHashedKey("", "");
      stringTable[intTable[5]] = decryptDes("", "");
      stringTable[intTable[6]] = decryptDes("", "");
      stringTable[intTable[7]] = decryptDes("", "");
      stringTable[intTable[8]] = decryptDes("", "");
      stringTable[intTable[9]] = decryptDes("", "");
   }

   static {
      // intTable must exist before initStringTable runs, because the decoders read intTable[1],
      // [2] and [9].
      initIntTable();
      initStringTable();
      graphicsIdLow = intTable[14];
      dungObjectId = intTable[10];
      spotAnimIdBase = intTable[12];
      TASK_ID = intTable[0];
      spotAnimId = intTable[11];
      graphicsIdMid = intTable[13];
      graphicsIdHigh = intTable[15];
      // 52 slots (intTable[16]). List.of rejects null elements, so each index 0–51 must be set;
      // the assignments below cover each one once, out of index order.
      Point[] points = new Point[intTable[16]];
      // For example, points[0] is (intTable[17], intTable[18]) = (39, 34).
      points[intTable[2]] = new Point(intTable[17], intTable[18]);
      points[intTable[3]] = new Point(intTable[17], intTable[19]);
      points[intTable[1]] = new Point(intTable[20], intTable[19]);
      points[intTable[4]] = new Point(intTable[21], intTable[19]);
      points[intTable[5]] = new Point(intTable[17], intTable[22]);
      points[intTable[6]] = new Point(intTable[20], intTable[22]);
      points[intTable[7]] = new Point(intTable[21], intTable[22]);
      points[intTable[8]] = new Point(intTable[17], intTable[21]);
      points[intTable[9]] = new Point(intTable[20], intTable[21]);
      points[intTable[23]] = new Point(intTable[21], intTable[21]);
      points[intTable[24]] = new Point(intTable[17], intTable[20]);
      points[intTable[25]] = new Point(intTable[20], intTable[20]);
      points[intTable[26]] = new Point(intTable[21], intTable[20]);
      points[intTable[27]] = new Point(intTable[28], intTable[29]);
      points[intTable[30]] = new Point(intTable[31], intTable[29]);
      points[intTable[32]] = new Point(intTable[31], intTable[17]);
      points[intTable[33]] = new Point(intTable[31], intTable[20]);
      points[intTable[34]] = new Point(intTable[35], intTable[29]);
      points[intTable[36]] = new Point(intTable[35], intTable[17]);
      points[intTable[37]] = new Point(intTable[35], intTable[20]);
      points[intTable[38]] = new Point(intTable[39], intTable[29]);
      points[intTable[40]] = new Point(intTable[39], intTable[17]);
      points[intTable[41]] = new Point(intTable[39], intTable[20]);
      points[intTable[42]] = new Point(intTable[43], intTable[29]);
      points[intTable[44]] = new Point(intTable[43], intTable[17]);
      points[intTable[43]] = new Point(intTable[43], intTable[20]);
      points[intTable[39]] = new Point(intTable[42], intTable[45]);

      points[intTable[35]] = new Point(intTable[42], intTable[28]);
      points[intTable[31]] = new Point(intTable[44], intTable[28]);
      points[intTable[28]] = new Point(intTable[43], intTable[28]);
      points[intTable[45]] = new Point(intTable[42], intTable[31]);
      points[intTable[46]] = new Point(intTable[44], intTable[31]);
      points[intTable[47]] = new Point(intTable[43], intTable[31]);
      points[intTable[48]] = new Point(intTable[42], intTable[35]);
      points[intTable[18]] = new Point(intTable[44], intTable[35]);
      points[intTable[19]] = new Point(intTable[43], intTable[35]);
      points[intTable[22]] = new Point(intTable[42], intTable[39]);
      points[intTable[21]] = new Point(intTable[44], intTable[39]);
      points[intTable[20]] = new Point(intTable[43], intTable[39]);
      points[intTable[17]] = new Point(intTable[48], intTable[44]);
      points[intTable[29]] = new Point(intTable[18], intTable[44]);
      points[intTable[49]] = new Point(intTable[18], intTable[43]);
      points[intTable[50]] = new Point(intTable[18], intTable[39]);
      points[intTable[51]] = new Point(intTable[19], intTable[44]);
      points[intTable[52]] = new Point(intTable[19], intTable[43]);
      points[intTable[53]] = new Point(intTable[19], intTable[39]);
      points[intTable[54]] = new Point(intTable[22], intTable[44]);
      points[intTable[55]] = new Point(intTable[22], intTable[43]);
      points[intTable[56]] = new Point(intTable[22], intTable[39]);
      points[intTable[57]] = new Point(intTable[21], intTable[44]);
      points[intTable[58]] = new Point(intTable[21], intTable[43]);
      points[intTable[59]] = new Point(intTable[21], intTable[39]);
      // Immutable list, fixing the search order findSafeTile relies on.
      tilePoints = List.of(points);
      // Three slots filled with 11719, 11720 and 11721 at indices 0, 1 and 2.
      int[] ids = new int[intTable[4]];
      ids[intTable[2]] = intTable[60];
      ids[intTable[3]] = intTable[61];
      ids[intTable[1]] = intTable[62];
      npcIds = ids;
      // Corners (34,34), (29,35), (28,30) and (33,29), in the order getSpawnTiles returns them.
      cornerPoints = List.of(new Point(intTable[18], intTable[18]), new Point(intTable[28], intTable[19]), new Point(intTable[31], intTable[45]), new Point(intTable[48], intTable[28]));
   }
}
