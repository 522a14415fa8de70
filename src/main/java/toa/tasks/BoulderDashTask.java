package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.runelite.api.NPC;
import net.runelite.api.Point;
import net.runelite.api.Skill;
import net.runelite.api.coords.WorldArea;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.AnimationChanged;
import net.runelite.api.events.StatChanged;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.game.BoostingPotion;
import net.unethicalite.api.game.Skills;
import net.unethicalite.api.items.Equipment;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.client.Static;

@TaskDesc(
    name = "Doing boulder dash",
    priority = 100,
    blocking = true,
    register = true
)
public class BoulderDashTask extends AbstractBabaTask {

  private static int[] constants;

  static {
    initConstants();
    initStrings();
  }

  private static void initConstants() {
    constants = new int[22];
    constants[3] = 2;
    constants[19] = 34;
    constants[18] = 30;
    constants[14] = 11783;
    constants[15] = 7;
    constants[11] = 6;
    constants[0] = 0;
    constants[9] = 245;
    constants[10] = 5;
    constants[16] = 28;
    constants[17] = 32;
    constants[8] = 35;
    constants[7] = 29;
    constants[6] = 22;
    constants[5] = 11780;
    constants[1] = 1;
    constants[20] = 40;
    constants[12] = 8;
    constants[4] = 3;
    constants[21] = 11782;
    constants[13] = 9749;
    constants[2] = 4;
  }

  private static String[] strings;

  private static void initStrings() {
    strings = new String[constants[2]];
    strings[0] = decryptDesString("",
        "");
    strings[1] = decodeXorString("",
        "");
    strings[2] = decryptDesString("",
        "");
    strings[3] = decryptDesString("",
        "");
  }

  private final Set<NPC> ignoredNpcs = new HashSet<>();
  private final Set<NPC> attackedNpcs = new HashSet<>();
  private NPC target;
  private int phase;
  private int lastAnimationTick;
  private int cooldown;
  private boolean moving;

  // Room-local tiles, converted to world points with toWorldPoint
  private static final Point[] waypoints = new Point[constants[15]];
  private static final int attackAnimation = constants[13];
  private static final int npcId = constants[14];
  private static final int[] boulderNpcIds = new int[]{constants[21], npcId};

  static {
    waypoints[0] = new Point(constants[16], constants[17]);
    waypoints[1] = new Point(constants[18], constants[17]);
    waypoints[2] = new Point(constants[17], constants[19]);
    waypoints[3] = new Point(constants[17], constants[17]);
    waypoints[4] = new Point(constants[17], constants[18]);
    waypoints[5] = new Point(constants[20], constants[7]);
    waypoints[6] = new Point(constants[20], constants[8]);
  }

  @Inject
  protected BoulderDashTask(Client client, PluginContext context, TOAConfig config,
      SquireRennoVel squireRennoVel) {
    super(client, context, config);
    moving = (constants[0]) != 0;
    phase = (constants[0]);
    cooldown = (constants[0]);
    this.plugin = squireRennoVel;
  }

  @Subscribe
  public void onAnimationChanged(AnimationChanged e) {
    if ((isSameRef(e.getActor(), getNearestNpc()))
        && ((isEqual(e.getActor().getAnimation(), attackAnimation)))) {
      lastAnimationTick = Static.getClient().getTickCount();
    }
  }

  @Override
  public boolean canRun() {
    return (constants[1]) != 0;
  }

  @Override
  public ConfigStorageBox<EquipmentSetup> getGearSetup() {
    return config.babaBoulderAttackStyle();
  }

  @Override
  public void reset() {
    target = (null);
    ignoredNpcs.clear();
    attackedNpcs.clear();
    moving = (constants[0]) != 0;
    cooldown = (constants[0]);
  }

  @Override
  public boolean checkComplete() {
    NPC boss = getNearestNpc();
    if (isNull(boss)) {
      reset();
      return (constants[0]) != 0;
    }
    drinkRangingPotion();
    if (isPositive(cooldown)) {
      cooldown -= (constants[1]);
      if (!isNonNull(target) || (isLess(target.distanceTo(Players.getLocal()), constants[2]))) {
        return (constants[1]) != 0;
      }
    }
    if ((isEqual(phase, constants[3])) && (isEqual(getProgressLevel(), constants[4]))
        || (isEqual(phase, constants[1])) && (isEqual(getProgressLevel(), constants[3]))) {
      moving = (constants[1]) != 0;
    }

    WorldPoint local = Players.getLocal().getWorldLocation();
    phase = (getProgressLevel());

    if ((isNonZero(moving ? 1 : 0)) && (isNotEqual(boss.getId(), constants[5]))) {
      if (isZero(Movement.isRunEnabled() ? 1 : 0)) {
        Movement.toggleRun();
      }

      WorldPoint middle = toWorldPoint(new Point(constants[6],
          constants[7]));
      WorldPoint northeast = toWorldPoint(new Point(constants[6],
          constants[8]));

      middle = compareFloats(
          (middle.distanceTo2DHypotenuse(Players.getLocal().getWorldLocation())),
          (northeast.distanceTo2DHypotenuse(Players.getLocal().getWorldLocation()))) > 0 ? northeast
          : middle;
      Movement.setDestination(middle);
      return (constants[1]) != 0;
    }

    if (isEqual(Players.getLocal().getGraphic(), constants[9])) {
      moving = (constants[1]) != 0;
    }
    if (isZero(moving ? 1 : 0)) {
      return (constants[0]) != 0;
    }

    if ((isLessEqual(boss.getWorldArea().getX(), local.getWorldX()))
        && (isNonZero(config.redX() ? 1 : 0))) {
      WorldPoint safePoint = toWorldPoint(waypoints[constants[10]]);
      if ((isGreaterEqual(safePoint.getWorldX(), local.getWorldX()))) {
        Movement.setDestination(local.dx(constants[1]));
        return (constants[1]) != 0;
      }

      moving = (constants[0]) != 0;
      return (constants[0]) != 0;
    }

    equipGear();
    if (isZero(Movement.isRunEnabled() ? 1 : 0)) {
      Movement.toggleRun();
    }

    List<NPC> allBoulders = findBoulderNpcs();

    WorldPoint westBoulderPoint = toWorldPoint(waypoints[constants[0]]);
    if ((isGreater(westBoulderPoint.getWorldX(), local.getWorldX()))) {
      Movement.setDestination(westBoulderPoint);
      return (constants[1]) != 0;
    }

    List<WorldPoint> boulderBlockingPoints = List.of(toWorldPoint(waypoints[constants[4]]),
        toWorldPoint(waypoints[constants[3]]), toWorldPoint(waypoints[constants[2]]));

    List<WorldPoint> safePoints = List.of(toWorldPoint(waypoints[constants[10]]),
        toWorldPoint(waypoints[constants[11]]));

    int boulderCount = NPCs.getAll(boulderNpcIds).size();

    if ((isNonZero((allBoulders.isEmpty()) ? 1 : 0))) {
      WorldPoint retreatPoint = toWorldPoint(waypoints[constants[1]]);
      if ((!isNotEqual(boulderCount, constants[12])) || ((isNonNull(target))
          && ((isNonZero(target.getWorldArea().contains(local) ? 1 : 0)))
          && (isGreater(boulderCount, constants[10])))) {
        retreatPoint = safePoints.stream().min(Comparator.comparingDouble(p -> p.distanceTo2DHypotenuse(local)))
            .orElse(null);
      }

      if (isGreater(retreatPoint.getWorldX(), local.getWorldX())) {
        Movement.setDestination(retreatPoint);
      }
      return (constants[1]) != 0;
    }

    NPC boulder = allBoulders.stream()
        .filter(n -> ((isEqual(n.getId(), npcId)) && ((isZero(n.isDead() ? 1 : 0)))))
        .filter(n -> ((isZero(ignoredNpcs.contains(n) ? 1 : 0))))
        .filter(n -> ((isDifferentRef(n, target)))).findFirst().orElse(null);

    if ((isNull(boulder))) {
      WorldPoint east = toWorldPoint(waypoints[constants[4]]);
      WorldPoint middle = toWorldPoint(waypoints[constants[3]]);
      WorldPoint west = toWorldPoint(waypoints[constants[2]]);

      if (isNull(target)) {
        return (constants[0]) != 0;
      }

      WorldArea targetArea = target.getWorldArea();
      WorldPoint closestPoint = Stream.of(east, middle, west)
          .min(Comparator
              .comparingDouble(p -> p.distanceTo2DHypotenuse(targetArea.getCenter())))
          .orElse(null);

      if ((isNonZero(boulderBlockingPoints.stream()
          .allMatch(point -> isLessEqual(point.getWorldX(), local.getWorldX())) ? 1 : 0))) {
        if ((isNonZero(boulderBlockingPoints.contains(local) ? 1 : 0))) {
          closestPoint = local.dx(constants[1]);
        } else if ((isNonZero(targetArea.contains(local) ? 1 : 0))
            && (isGreater(boulderCount, constants[10]))) {
          closestPoint = safePoints.stream()
              .min(Comparator.comparingDouble(p -> p.distanceTo2DHypotenuse(local)))
              .orElse(null);
        } else if (isGreater(Math.abs(targetArea.getCenter().getWorldY() - local.getWorldY()), constants[1])) {
          closestPoint = new WorldPoint(
              local.getWorldX() + constants[3], targetArea.getCenter().getWorldY(), client.getPlane());
        } else {
          if (isLessEqual(boulderCount, constants[10])) {
            return (constants[1]) != 0;
          }

          closestPoint = targetArea.getCenter();
        }
      }

      Movement.setDestination(closestPoint);
      return (constants[1]) != 0;
    }

    boulder.interact(strings[0]);
    if (isNonZero(Equipment
        .contains(item -> ((item.getName().contains(strings[constants[4]])))) ? 1 : 0)) {
      cooldown = (constants[1]);
    }
    this.target = boulder;
    return (constants[1]) != 0;
  }

  private List<NPC> findBoulderNpcs() {
    List<NPC> boulders = NPCs.getAll(boulderNpcIds);
    int playerX = Players.getLocal().getWorldX();
    int westMostBoulderX = playerX;

    for (var boulder : boulders) {
      if (!isGreaterEqual(boulder.getWorldLocation().getX(), playerX)) {
        continue;
      }

      // Other NPCs of the same kind lying fully west of this one, but not behind the player
      List<NPC> bouldersFurtherWest = NPCs.getAll(
          n -> ((isEqual(n.getId(), boulder.getId())) && ((isNotEqual(n.getWorldLocation().getX(), boulder.getWorldLocation().getX())) && ((isLess(n.getWorldArea().getX() + n.getWorldArea().getWidth(), boulder.getWorldLocation().getX())) && ((isGreaterEqual(n.getWorldArea().getX(), playerX)))))));
      if (!isNonZero((bouldersFurtherWest.isEmpty()) ? 1 : 0)) {
        continue;
      }

      westMostBoulderX = boulder.getWorldLocation().getX();
    }

    final int westMostX = westMostBoulderX;
    return boulders.stream().filter(n -> ((isEqual(n.getWorldLocation().getX(),
        westMostX))))
        .collect(Collectors.toList());
  }

  private void drinkRangingPotion() {
    Item potion = Inventory
        .getFirst(item -> item.getName().toLowerCase().contains(strings[constants[3]]));
    if (isNull(potion)) {
      return;
    }

    int boost = BoostingPotion.RANGING_POTION.getBoostAmount(Skill.RANGED);
    if (isGreater(Skills.getBoostedLevel(Skill.RANGED), Skills.getLevel(Skill.RANGED) + boost - constants[4])) {
      return;
    }

    potion.interact(strings[constants[1]]);
  }

  @Subscribe
  public void onStatChanged(StatChanged statChanged) {
    if ((isNonNull(target))) {
      attackedNpcs.add(target);
    }
  }

  private static int compareFloats(float a, float b) {
    return a > b ? 1 : a == b ? constants[0] : -constants[1];
  }

  private static boolean isNull(Object var) {
    return var == null;
  }

  private static boolean isNonNull(Object var) {
    return var != null;
  }

  private static boolean isPositive(int var) {
    return var > 0;
  }

  private static boolean isSameRef(Object var1, Object var2) {
    return var1 == var2;
  }

  private static boolean isDifferentRef(Object var1, Object var2) {
    return var1 != var2;
  }

  private static boolean isLess(int val1, int val2) {
    return val1 < val2;
  }

  private static boolean isGreater(int val1, int val2) {
    return val1 > val2;
  }

  private static boolean isEqual(int val1, int val2) {
    return val1 == val2;
  }

  private static boolean isGreaterEqual(int val1, int val2) {
    return val1 >= val2;
  }

  private static boolean isNonZero(int var) {
    return var != 0;
  }

  private static boolean isLessEqual(int val1, int val2) {
    return val1 <= val2;
  }

  private static boolean isNotEqual(int val1, int val2) {
    return val1 != val2;
  }

  private static boolean isZero(int var) {
    return var == 0;
  }

  private static String decryptDesString(String encrypted, String passphrase) {
    String out = null;
    try {
      SecretKeySpec sk = new SecretKeySpec(
          Arrays.copyOf(
              MessageDigest.getInstance("")
                  .digest(passphrase.getBytes(StandardCharsets.UTF_8)),
              constants[12]), "DES");
      Cipher c = Cipher.getInstance("DES");
      c.init(constants[3], sk);
      out = new String(c.doFinal(Base64.getDecoder().decode(encrypted
          .getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return out;
  }

  private static String decodeXorString(String encodedText, String passphrase) {
    encodedText = new String(
        Base64.getDecoder().decode(encodedText.getBytes(StandardCharsets.UTF_8)),
        StandardCharsets.UTF_8);
    StringBuilder sb = new StringBuilder();
    char[] keyArr = passphrase.toCharArray();
    int k = (constants[0]);
    for (char c1 : encodedText.toCharArray()) {
      sb.append((char) (c1 ^ keyArr[k % keyArr.length]));
      k++;
    }
    return String.valueOf(sb);
  }
}
