package rennovel.tasks;

import com.openosrs.client.util.WeaponMap;
import com.openosrs.client.util.WeaponStyle;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.EquipmentInventorySlot;
import net.runelite.api.Item;
import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.ChatMessage;
import net.runelite.api.events.GraphicsObjectCreated;
import net.runelite.api.events.NpcChanged;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.items.Equipment;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Solving obelisk puzzle", register = true, priority = 5, blocking = true)
public class ObeliskSolver extends WardenTask
{
	private static String[] stringTable;
	private static int[] intTable;

	private static final int idleObeliskId = 11698;
	private static final int activeObeliskId = 11699;

	private final List<WorldPoint> targetTiles = new ArrayList<>(ObeliskSolver.intTable[0]);
	private int routeIndex = ObeliskSolver.intTable[1];

	private final Set<WorldPoint> visitedTiles = new HashSet<>();

	private int cursor = ObeliskSolver.intTable[1];

	@Inject
	protected ObeliskSolver(final Client client, final TaskContext taskContext, final TOAConfig config, final TaskServices services)
	{
		super(client, taskContext, config, services);
	}

	@Override
	public void reset()
	{
		this.routeIndex = ObeliskSolver.intTable[1];
		this.targetTiles.clear();
		this.visitedTiles.clear();
		this.cursor = ObeliskSolver.intTable[1];
	}

	@Override
	public boolean isDone()
	{
		final List<NPC> obelisks = NPCs.getAll(ObeliskSolver.idleObeliskId);
		return obelisks.stream().anyMatch(Reachable::isInteractable);
	}

	@Subscribe
	public void onGraphicsObjectCreated(final GraphicsObjectCreated e)
	{
		final WorldPoint pnt = WorldPoint.fromLocal(this.client, e.getGraphicsObject().getLocation());
		this.visitedTiles.add(pnt);
	}

	@Subscribe
	public void onNpcChanged(final NpcChanged e)
	{
		if (ObeliskSolver.isEqual(e.getNpc().getId(), ObeliskSolver.intTable[10]))
		{
			final NPC npc = e.getNpc();
			if (ObeliskSolver.isZero(this.targetTiles.contains(npc.getWorldLocation()) ? 1 : 0))
			{
				this.targetTiles.add(npc.getWorldLocation());
			}
			this.routeIndex += ObeliskSolver.intTable[2];
		}

		else if (ObeliskSolver.isEqual(e.getNpc().getId(), ObeliskSolver.idleObeliskId))
		{
			this.routeIndex = ObeliskSolver.intTable[1];
		}
	}

	@Override
	public boolean shouldWait()
	{
		return ObeliskSolver.isNull(NPCs.getNearest(ObeliskSolver.idleObeliskId));
	}

	@Override
	public boolean isAtTargetState()
	{
		if (ObeliskSolver.isNonZero(this.tryUseInventoryItem() ? 1 : 0))
		{
			return ObeliskSolver.intTable[2] != 0;
		}

		final WorldPoint player = Players.getLocal().getWorldLocation();
		if (ObeliskSolver.isNonZero(this.visitedTiles.contains(player)
				? 1
				: 0))
		{

			final Optional<WorldPoint> moveTo = player.createWorldArea(ObeliskSolver.intTable[4]).toWorldPointList()
					.stream().filter(a -> ObeliskSolver.isZero(this.visitedTiles.contains(a)
							? 1
							: 0))
					.filter(Reachable::isWalkable)
					.min(Comparator.comparingInt(a -> a.distanceTo(player)));
			if (ObeliskSolver.isNonZero(moveTo.isPresent()
					? 1
					: 0))
			{
				Movement.setDestination(moveTo.get());
				this.sleep(ObeliskSolver.intTable[2]);
				this.visitedTiles.clear();
				return ObeliskSolver.intTable[2] != 0;
			}
		}

		// Next obelisk in the recorded sequence
		if (ObeliskSolver.isGreater(this.targetTiles.size(), this.routeIndex))
		{
			final WorldPoint tile = this.targetTiles.get(this.routeIndex);
			final NPC obelisk = NPCs.getNearest(a -> ObeliskSolver.isEqual(a.getId(), ObeliskSolver.idleObeliskId)
					&& ObeliskSolver.isNonZero(a.getWorldLocation().equals(tile)
							? 1
							: 0));
			if (ObeliskSolver.isNotNull(obelisk))
			{
				obelisk.interact(ObeliskSolver.stringTable[ObeliskSolver.intTable[1]]);
				this.sleep(ObeliskSolver.intTable[2]);
				return ObeliskSolver.intTable[2] != 0;
			}
		}

		// Otherwise cycle through the obelisks
		final List<NPC> obelisk = NPCs
				.getAll(a -> ObeliskSolver.isEqual(a.getId(), ObeliskSolver.idleObeliskId));
		final NPC npc = obelisk.get(this.cursor++ % obelisk.size());
		if (ObeliskSolver.isNotNull(npc))
		{
			npc.interact(ObeliskSolver.stringTable[ObeliskSolver.intTable[2]]);
			this.sleep(ObeliskSolver.intTable[2]);
			return ObeliskSolver.intTable[2] != 0;
		}

		return ObeliskSolver.intTable[1] != 0;
	}

	@Override
	public int getCurrentPhase()
	{
		final NPC npc = NPCs.getNearest(ObeliskSolver.stringTable[ObeliskSolver.intTable[5]]);
		return ObeliskSolver.isNotNull(npc)
				? npc.getWorldLocation().getX()
				: ObeliskSolver.intTable[1];
	}

	@Override
	@Subscribe
	public void onChatMessage(final ChatMessage e)
	{
		if (ObeliskSolver.isNonZero(
				e.getMessage().startsWith(ObeliskSolver.stringTable[ObeliskSolver.intTable[11]])
						? 1
						: 0))
		{
			this.routeIndex = ObeliskSolver.intTable[1];
			this.targetTiles.clear();
		}
	}

	public List<WorldPoint> getTargetTiles()
	{
		return targetTiles;
	}

	public int getRouteIndex()
	{
		return routeIndex;
	}

	private boolean tryUseInventoryItem()
	{
		final boolean usingMelee = this.isMeleeWeaponEquipped();
		if (ObeliskSolver.isZero(usingMelee
				? 1
				: 0))
		{
			return ObeliskSolver.intTable[1] != 0;
		}

		final Item animaCoreMedallion = Inventory
				.getFirst(a -> ObeliskSolver.isZero(
						a.hasAction(ObeliskSolver.stringTable[ObeliskSolver.intTable[14]],
								ObeliskSolver.stringTable[ObeliskSolver.intTable[15]],
								ObeliskSolver.stringTable[ObeliskSolver.intTable[16]])
								? 1
								: 0)
								? ObeliskSolver.intTable[1] != 0
								: (ObeliskSolver.isZero(a.getName().toLowerCase()
										.contains(ObeliskSolver.stringTable[ObeliskSolver.intTable[17]])
												? 1
												: 0)
										&& ObeliskSolver.isZero(a.getName().toLowerCase()
												.contains(ObeliskSolver.stringTable[ObeliskSolver.intTable[18]])
														? 1
														: 0)
												&& ObeliskSolver.isZero(a.getName().toLowerCase()
														.contains(ObeliskSolver.stringTable[ObeliskSolver.intTable[19]])
																? 1
																: 0)
												&& ObeliskSolver.isZero(a.getName().toLowerCase()
														.contains(ObeliskSolver.stringTable[ObeliskSolver.intTable[20]])
																? 1
																: 0)
												&& ObeliskSolver.isZero(a.getName().toLowerCase()
														.contains(ObeliskSolver.stringTable[ObeliskSolver.intTable[21]])
																? 1
																: 0)
												&& !a.getName().toLowerCase().contains(
														ObeliskSolver.stringTable[ObeliskSolver.intTable[22]])
																? ObeliskSolver.intTable[1] != 0
																: ObeliskSolver.intTable[2] != 0));
		if (ObeliskSolver.isNull(animaCoreMedallion))
		{
			return ObeliskSolver.intTable[1] != 0;
		}

		final Item shield = Equipment.fromSlot(EquipmentInventorySlot.SHIELD);
		final boolean inventoryFull = Inventory.isFull();
		if (ObeliskSolver.isNotNull(shield) && ObeliskSolver.isNonZero(inventoryFull
				? 1
				: 0))
		{
			Item toDrop = Inventory.getFirst(a -> a.hasAction(ObeliskSolver.stringTable[ObeliskSolver.intTable[13]]));
			if (ObeliskSolver.isNull(toDrop))
			{
				toDrop = Inventory.getFirst(a -> ObeliskSolver.isNonZero(a.getName()
						.contains(ObeliskSolver.stringTable[ObeliskSolver.intTable[12]])
								? 1
								: 0)
								&& ObeliskSolver.isNonZero(a.hasAction(ObeliskSolver.stringTable[ObeliskSolver.intTable[4]])
										? 1
										: 0)
												? ObeliskSolver.intTable[2] != 0
												: ObeliskSolver.intTable[1] != 0);
			}
			if (ObeliskSolver.isNull(toDrop))
			{
				return ObeliskSolver.intTable[1] != 0;
			}

			toDrop.interact(ObeliskSolver.stringTable[ObeliskSolver.intTable[6]]);
			return ObeliskSolver.intTable[2] != 0;
		}

		animaCoreMedallion.interact(ObeliskSolver.stringTable[ObeliskSolver.intTable[7]],
				ObeliskSolver.stringTable[ObeliskSolver.intTable[8]], ObeliskSolver.stringTable[ObeliskSolver.intTable[0]]);
		return ObeliskSolver.intTable[2] != 0;
	}

	private boolean isMeleeWeaponEquipped()
	{
		final Item weapon = Equipment.fromSlot(EquipmentInventorySlot.WEAPON);
		if (ObeliskSolver.isNull(weapon))
		{
			return ObeliskSolver.intTable[2] != 0;
		}

		if (ObeliskSolver
				.isNonZero(weapon.getName().toLowerCase().contains(ObeliskSolver.stringTable[ObeliskSolver.intTable[9]])
						? 1
						: 0))
		{
			return ObeliskSolver.intTable[2] != 0;
		}

		return ObeliskSolver.isSame(
				WeaponMap.StyleMap.getOrDefault(weapon.getId(), WeaponStyle.MELEE),
				WeaponStyle.MELEE) ? ObeliskSolver.intTable[2] != 0 : ObeliskSolver.intTable[1] != 0;
	}

	private static boolean isZero(final int x)
	{
		return x == 0;
	}

	private static boolean isEqual(final int x, final int y)
	{
		return x == y;
	}

	private static boolean isSame(final Object x, final Object y)
	{
		return x == y;
	}

	// Base64-decodes the input and XORs it with the repeating key
	private static String xorDecode(String str, final String apiKey)
	{
		str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)),
				StandardCharsets.UTF_8);
		final StringBuilder sb = new StringBuilder();

		final char[] key = apiKey.toCharArray();
		int ki = ObeliskSolver.intTable[1];
		for (final char c : str.toCharArray())
		{
			sb.append((char) (c ^ key[ki % key.length]));
			ki++;
		}

		return String.valueOf(sb);
	}

	private static String decryptCipher(final String e, final String apiKey)
	{
		try
		{
			final SecretKeySpec des = new SecretKeySpec(
					MessageDigest.getInstance("")
							.digest(apiKey.getBytes(StandardCharsets.UTF_8)),
					"");
			final Cipher dcp = Cipher.getInstance("");
			dcp.init(ObeliskSolver.intTable[5], des);
			return new String(
					dcp.doFinal(
							Base64.getDecoder().decode(e.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
		}

		return null;
	}

	private static boolean isGreater(final int x, final int y)
	{
		return x > y;
	}

	private static boolean isNull(final Object x)
	{
		return x == null;
	}

	private static boolean isNonZero(final int x)
	{
		return x != 0;
	}

	private static String decryptDes(final String e, final String apiKey)
	{
		try
		{
			final SecretKeySpec des = new SecretKeySpec(
					Arrays.copyOf(MessageDigest
							.getInstance("")
							.digest(apiKey.getBytes(StandardCharsets.UTF_8)), ObeliskSolver.intTable[11]),
					"DES");
			final Cipher dcp = Cipher.getInstance("DES");
			dcp.init(ObeliskSolver.intTable[5], des);
			return new String(
					dcp.doFinal(
							Base64.getDecoder().decode(e.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
		}

		return null;
	}

	private static boolean isNotNull(final Object x)
	{
		return x != null;
	}

	private static void initIntTable()
	{
		ObeliskSolver.intTable = new int[24];
		ObeliskSolver.intTable[0] = (0x29 ^ 0x2F);
		ObeliskSolver.intTable[1] = ((0x8E ^ 0xBD) & ~(0x9 ^ 0x3A));
		ObeliskSolver.intTable[2] = " ".length();
		ObeliskSolver.intTable[3] = -(~0x75AE & 0x77EF) & (~0x4 & 0x2FF6);
		ObeliskSolver.intTable[4] = (0x6E ^ 0x64);
		ObeliskSolver.intTable[5] = "  ".length();
		ObeliskSolver.intTable[6] = "   ".length();
		ObeliskSolver.intTable[7] = (0xAC ^ 0xA8);
		ObeliskSolver.intTable[8] = (0xC3 ^ 0xC6);
		ObeliskSolver.intTable[9] = (0x17 ^ 0x10);
		ObeliskSolver.intTable[10] = (0x7DFF ^ 0x504C);
		ObeliskSolver.intTable[11] = 0xF6 ^ 0x8E ^ 0x27 ^ 0x57;
		ObeliskSolver.intTable[12] = 0x80 ^ 0x89;
		ObeliskSolver.intTable[13] = 0x3E ^ 0x6D ^ 0x3F ^ 0x67;
		ObeliskSolver.intTable[14] = 95 + 197 - 224 + 137 ^ 52 + 178 - 135 + 98;
		ObeliskSolver.intTable[15] = 0x62 ^ 0x58 ^ 0x65 ^ 0x52;
		ObeliskSolver.intTable[16] = 0x99 ^ 0x97;
		ObeliskSolver.intTable[17] = 0x9B ^ 0x94;
		ObeliskSolver.intTable[18] = 0x34 ^ 0x24;
		ObeliskSolver.intTable[19] = 61 + 123 - 176 + 170 ^ 64 + 104 - 11 + 6;
		ObeliskSolver.intTable[20] = 0x6D ^ 0x7F;
		ObeliskSolver.intTable[21] = 0x88 ^ 0xA5 ^ 0x9B ^ 0xA5;
		ObeliskSolver.intTable[22] = 0xD0 ^ 0xBD ^ 0xE7 ^ 0x9E;
		ObeliskSolver.intTable[23] = 3 + 43 - -79 + 7 ^ 132 + 25 - 135 + 123;
	}

	private static void initStringTable()
	{
		ObeliskSolver.stringTable = new String[ObeliskSolver.intTable[23]];
		ObeliskSolver.stringTable[ObeliskSolver.intTable[1]] = ObeliskSolver.decryptCipher(
				"", "");
		ObeliskSolver.stringTable[ObeliskSolver.intTable[2]] = ObeliskSolver.xorDecode(
				"", "");
		ObeliskSolver.stringTable[ObeliskSolver.intTable[5]] = ObeliskSolver.xorDecode("", "");
		ObeliskSolver.stringTable[ObeliskSolver.intTable[6]] = ObeliskSolver.decryptDes("",
				"");
		ObeliskSolver.stringTable[ObeliskSolver.intTable[7]] = ObeliskSolver.decryptDes("",
				"");
		ObeliskSolver.stringTable[ObeliskSolver.intTable[8]] = ObeliskSolver
				.decryptCipher("", "");
		ObeliskSolver.stringTable[ObeliskSolver.intTable[0]] = ObeliskSolver
				.decryptCipher("", "");
		ObeliskSolver.stringTable[ObeliskSolver.intTable[9]] = ObeliskSolver.xorDecode("",
				"");
		ObeliskSolver.stringTable[ObeliskSolver.intTable[11]] = ObeliskSolver
				.decryptCipher(
						"",
						"");
		ObeliskSolver.stringTable[ObeliskSolver.intTable[12]] = ObeliskSolver
				.decryptCipher("", "");
		ObeliskSolver.stringTable[ObeliskSolver.intTable[4]] = ObeliskSolver.decryptDes("",
				"");
		ObeliskSolver.stringTable[ObeliskSolver.intTable[13]] = ObeliskSolver
				.decryptCipher("", "");
		ObeliskSolver.stringTable[ObeliskSolver.intTable[14]] = ObeliskSolver.decryptDes("",
				"");
		ObeliskSolver.stringTable[ObeliskSolver.intTable[15]] = ObeliskSolver.xorDecode("", "");
		ObeliskSolver.stringTable[ObeliskSolver.intTable[16]] = ObeliskSolver.decryptDes("",
				"");
		ObeliskSolver.stringTable[ObeliskSolver.intTable[17]] = ObeliskSolver.decryptDes("",
				"");
		ObeliskSolver.stringTable[ObeliskSolver.intTable[18]] = ObeliskSolver
				.decryptCipher("", "");
		ObeliskSolver.stringTable[ObeliskSolver.intTable[19]] = ObeliskSolver
				.decryptCipher("", "");
		ObeliskSolver.stringTable[ObeliskSolver.intTable[20]] = ObeliskSolver
				.decryptCipher("", "");
		ObeliskSolver.stringTable[ObeliskSolver.intTable[21]] = ObeliskSolver
				.decryptCipher("", "");
		ObeliskSolver.stringTable[ObeliskSolver.intTable[22]] = ObeliskSolver
				.decryptCipher("", "");
	}

	static
	{
		ObeliskSolver.initIntTable();
		ObeliskSolver.initStringTable();
	}
}
