package rennovel.tasks;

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

@TaskDesc(
    name = "Doing task",
    priority = 50,
    blocking = true,
    register = true
)
public class HazardTask extends AbstractObjectTask {
  private static final int graphicsObjectId;
  private static final int ventObjectId;
  private static final int pillarObjectId;
  private static String[] actionStrings;
  private static int[] constants;
  private HazardType hazard;

  @Inject
  protected HazardTask(Client client, TaskContext context, TOAConfig config) {
    super(client, context, config);
  }

  private void handleVent() {
    var object = TileObjects.getNearest(constants[5]);
    if (isNull(object)) {
      return;
    }

    var local = Players.getLocal().getWorldLocation();
    if (isZero6(local.equals(object.getWorldLocation()) ? 1 : 0)) {
      var tile = nearestReachableTile(local, object.getWorldLocation());
      Movement.setDestination(tile);
      return;
    }

    var item = Inventory.getFirst(constants[6]);
    if (isNull(item)) {
      return;
    }

    item.interact(actionStrings[constants[7]]);
  }

  @Override
  public boolean handleFallback() {
    if (isNull(hazard)) {
      return constants[0] != 0;
    }

    switch (hazard) {
      case PILLARS: {
        handlePillar();
        break;
      }
      case VENTS: {
        handleVent();
        break;
      }
    }

    return constants[1] != 0;
  }

  private void handlePillar() {
    var nearest = TileObjects.getNearest(constants[3]);
    if (isNull(nearest)) {
      return;
    }

    var player = Players.getLocal();
    var location = player.getWorldLocation();
    var distance = nearest.distanceTo(location);

    var range = constants[4];
    if (isGreater2(distance, range)) {
      var destination = nearestReachableTile(location, nearest.getWorldLocation());
      Movement.setDestination(destination);
      return;
    }

    nearest.interact(actionStrings[range]);
  }

  private static void initStrings() {
    actionStrings = new String[constants[9]];
    actionStrings[constants[0]] = decryptWithDigestKey("", "");
    actionStrings[constants[1]] = decodeXor8("", "");
    actionStrings[constants[2]] = decryptWithDigestKey("", "");
    actionStrings[constants[4]] = decryptDes9("", "");
    actionStrings[constants[7]] = decryptDes9("", "");
  }

  @Override
  public ConfigStorageBox<EquipmentSetup> getGearSetup() {
    return EquipmentSetups.meleeGearAkkha();
  }

  @Override
  @Subscribe
  public void onChatMessage(ChatMessage event) {
    String message = event.getMessage();
    if (!isZero6(message.contains(actionStrings[constants[0]]) ? 1 : 0)
        || !isZero6(message.contains(actionStrings[constants[1]]) ? 1 : 0)
        || isNonZero16(message.contains(actionStrings[constants[0] + 2]) ? 1 : 0)) {
      hazard = null;
    }
  }

  @Subscribe
  public void onGraphicsObjectCreated(GraphicsObjectCreated event) {
    var object = event.getGraphicsObject();
    if (isEqual(object.getId(), graphicsObjectId)) {
      var location = event.getGraphicsObject().getLocation();
      var worldLocation = WorldPoint.fromLocal(ClientAccess, location);

      var nearest = TileObjects.getNearest(worldLocation, constants[3]);
      var nearestVent = TileObjects.getNearest(worldLocation, constants[5]);
      if (isNull(nearest) || isNull(nearestVent)) {
        return;
      }

      // The hazard is whichever object type lies closer to the graphic
      if (isLess2(nearest.distanceTo(worldLocation), nearestVent.distanceTo(worldLocation))) {
        hazard = HazardType.PILLARS;
      } else {
        hazard = HazardType.VENTS;
      }
    }
  }

  @Override
  public void reset() {
    hazard = null;
  }

  private static String decodeXor8(String enc, String key) {
    enc = new String(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    var sb = new StringBuilder();
    var ch = key.toCharArray();
    int i = 0;
    for (char c : enc.toCharArray()) {
      sb.append((char) (c ^ ch[i++ % ch.length]));
    }
    return String.valueOf(sb);
  }

  private static String decryptDes9(String strToDecrypt, String strKey) {
    try {
      var keyBytes = Arrays.copyOf(MessageDigest.getInstance("").digest(strKey.getBytes(StandardCharsets.UTF_8)), constants[10]);
      var keySpec = new SecretKeySpec(keyBytes, "DES");
      var cipher = Cipher.getInstance("DES");
      cipher.init(constants[0] + 2, keySpec);
      var decryptBytes = Base64.getDecoder().decode(strToDecrypt.getBytes(StandardCharsets.UTF_8));
      return new String(cipher.doFinal(decryptBytes), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  private static String decryptWithDigestKey(String strToDecrypt, String strKey) {
    try {
      var keyBytes = MessageDigest.getInstance("").digest(strKey.getBytes(StandardCharsets.UTF_8));
      var keySpec = new SecretKeySpec(keyBytes, "");
      var cipher = Cipher.getInstance("");
      cipher.init(constants[0] + 2, keySpec);
      var decryptBytes = Base64.getDecoder().decode(strToDecrypt.getBytes(StandardCharsets.UTF_8));
      return new String(cipher.doFinal(decryptBytes), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  private static void initConstants() {
    constants = new int[11];
    constants[0] = ((0x53 ^ 0x69) & ~(0x92 ^ 0xa8));
    constants[1] = 1;
    constants[2] = 2;
    constants[3] = (-((~0x3b24 & 0x7b2d)) & (~0x441 & 0xf5ff));
    constants[4] = 3;
    constants[5] = (-((~0x136 & 0x4377)) & (~0x404 & 0xf7ff));
    constants[6] = (-((~0x4b02 & 0x5f43)) & (~0x10 & 0x7ef1));
    constants[7] = 4;
    constants[8] = (-((~0x84 & 0x3585)) & (~0x8 & 0x3d5e));
    constants[9] = 5;
    constants[10] = 8;
  }

  static {
    initConstants();
    initStrings();
    graphicsObjectId = constants[8];
    ventObjectId = constants[5];
    pillarObjectId = constants[3];
  }

  private static boolean isZero6(int n) {
    return n == 0;
  }

  private static boolean isEqual(int n, int n2) {
    return n == n2;
  }

  private static boolean isGreater2(int n, int n2) {
    return n > n2;
  }

  private static boolean isNonZero16(int n) {
    return n != 0;
  }

  private static boolean isLess2(int n, int n2) {
    return n < n2;
  }

  private static boolean isNull(Object o) {
    return o == null;
  }
}
