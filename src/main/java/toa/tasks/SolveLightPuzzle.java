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

@TaskDesc(
	name = "Solving Light Puzzle",
    register = true
)
public class SolveLightPuzzle extends TreeObjectTask
{
	private static String[] stringTable;
	private static int[] intConstants;
	static
	{
		initIntConstants();
		initStrings();
	}
	private static final int delayTicks;
	private static final int mirrorObjectId;
	private static final int itemId;


	private int resumeTick = intConstants[0];
    private boolean mining;

	private static final Set<Integer> graphicsIds;

	// Base64-decodes the input and XORs it with the repeating key
	private static String decodeXor(String seed, String data) {
		seed = new String(Base64.getDecoder().decode(seed.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		final StringBuilder builder = new StringBuilder();
		final char[] keyUtf8 = data.toCharArray();
		int i         = intConstants[2];

		final char[] seedUtf8 = seed.toCharArray();
		for (final char c : seedUtf8)
		{
			builder.append((char) (c ^ keyUtf8[i++ % keyUtf8.length]));
		}
		return String.valueOf(builder);
	}

	private static String decryptDes(String seed, String data)
	{
		try
		{
			final SecretKeySpec localT = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(data.getBytes(StandardCharsets.UTF_8)), intConstants[10]), "DES");
			final Cipher c = Cipher.getInstance("DES");
			c.init(intConstants[5], localT);
			return new String(c.doFinal(Base64.getDecoder().decode(seed.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private static String decryptAes(String seed, String data) {
		try
		{
			final SecretKeySpec localT = new SecretKeySpec(MessageDigest.getInstance("")
				.digest(data.getBytes(StandardCharsets.UTF_8)), "");
			final Cipher c = Cipher.getInstance("");
			c.init(intConstants[5], localT);
			return new String(c.doFinal(Base64.getDecoder().decode(seed.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private static void initStrings() {
		stringTable = new String[intConstants[27]];
		stringTable[intConstants[2]] = decryptAes("", "");
		stringTable[intConstants[1]] = decryptAes("", "");
		stringTable[intConstants[5]] = decryptAes("", "");
		stringTable[intConstants[6]] = decodeXor("", "");
		stringTable[intConstants[4]] = decryptDes("", "");
		stringTable[intConstants[7]] = decryptDes("", "");
		stringTable[intConstants[8]] = decryptDes("", "");
		stringTable[intConstants[9]] = decryptAes("", "");
		stringTable[intConstants[10]] = decodeXor("", "");
		stringTable[intConstants[11]] = decryptAes("", "");
		stringTable[intConstants[13]] = decryptAes("", "");
		stringTable[intConstants[14]] = decryptAes("", "");
		stringTable[intConstants[17]] = decodeXor("", "");
		stringTable[intConstants[18]] = decryptDes("", "");
		stringTable[intConstants[19]] = decodeXor("", "");
		stringTable[intConstants[21]] = decodeXor("", "");
		stringTable[intConstants[22]] = decodeXor("", "");
		stringTable[intConstants[23]] = decodeXor("", "");
	}

	@Inject
    protected SolveLightPuzzle(Client client, PluginContext pluginContext, TOAConfig config)
    {
        super(client, pluginContext, config);
    }

    static
    {
		delayTicks = intConstants[11];
		mirrorObjectId = intConstants[16];
		itemId = intConstants[15];
		graphicsIds = Set.of(
			intConstants[24],
			intConstants[25],
			intConstants[26]
		);
    }

    @Subscribe
    public void onGraphicsObjectCreated(GraphicsObjectCreated event)
    {
        if (graphicsIds.contains(event.getGraphicsObject().getId()))
        {
            resumeTick = client.getTickCount() + delayTicks;
        }
    }

    @Subscribe
    public void onNpcChanged(NpcChanged event)
    {
        if (event.getOld().getId() == intConstants[3] && event.getNpc().getId() == intConstants[12])
        {
            resumeTick = client.getTickCount() + delayTicks + intConstants[1];
        }
        else if (event.getOld().getId() == intConstants[12] && event.getNpc().getId() == intConstants[3])
        {
            resumeTick = intConstants[0];
        }
    }


    @Subscribe
    public void onStatChanged(StatChanged event)
    {
        if (event.getSkill() == Skill.MINING)
        {
            mining = intConstants[1] != 0;
        }
    }

    @Override
	public boolean execute()
	{
		final NPC golem = NPCs.getNearest(intConstants[3]);

		if (golem != null && TileObjects.getAll(stringTable[intConstants[2]]).isEmpty())
        {
			if (Players.getLocal().isAnimating() == false)
				interactWith(golem, stringTable[intConstants[1]], intConstants[4]);

            return intConstants[1] != 0;
        }

		mining = false;

		final PuzzleGrid puzzle = PuzzleGrid.current();
		if (puzzle == null)
			return intConstants[2] != 0;

		Log.info(stringTable[intConstants[5]], puzzle);
		Log.info(stringTable[intConstants[6]], resumeTick, client.getTickCount());

		if (Inventory.isFull())
		{
			final Item food = Inventory.getFirst(i -> i.hasAction(action -> stringTable[intConstants[23]].equals(action)));
			Log.info(stringTable[intConstants[4]], food);
			if (food != null)
			{
				food.interact(stringTable[intConstants[7]]);
				return intConstants[1] != 0;
			}

			final Item runes = Inventory.getFirst(i -> i.hasAction(action -> stringTable[intConstants[22]].equals(action)));
			Log.info(stringTable[intConstants[8]], runes);
			if (runes != null)
			{
				runes.interact(stringTable[intConstants[9]]);
				return intConstants[1] != 0;
			}
		}


		for (final Point grey : puzzle.getGreyPoints())
		{
			final WorldPoint world = puzzle.toWorldPoint(grey);

			TileObject raySpot = TileObjects.getNearest(o -> {

				return o.hasAction(stringTable[intConstants[21]]) && o.getWorldLocation().equals(world);
			});

			if (raySpot != null)
			{
				raySpot.interact(stringTable[intConstants[10]]);
				sleep(intConstants[4]);
				return intConstants[1] != 0;
			}
		}

		// Picks the last mirror (by distance from the middle row) whose orientation is still wrong
		WorldPoint wrongMirrorTile = null;
		int wrongMirrorCount = intConstants[2];
		final List<Point> sortedMirrors = new ArrayList<>(puzzle.getMirrorOrientations().keySet());
		sortedMirrors.sort(Comparator.comparingInt(p -> Math.abs(p.y - intConstants[20])));
		for (final Point mirrorPoint : sortedMirrors)
		{
			final WorldPoint mirrorWorldPoint = puzzle.toWorldPoint(mirrorPoint);
			TileObject mirror = TileObjects.getNearest(o -> o.getName().equals(stringTable[intConstants[19]]) && o.getWorldLocation().equals(mirrorWorldPoint));
			if (mirror != null)
			{
				if (((GameObject) mirror).getOrientation() == puzzle.getMirrorOrientations().get(mirrorPoint))
				{
					continue;
				}
			}


			wrongMirrorTile = mirrorWorldPoint;
			wrongMirrorCount++;
		}

		if (wrongMirrorTile == null)
		{
			Log.info(stringTable[intConstants[11]]);

			final NPC golemNpc = NPCs.getNearest(intConstants[12]);

			if (client.getTickCount() == resumeTick - intConstants[1] && golemNpc != null)
			{
				golemNpc.interact(stringTable[intConstants[13]]);
				return intConstants[1] != 0;
			}

			if (golemNpc != null && Players.getLocal().isMoving() == false)
			{
			    Point spot = puzzle.getStandPoint();
			    if (spot == null)
					    return intConstants[2] != 0;
                Movement.setDestination(puzzle.toWorldPoint(spot));
            }

			return intConstants[2] != 0;
		}

		final WorldPoint wrongMirror = wrongMirrorTile;
		GameObject mirror = (GameObject) TileObjects.getNearest(o -> o.getId() == intConstants[16] && o.getWorldLocation().equals(wrongMirror));
		if (mirror != null)
		{
			if ((wrongMirrorCount <= intConstants[1]) && Math.abs(client.getTickCount() - resumeTick) <= intConstants[8])
			    return intConstants[1] != 0;

			mirror.interact(stringTable[intConstants[14]]);
			return intConstants[1] != 0;
		}

		if (Inventory.getCount(intConstants[15]) < wrongMirrorCount)
		{
			final TileObject target = TileObjects.getAll(mirrorObjectId).stream()
				.filter(o -> puzzle.contains(o.getWorldLocation()) == false)
				.min(Comparator.comparingInt(o -> o.getWorldLocation().distanceTo(client.getLocalPlayer())))
				.orElse(null);

			if (target == null)
				return intConstants[2] != 0;

			target.interact(stringTable[intConstants[17]]);
			return intConstants[1] != 0;
		}

		if (Players.getLocal().getWorldLocation().equals(wrongMirrorTile) == false)
		{
			Movement.setDestination(wrongMirrorTile);

		}
		else
		{
			Inventory.getFirst(itemId).interact(stringTable[intConstants[18]]);

		}
		return intConstants[1] != 0;
	}

	private static void initIntConstants() {
		intConstants = new int[28];

		intConstants[0] = -" ".length();

		intConstants[1] = " ".length();

		intConstants[2] = (0x34 ^ 0x7B) & ~(0xCC ^ 0x83);

		intConstants[3] = -(~0x1EAA & 0x5EAF) & (~0x1240 & 0x7FFF);

		intConstants[4] = 0xB3 ^ 0xB7;

		intConstants[5] = "  ".length();

		intConstants[6] = "   ".length();

		intConstants[7] = 0x52 ^ 0x55 ^ "  ".length();

		intConstants[8] = 0xA9 ^ 0xAF;

		intConstants[9] = 84 + 140 - 52 + 17 ^ 136 + 171 - 289 + 168;

		intConstants[10] = 0x45 ^ 0x4D;

		intConstants[11] = 0x6A ^ 0x56 ^ (1 ^ 0x34);

		intConstants[12] = ~0x4245 & 0x6FFF;

		intConstants[13] = 0x42 ^ 0x5A ^ (0xB5 ^ 0xA7);

		intConstants[14] = 0x9F ^ 0x94;

		intConstants[15] = ~0x1059 & 0x7AF9;

		intConstants[16] = -(~0x600E & 0x6E5F) & (~0 & 0xBFDF);

		intConstants[17] = 0x27 ^ 0x2B;

		intConstants[18] = 2 ^ 0xF;

		intConstants[19] = 7 ^ 0xA ^ "   ".length();

		intConstants[20] = 147 + 194 - 191 + 81 ^ 127 + 173 - 209 + 108;

		intConstants[21] = 4 ^ 0xB;

		intConstants[22] = 0x55 ^ 0x45;

		intConstants[23] = 67 + 76 - 93 + 133 ^ 39 + 50 - 59 + 136;

		intConstants[24] = ~0x3105 & 0x3947;

		intConstants[25] = ~0x61EB & 0x69FB;

		intConstants[26] = ~0x4185 & 0x49CD;

		intConstants[27] = 0x14 ^ 0x11 ^ (0x3A ^ 0x2D);
	}
}
