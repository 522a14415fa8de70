package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.GraphicsObject;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.Point;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.ActorDeath;
import net.runelite.api.events.ChatMessage;
import net.runelite.api.events.GraphicsObjectCreated;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Red X Cycle", priority = 50, register = true)
public class RedXCycle extends BabaTask
{
	private int graphicsTick;
	private int interactTick;
	private int animationTick;

	@Override
	@Subscribe
	public void onChatMessage(ChatMessage e)
	{
		if (e.getMessage().contains(strings[0]))
		{
			reset();
		}
	}

	@Inject
	protected RedXCycle(Client client, TaskContext ctx, TOAConfig config)
	{
		super(client, ctx, config);
	}

	@Subscribe
	public void onActorDeath(ActorDeath e)
	{
		if (e.getActor() == Players.getLocal())
		{
			reset();
		}
	}

	@Override
	public void reset()
	{
		graphicsTick = -1;
		interactTick = -1;
	}

	@Override
	public boolean tryInteractTileObject()
	{
		reset();
		return super.tryInteractTileObject();
	}

	@Subscribe
	public void onGraphicsObjectCreated(GraphicsObjectCreated e)
	{
		if (graphicsTick > ClientTicks.getTickCount())
		{
			return;
		}

		if (e.getGraphicsObject().getId() == 1103)
		{
			graphicsTick = ClientTicks.getTickCount() + 1;
		}

		if (e.getGraphicsObject().getId() == 1448 && WorldPoint.fromLocal(ClientTicks, e.getGraphicsObject().getLocation()).equals(Players.getLocal().getWorldLocation()))
		{
			graphicsTick = ClientTicks.getTickCount() + 1;
		}
	}

	// World tiles currently covered by graphics objects with id 2250
	private Set<WorldPoint> getGraphicsTiles()
	{
		Set<WorldPoint> tiles = new HashSet<>();
		for (GraphicsObject graphicsObject : ClientTicks.getGraphicsObjects())
		{
			if (graphicsObject.getId() != 2250)
			{
				continue;
			}

			tiles.add(WorldPoint.fromLocal(ClientTicks, graphicsObject.getLocation()));
		}

		return tiles;
	}

	@Override
	public boolean isFightActive()
	{
		if (!GearConfig.redX())
		{
			return false;
		}

		NPC bossNpc = findNearestBaba();
		if (bossNpc == null)
		{
			return false;
		}

		Set<WorldPoint> icePool = getGraphicsTiles();
		Player local = Players.getLocal();

		final boolean iceThisTick = ClientTicks.getTickCount() == graphicsTick;
		if (iceThisTick)
		{
			// Step to the closest walkable diagonal tile next to the boss centre that has no graphic on it
			WorldPoint bossNW = bossNpc.getWorldArea().getCenter();
			WorldPoint safeTile = bossNW.createWorldArea(1).toWorldPointList()
					.stream()
					.filter(wp -> Math.abs(wp.getWorldX() - bossNW.getWorldX()) == 1 && Math.abs(wp.getWorldY() - bossNW.getWorldY()) == 1)
					.filter(Reachable::isWalkable)
					.filter(wp -> !icePool.contains(wp))
					.min(Comparator.comparingInt(wp -> wp.distanceTo(local)))
					.orElse(null);

			if (!Movement.isRunEnabled())
			{
				Movement.toggleRun();
			}

			Movement.setDestination(safeTile);

			return true;
		}

		// Schedule the next dodge tick when the boss animates while we are outside its area
		if (bossNpc.getAnimation() == 9743
			&& graphicsTick < ClientTicks.getTickCount()
			&& !bossNpc.getWorldArea().contains(local))
		{
			animationTick = ClientTicks.getTickCount();
			graphicsTick = ClientTicks.getTickCount() + (getHealthPhase() == 3 ? 2 : 4);
		}

		// On the interaction tick, move to the closer of the two fixed points
		if (ClientTicks.getTickCount() - interactTick == 0 && getHealthPhase() != 3)
		{
			if (!Movement.isRunEnabled())
			{
				Movement.toggleRun();
			}

			WorldPoint midE = toWorldPoint(new Point(22, 36));
			WorldPoint midW = toWorldPoint(new Point(22, 28));

			WorldPoint localLocation = local.getWorldLocation();
			WorldPoint movePosition = (midE.distanceTo2DHypotenuse(localLocation) > midW.distanceTo2DHypotenuse(localLocation)) ? midW : midE;

			// Wait while the chosen tile has a graphic on it
			if (icePool.contains(movePosition))
			{
				return true;
			}

			Movement.setDestination(movePosition);
			return true;
		}

		if (local.getInteracting() == bossNpc)
		{
			return true;
		}

		prepareAttack();

		// Attack from inside the boss area with run turned off
		if (bossNpc.getWorldArea().contains(local) && Movement.isRunEnabled() && bossNpc.getId() != 11780)
		{
			Movement.toggleRun();
			interactTick = ClientTicks.getTickCount() + 3;
			bossNpc.interact(strings[1]);
		}

		// Retry the interaction once enough ticks have passed
		if (ClientTicks.getTickCount() - interactTick > 6)
		{
			bossNpc.interact(strings[2]);
		}

		return true;
	}

	// Text matched in chat (0) and interaction actions (1, 2)
	private static String[] strings;
	static
	{
		strings = new String[3];
		strings[0] = decryptDes("", "");
		strings[1] = decryptWithDigestKey("", "");
		strings[2] = decryptDes("", "");
	}
	private static String decryptDes(String text, String key)
	{
		try
		{
			final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			final Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception ignore)
		{
			ignore.printStackTrace();
		}

		return null;
	}
	private static String decryptWithDigestKey(String text, String key)
	{
		try
		{
			final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			final Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception ignore)
		{
			ignore.printStackTrace();
		}

		return null;
	}
}
