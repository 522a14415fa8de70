package toa.tasks;

import gg.normetro.rennovel.TOAConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Projectile;
import net.runelite.api.TileObject;
import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldArea;
import net.runelite.api.coords.WorldPoint;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Projectiles;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.movement.Reachable;
import net.unethicalite.api.widgets.Dialog;

public abstract class AbstractBossTask extends BaseTask
{
    protected static final int jugNpcId;
	protected static final int npcTypeId;
	private static final int idleTicks;

	private static final int attackProjectileId;
	private static final int specialProjectileId;

	private static final int bossNpcId;
	private static final int excludedNpcId;
	private static final int lureNpcId;
	private static final int magicNpcId;

	private static final int[] bossNpcIds;
	private static final int[] hazardObjectIds;
	private static String[] lookupStrings;

	static {
		initConstants();
		initStrings();
		npcTypeId = getConstant(12);
		bossNpcId = getConstant(5);
		attackProjectileId = getConstant(13);
		idleTicks = getConstant(0);
		excludedNpcId = getConstant(16);
		lureNpcId = getConstant(18);
		magicNpcId = getConstant(3);
		specialProjectileId = getConstant(15);
		jugNpcId = getConstant(14);
		bossNpcIds = new int[getConstant(1)];
		{
			bossNpcIds[getConstant(2)] = getConstant(19);
			bossNpcIds[getConstant(4)] = getConstant(20);
		}
		hazardObjectIds = new int[getConstant(11)];
		{
			hazardObjectIds[getConstant(2)] = getConstant(21);
			hazardObjectIds[getConstant(4)] = getConstant(22);
			hazardObjectIds[getConstant(1)] = getConstant(23);
			hazardObjectIds[getConstant(6)] = getConstant(24);
			hazardObjectIds[getConstant(7)] = getConstant(25);
			hazardObjectIds[getConstant(8)] = getConstant(26);
			hazardObjectIds[getConstant(9)] = getConstant(21);
			hazardObjectIds[getConstant(10)] = getConstant(27);
		}
	}

	private final AttackStyle phase;

	protected AbstractBossTask(final Client client, final PluginContext pluginContext, final TOAConfig config)
	{
		super(client, pluginContext, config);
		this.phase = null;
	}

	protected AbstractBossTask(final Client client, final PluginContext pluginContext, final TOAConfig config, AttackStyle phase)
	{
		super(client, pluginContext, config);
		this.phase = phase;
	}

	public NPC getNearestBoss()
	{
		return NPCs.getNearest(bossNpcIds);
	}

    public abstract boolean performAttack();

	public List<Projectile> getAttackProjectiles()
	{
		return Projectiles.getAll(new int[]{getConstant(13), getConstant(15)});
	}

    @Override
	public ConfigStorageBox<EquipmentSetup> getSpec()
    {
        return config.specGearZebak();
	}

	@Override
	public int getRegionId()
	{
		return getConstant(0);
	}

	// True whenever the current phase is anything other than ATTACK.
	@Override
	public boolean canRun()
	{
		return isNotSame(getPhase(), AttackStyle.ATTACK) ? getConstant(4) != 0 : getConstant(2) != 0;
	}

	@Override
	public boolean execute()
	{
		return isNotSame(getPhase(), phase) && isNotNull(phase) ? getConstant(2) != 0 : performAttack();
	}

	public AttackStyle getPhase()
	{
		return isNotNull(NPCs.getNearest(new int[]{getConstant(12)})) ?
			AttackStyle.WAVE : isNotNull(NPCs.getNearest(new int[]{getConstant(14)})) ?
			AttackStyle.JUG : AttackStyle.ATTACK;
	}

	public List<TileObject> getHazardObjects()
	{
		return TileObjects.getAll(hazardObjectIds);
	}

	// Tiles targeted by incoming projectiles; one projectile type also covers the surrounding area.
	public List<WorldPoint> getDangerTiles()
	{
		final List<WorldPoint> hazardTiles = new ArrayList<>();

		for (Projectile projectile : getAttackProjectiles())
		{
			final LocalPoint target = projectile.getTarget();
			if (isNull(target))
			{
				continue;
			}

			final WorldPoint targetTile = WorldPoint.fromLocal(client, target);
			if (isEqual(projectile.getId(), getConstant(13)))
			{
				hazardTiles.addAll(targetTile.toWorldArea().offset(getConstant(1)).toWorldPointList());
			}
			else
			{
				hazardTiles.add(targetTile);
			}
		}

		return hazardTiles;
	}

	@Override
	public boolean isBossTargeted()
	{
		int currentBossId = getVarpValue();
		for (int id : AbstractBossTask.bossNpcIds)
		{
			if (isEqual(currentBossId, id))
			{
				return getConstant(4) != 0;
			}
		}
		return getConstant(2) != 0;
	}

	@Override
	public boolean isNpcNearby()
	{
		return isNotNull(NPCs.getNearest(new int[]{getConstant(3), getConstant(5)})) ? getConstant(4) != 0 : getConstant(2) != 0;
	}

	public boolean isValidAttackTile(final WorldPoint worldPoint)
	{
		final WorldArea bossArea = getNearestBoss().getWorldArea();
		return isZero(isHazardAt(worldPoint) ? 1 : 0) &&
				isZero(bossArea.isInMeleeDistance(worldPoint) ? 1 : 0) &&
				isGreater(bossArea.distanceTo2D(worldPoint), getConstant(4)) ? getConstant(4) != 0 : getConstant(2) != 0;
	}

	@Override
	public boolean handleNpcOrDialog()
	{
		if (isNonZero(super.handleNpcOrDialog() ? 1 : 0))
		{
			return getConstant(4) != 0;
		}
		else if (isNonZero(Dialog.isOpen() ? 1 : 0) && isNonZero(Dialog.canContinue() ? 1 : 0))
		{
			Dialog.continueSpace();
			return getConstant(4) != 0;
		}

		final NPC nearest = NPCs.getNearest(lookupStrings[getConstant(1)], lookupStrings[getConstant(6)]);
		if (isNull(nearest))
		{
			return getConstant(2) != 0;
		}

		if (isZero(Reachable.isInteractable(nearest) ? 1 : 0))
		{
			final TileObject nearestObject = TileObjects.getNearest(lookupStrings[getConstant(7)]);
			if (isNull(nearestObject))
			{
				return getConstant(2) != 0;
			}

			nearestObject.interact(lookupStrings[getConstant(8)]);
			return getConstant(4) != 0;
		}

		WorldState.reset();

		if (isNonZero(nearest.hasAction(lookupStrings[getConstant(9)]) ? 1 : 0))
		{
			nearest.interact(lookupStrings[getConstant(10)]);
			return getConstant(4) != 0;
		}
		else
		{
			nearest.interact(lookupStrings[getConstant(11)]);
			return getConstant(4) != 0;
		}
	}

	public WorldPoint findClosestTile(final WorldPoint start, final WorldPoint target, final Predicate<WorldPoint> tileFilter)
	{
		return findReachableTile(start, target, tileFilter, Comparator.comparingInt(o -> o.distanceTo(target)));
	}

	public WorldPoint findNearestTile(final WorldPoint start, final WorldPoint target)
	{
		return findClosestTile(start, target, t -> getConstant(4) != 0);
	}

	// Picks a safe walkable tile near start, out of melee range of the boss; falls back to target.
	public WorldPoint findReachableTile(
			final WorldPoint start,
			final WorldPoint target,
			final Predicate<WorldPoint> tileFilter,
			final Comparator<WorldPoint> tileComparator)
	{
		final List<TileObject> hazardObjects = getHazardObjects();
		final WorldArea playerArea = start.toWorldArea().offset(getConstant(1));

		if (isNonZero(isObjectAt(hazardObjects, target) ? 1 : 0))
		{
			return target;
		}

		final WorldArea bossArea = getNearestBoss().getWorldArea();

		return playerArea.toWorldPointList()
				.stream()
				.filter(t -> isZero(isObjectAt(hazardObjects, t) ? 1 : 0) ? getConstant(4) != 0 : getConstant(2) != 0)
				.filter(t -> isZero(t.equals(start) ? 1 : 0) ? getConstant(4) != 0 : getConstant(2) != 0)
				.filter(Reachable::isWalkable)
				.filter(p -> isZero(bossArea.isInMeleeDistance(p) ? 1 : 0) ? getConstant(4) != 0 : getConstant(2) != 0)
				.filter(p -> isGreater(bossArea.distanceTo2D(p), getConstant(4)) ? getConstant(4) != 0 : getConstant(2) != 0)
				.filter(tile ->
				{
					final List<WorldPoint> result = start.pathTo(client, tile);
					return result.stream().allMatch(tileFilter);
				})
				.min(tileComparator)
				.orElse(target);
	}

	public boolean isObjectAt(final List<TileObject> objects, final WorldPoint worldPoint)
	{
		return objects.stream().anyMatch(o -> o.getWorldLocation().equals(worldPoint));
	}

	public boolean isHazardAt(final WorldPoint worldPoint)
	{
		return getHazardObjects().stream().anyMatch(o -> o.getWorldLocation().equals(worldPoint));
	}

	@Override
	public boolean interactWithObject()
	{
		final TileObject pillar = TileObjects.getNearest(lookupStrings[getConstant(2)]);
		if (isNull(pillar))
		{
			return getConstant(2) != 0;
		}

		pillar.interact(lookupStrings[getConstant(4)]);
		return getConstant(4) != 0;
	}

	public List<NPC> getAllNpcs()
	{
		return NPCs.getAll(new int[]{getConstant(12)});
	}

	// Nearest NPC that is alive and either has the given id or the given name.
	public NPC getNearestLivingNpc()
	{
		return NPCs.getNearest(npc -> {
			return isNotEqual(npc.getId(), getConstant(16)) &&
					isZero(npc.getName().equals(lookupStrings[getConstant(17)]) ? 1 : 0) ||
					isNonZero(npc.isDead() ? 1 : 0)
					? getConstant(2) != 0 : getConstant(4) != 0;
		});
	}

    @Override
	public ConfigStorageBox<EquipmentSetup> getGearSetup()
    {
        return config.gearSwapZebak();
	}

	static private void initConstants()
	{
		intConstants = new int[29];

		intConstants[0] = 15700;
		intConstants[1] = 2;
		intConstants[2] = 0;
		intConstants[3] = 11659;
		intConstants[4] = 1;
		intConstants[5] = 11689;
		intConstants[6] = 3;
		intConstants[7] = 4;
		intConstants[8] = 5;
		intConstants[9] = 6;
		intConstants[10] = 7;
		intConstants[11] = 8;
		intConstants[12] = 11738;
		intConstants[13] = 1555;
		intConstants[14] = 11737;
		intConstants[15] = 2194;
		intConstants[16] = 11743;
		intConstants[17] = 9;
		intConstants[18] = 377;
		intConstants[19] = 11730;
		intConstants[20] = 11732;
		intConstants[21] = 45570;
		intConstants[22] = 45572;
		intConstants[23] = 45573;
		intConstants[24] = 45576;
		intConstants[25] = 45575;
		intConstants[26] = 45571;
		intConstants[27] = 45574;
		intConstants[28] = 10;
	}

	private static int[] intConstants;

	private static int getConstant(int n)
	{
		return intConstants[n];
	}

	static private void initStrings()
	{
		final int elems = getConstant(28);
		lookupStrings = new String[elems];
		lookupStrings[getConstant(2)] = decodeXorBase64("", "");
		lookupStrings[getConstant(4)] = decodeXorBase64("", "");
		lookupStrings[getConstant(1)] = decodeXorBase64("", "");
		lookupStrings[getConstant(6)] = decryptAes("", "");
		lookupStrings[getConstant(7)] = decryptAes("", "");
		lookupStrings[getConstant(8)] = decodeXorBase64("", "");
		lookupStrings[getConstant(9)] = decodeXorBase64("", "");
		lookupStrings[getConstant(10)] = decryptAes("", "");
		lookupStrings[getConstant(11)] = decryptAes("", "");
		lookupStrings[getConstant(17)] = decryptAes("", "");
	}

	private static boolean isGreater(int a, int b)
	{
		return a > b;
	}

	private static boolean isZero(int i)
	{
		return i == getConstant(2);
	}

	private static boolean isNonZero(int i)
	{
		return isNotEqual(i, getConstant(2));
	}

	private static boolean isNotEqual(int a, int b)
	{
		return a != b;
	}

	private static boolean isEqual(int a, int b)
	{
		return a == b;
	}

	private static boolean isLess(int a, int b)
	{
		return a < b;
	}

	private static String decryptAes(String strToDecrypt, String secret)
	{
		try
		{
			SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(getConstant(1), secretKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	// Base64-decodes the text, then XORs it with the repeating key.
	private static String decodeXorBase64(String text, String key)
	{
		text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

		StringBuilder sb = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int ki = getConstant(2);

		for (char c : text.toCharArray())
		{
			sb.append((char) (c ^ keyChars[ki % keyChars.length]));
			ki++;
		}

		return String.valueOf(sb);
	}

	private static boolean isNotSame(Object a, Object b)
	{
        return a != b;
    }

    private static boolean isNotNull(Object a)
	{
		return a != null;
	}

	private static boolean isNull(Object a)
	{
		return a == null;
	}
}
