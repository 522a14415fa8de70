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
		npcTypeId = InitConstant(12);
		bossNpcId = InitConstant(5);
		attackProjectileId = InitConstant(13);
		idleTicks = InitConstant(0);
		excludedNpcId = InitConstant(16);
		lureNpcId = InitConstant(18);
		magicNpcId = InitConstant(3);
		specialProjectileId = InitConstant(15);
		jugNpcId = InitConstant(14);
		bossNpcIds = new int[InitConstant(1)];
		{
			bossNpcIds[InitConstant(2)] = InitConstant(19);
			bossNpcIds[InitConstant(4)] = InitConstant(20);
		}
		hazardObjectIds = new int[InitConstant(11)];
		{
			hazardObjectIds[InitConstant(2)] = InitConstant(21);
			hazardObjectIds[InitConstant(4)] = InitConstant(22);
			hazardObjectIds[InitConstant(1)] = InitConstant(23);
			hazardObjectIds[InitConstant(6)] = InitConstant(24);
			hazardObjectIds[InitConstant(7)] = InitConstant(25);
			hazardObjectIds[InitConstant(8)] = InitConstant(26);
			hazardObjectIds[InitConstant(9)] = InitConstant(21);
			hazardObjectIds[InitConstant(10)] = InitConstant(27);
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
		return Projectiles.getAll(new int[]{InitConstant(13), InitConstant(15)});
	}

    @Override
	public ConfigStorageBox<EquipmentSetup> getSpec()
    {
        return config.specGearZebak();
	}

	@Override
	public int getRegionId()
	{
		return InitConstant(0);
	}

	// True whenever the current phase is anything other than ATTACK.
	@Override
	public boolean canRun()
	{
		return isNotSame(getPhase(), AttackStyle.ATTACK) ? InitConstant(4) != 0 : InitConstant(2) != 0;
	}

	@Override
	public boolean execute()
	{
		return isNotSame(getPhase(), phase) && isNotNull(phase) ? InitConstant(2) != 0 : performAttack();
	}

	public AttackStyle getPhase()
	{
		return isNotNull(NPCs.getNearest(new int[]{InitConstant(12)})) ?
			AttackStyle.WAVE : isNotNull(NPCs.getNearest(new int[]{InitConstant(14)})) ?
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
			if (isEqual(projectile.getId(), InitConstant(13)))
			{
				hazardTiles.addAll(targetTile.toWorldArea().offset(InitConstant(1)).toWorldPointList());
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
		int localPlayerId = getVarpValue();
		for (int id : AbstractBossTask.bossNpcIds)
		{
			if (isEqual(localPlayerId, id))
			{
				return InitConstant(4) != 0;
			}
		}
		return InitConstant(2) != 0;
	}

	@Override
	public boolean isNpcNearby()
	{
		return isNotNull(NPCs.getNearest(new int[]{InitConstant(3), InitConstant(5)})) ? InitConstant(4) != 0 : InitConstant(2) != 0;
	}

	public boolean isValidAttackTile(final WorldPoint worldPoint)
	{
		final WorldArea bossTile = getNearestBoss().getWorldArea();
		return isZero(isHazardAt(worldPoint) ? 1 : 0) &&
				isZero(bossTile.isInMeleeDistance(worldPoint) ? 1 : 0) &&
				isGreater(bossTile.distanceTo2D(worldPoint), InitConstant(4)) ? InitConstant(4) != 0 : InitConstant(2) != 0;
	}

	@Override
	public boolean handleNpcOrDialog()
	{
		if (isNonZero(super.handleNpcOrDialog() ? 1 : 0))
		{
			return InitConstant(4) != 0;
		}
		else if (isNonZero(Dialog.isOpen() ? 1 : 0) && isNonZero(Dialog.canContinue() ? 1 : 0))
		{
			Dialog.continueSpace();
			return InitConstant(4) != 0;
		}

		final NPC nearest = NPCs.getNearest(lookupStrings[InitConstant(1)], lookupStrings[InitConstant(6)]);
		if (isNull(nearest))
		{
			return InitConstant(2) != 0;
		}

		if (isZero(Reachable.isInteractable(nearest) ? 1 : 0))
		{
			final TileObject nearestObject = TileObjects.getNearest(lookupStrings[InitConstant(7)]);
			if (isNull(nearestObject))
			{
				return InitConstant(2) != 0;
			}

			nearestObject.interact(lookupStrings[InitConstant(8)]);
			return InitConstant(4) != 0;
		}

		WorldState.reset();

		if (isNonZero(nearest.hasAction(lookupStrings[InitConstant(9)]) ? 1 : 0))
		{
			nearest.interact(lookupStrings[InitConstant(10)]);
			return InitConstant(4) != 0;
		}
		else
		{
			nearest.interact(lookupStrings[InitConstant(11)]);
			return InitConstant(4) != 0;
		}
	}

	public WorldPoint findClosestTile(final WorldPoint start, final WorldPoint flags, final Predicate<WorldPoint> tileFilter)
	{
		return findReachableTile(start, flags, tileFilter, Comparator.comparingInt(o -> o.distanceTo(flags)));
	}

	public WorldPoint findNearestTile(final WorldPoint start, final WorldPoint flags)
	{
		return findClosestTile(start, flags, t -> InitConstant(4) != 0);
	}

	// Picks a safe walkable tile near start, out of melee range of the boss; falls back to flags.
	public WorldPoint findReachableTile(
			final WorldPoint start,
			final WorldPoint flags,
			final Predicate<WorldPoint> tileFilter,
			final Comparator<WorldPoint> tileComparator)
	{
		final List<TileObject> hazardObjects = getHazardObjects();
		final WorldArea playerArea = start.toWorldArea().offset(InitConstant(1));

		if (isNonZero(isObjectAt(hazardObjects, flags) ? 1 : 0))
		{
			return flags;
		}

		final WorldArea bossTile = getNearestBoss().getWorldArea();

		return playerArea.toWorldPointList()
				.stream()
				.filter(t -> isZero(isObjectAt(hazardObjects, t) ? 1 : 0) ? InitConstant(4) != 0 : InitConstant(2) != 0)
				.filter(t -> isZero(t.equals(start) ? 1 : 0) ? InitConstant(4) != 0 : InitConstant(2) != 0)
				.filter(Reachable::isWalkable)
				.filter(p -> isZero(bossTile.isInMeleeDistance(p) ? 1 : 0) ? InitConstant(4) != 0 : InitConstant(2) != 0)
				.filter(p -> isGreater(bossTile.distanceTo2D(p), InitConstant(4)) ? InitConstant(4) != 0 : InitConstant(2) != 0)
				.filter(tile ->
				{
					final List<WorldPoint> result = start.pathTo(client, tile);
					return result.stream().allMatch(tileFilter);
				})
				.min(tileComparator)
				.orElse(flags);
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
		final TileObject pillar = TileObjects.getNearest(lookupStrings[InitConstant(2)]);
		if (isNull(pillar))
		{
			return InitConstant(2) != 0;
		}

		pillar.interact(lookupStrings[InitConstant(4)]);
		return InitConstant(4) != 0;
	}

	public List<NPC> getAllNpcs()
	{
		return NPCs.getAll(new int[]{InitConstant(12)});
	}

	// Nearest NPC that is alive and either has the given id or the given name.
	public NPC getNearestLivingNpc()
	{
		return NPCs.getNearest(npc -> {
			return isNotEqual(npc.getId(), InitConstant(16)) &&
					isZero(npc.getName().equals(lookupStrings[InitConstant(17)]) ? 1 : 0) ||
					isNonZero(npc.isDead() ? 1 : 0)
					? InitConstant(2) != 0 : InitConstant(4) != 0;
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

	private static int InitConstant(int n)
	{
		return intConstants[n];
	}

	static private void initStrings()
	{
		final int elems = InitConstant(28);
		lookupStrings = new String[elems];
		lookupStrings[InitConstant(2)] = decodeXorBase64("", "");
		lookupStrings[InitConstant(4)] = decodeXorBase64("", "");
		lookupStrings[InitConstant(1)] = decodeXorBase64("", "");
		lookupStrings[InitConstant(6)] = decryptAes("", "");
		lookupStrings[InitConstant(7)] = decryptAes("", "");
		lookupStrings[InitConstant(8)] = decodeXorBase64("", "");
		lookupStrings[InitConstant(9)] = decodeXorBase64("", "");
		lookupStrings[InitConstant(10)] = decryptAes("", "");
		lookupStrings[InitConstant(11)] = decryptAes("", "");
		lookupStrings[InitConstant(17)] = decryptAes("", "");
	}

	private static boolean isGreater(int a, int b)
	{
		return a > b;
	}

	private static boolean isZero(int i)
	{
		return i == InitConstant(2);
	}

	private static boolean isNonZero(int i)
	{
		return isNotEqual(i, InitConstant(2));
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
			cipher.init(InitConstant(1), secretKey);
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
		int ki = InitConstant(2);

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
