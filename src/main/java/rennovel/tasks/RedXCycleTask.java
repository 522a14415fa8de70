package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.GraphicsObject;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.Point;
import net.runelite.api.coords.WorldArea;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.ActorDeath;
import net.runelite.api.events.ChatMessage;
import net.runelite.api.events.GraphicsObjectCreated;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc(name = "Red X Cycle", priority = 50, register = true)
public class RedXCycleTask extends BabaBossBase
{

	private int interactTick;
	private int cooldownUntil;
	private int lastHitTick;

	private static final String[] STRINGS;

	static
	{
		// Obfuscated string constants, decoded once at class load
		STRINGS = new String[3];
		STRINGS[0] = decryptBlowfish("", "RVOFG");
		STRINGS[1] = decryptDes("", "");
		STRINGS[2] = decryptDes("", "");
	}

	@Inject
	protected RedXCycleTask(Client client, TaskContext taskContext, TOAConfig config)
	{
		super(client, taskContext, config);
	}

	private static String decryptDes(String encrypted, String key)
	{
		try
		{
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder()
					.decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private static String decryptBlowfish(String encrypted, String key)
	{
		try
		{
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder()
					.decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean isReadyToAttack()
	{
		if (equipmentSetups.redX() == false)
		{
			return false;
		}

		NPC baba = getBaba();

		if (baba == null)
		{
			return false;
		}

		Set<WorldPoint> attackTiles = collectGraphicsTiles();
		Player player = Players.getLocal();

		int animationRequiresMovement = 0;

		if (client.getTickCount() == cooldownUntil)
		{
			animationRequiresMovement = 1;
		}

		if (animationRequiresMovement != 0)
		{
			WorldPoint babaWorldPoint = baba.getWorldArea().getCenter();
			WorldArea babaWorldArea = babaWorldPoint.createWorldArea(1);

			// Nearest walkable diagonal tile next to the boss centre that is not marked
			WorldPoint closestTile = babaWorldArea
					.toWorldPointList()
					.stream()
					.filter(tile ->
					{
						if (Math.abs(tile.getWorldX() - babaWorldPoint.getWorldX()) == 1 && Math.abs(tile.getWorldY() - babaWorldPoint.getWorldY()) == 1)
						{
							return true;
						}
						return false;
					})
					.filter(Reachable::isWalkable)
					.filter(tile ->
					{
						if (attackTiles.contains(tile) == false)
						{
							return true;
						}
						return false;
					})
					.min(Comparator.comparingInt(tile -> tile.distanceTo(player)))
					.orElse(null);

			if (Movement.isRunEnabled() == false)
			{
				Movement.toggleRun();
			}

			Movement.setDestination(closestTile);
			return true;
		}
		else
		{
			if (baba.getAnimation() == 9743 && cooldownUntil < client.getTickCount())
			{
				if (baba.getWorldArea().contains(player) == false)
				{
					lastHitTick = client.getTickCount();

					int cooldown = 4;

					if (getPhase() == 3)
					{
						cooldown = 2;
					}

					this.cooldownUntil = client.getTickCount() + cooldown;
				}
			}

			if (client.getTickCount() - this.interactTick == 0)
			{
				if (getPhase() != 3)
				{
					if (Movement.isRunEnabled() == false)
					{
						Movement.toggleRun();
					}

					WorldPoint topLeft = toWorldPoint(new Point(22, 36));
					WorldPoint bottomLeft = toWorldPoint(new Point(22, 28));

					WorldPoint playerWp = player.getWorldLocation();

					float topDist = topLeft.distanceTo2DHypotenuse(playerWp);
					float bottomDist = bottomLeft.distanceTo2DHypotenuse(playerWp);

					WorldPoint bestTile = topLeft;
					if (topDist > bottomDist)
					{
						bestTile = bottomLeft;
					}

					int bestTileOnAttackTile = 0;
					if (attackTiles.contains(bestTile))
					{
						bestTileOnAttackTile = 1;
					}

					if (bestTileOnAttackTile != 0)
					{
						return true;
					}

					Movement.setDestination(bestTile);
					return true;
				}
			}

			if (player.getInteracting() == baba)
			{
				return true;
			}

			updateState();

			int playerInsideBaba = 0;

			if (baba.getWorldArea().contains(player))
			{
				playerInsideBaba = 1;
			}

			if (playerInsideBaba != 0 && Movement.isRunEnabled())
			{
				int RED_X_ID = 11780;

				if (baba.getId() != RED_X_ID)
				{
					Movement.toggleRun();

					this.interactTick = client.getTickCount() + 3;
					baba.interact(STRINGS[1]);
				}
			}

			if (client.getTickCount() - this.interactTick > 6)
			{
				baba.interact(STRINGS[2]);
			}

			return true;
		}
	}

	private Set<WorldPoint> collectGraphicsTiles()
	{
		Set<WorldPoint> set = new HashSet<>();
		int flameId = 2250;

		for (Iterator<GraphicsObject> graphicsIterator = client.getGraphicsObjects().iterator(); graphicsIterator.hasNext(); )
		{
			GraphicsObject o = graphicsIterator.next();

			if (o.getId() != flameId)
			{
				continue;
			}
			else
			{
				set.add(WorldPoint.fromLocal(client, o.getLocation()));
			}
		}

		return set;
	}

	@Subscribe
	public void onGraphicsObjectCreated(GraphicsObjectCreated event)
	{
		if (this.cooldownUntil > client.getTickCount())
		{
			return;
		}

		if (event.getGraphicsObject().getId() == 1103)
		{
			this.cooldownUntil = client.getTickCount() + 1;
		}
		if (event.getGraphicsObject().getId() == 1448)
		{
			if (WorldPoint.fromLocal(client, event.getGraphicsObject().getLocation()).equals(Players.getLocal().getWorldLocation()))
			{
				this.cooldownUntil = client.getTickCount() + 1;
			}
		}
	}

	@Subscribe
	public void onActorDeath(ActorDeath event)
	{
		if (event.getActor() == Players.getLocal())
		{
			resetTimers();
		}
	}

	@Override
	@Subscribe
	public void onChatMessage(ChatMessage event)
	{
		if (event.getMessage().contains(STRINGS[0]))
		{
			resetTimers();
		}
	}

	@Override
	public void resetTimers()
	{
		this.cooldownUntil = -1;
		this.interactTick = -1;
	}

	@Override
	public boolean interactWithTileObject()
	{
		resetTimers();
		return super.interactWithTileObject();
	}
}
