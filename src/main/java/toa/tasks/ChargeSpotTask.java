package toa.tasks;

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
import net.runelite.api.Point;
import net.runelite.api.events.ActorDeath;
import net.runelite.api.events.GameObjectSpawned;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;

@TaskDesc(
	name = "Moving to right spot with charging",
	priority = 100,
	register = true
)
public class ChargeSpotTask extends ObeliskInteractTask
{
	private static final int objectId = 0xF7BF & ~0x4509;
	private static final Point startPoint = new Point(34, 34);
	private static final Point endPoint = new Point(34, 35);

	private boolean charging = 0 != 0;

	@Override
	public boolean isBossTargeted()
	{
		return NPCs.getNearest(npc -> npc.getName().contains(strings[0]) && npc.hasAction(strings[1])) == null;
	}

	@Override
	public void reset()
	{
		this.charging = 0 != 0;
	}

	@Override
	public boolean canRun()
	{
		return 0 != 0;
	}

	@Override
	public boolean execute()
	{
		var startTile = toWorldPoint(startPoint);

		// While charging, nothing is done until the player stands on the start tile
		if(charging && !Players.getLocal().getWorldLocation().equals(startTile)) {
			return 0 != 0;
		}

		if(charging) {
			var chargeTile = toWorldPoint(endPoint);

			if(Players.getLocal().getWorldLocation().equals(chargeTile)) {
				return 0 != 0;
			}

			Movement.setDestination(chargeTile);
		} else {
			if(Players.getLocal().getWorldLocation().equals(startTile)) {
				return 0 != 0;
			}

			Movement.setDestination(startTile);
		}

		return 1 != 0;
	}

	@Inject
	protected ChargeSpotTask(final Client client,
							  final PluginContext ctx,
							  final TOAConfig config)
	{
		super(client, ctx, config);
	}

	@Override
	protected boolean isNpcInteractable()
	{
		return 1 != 0;
	}

	@Subscribe
	public void onGameObjectSpawned(GameObjectSpawned e)
	{
		int id = e.getGameObject().getId();
		if (id == objectId)
		{
			this.charging = 1 != 0;
		}
	}

	@Subscribe
	public void onActorDeath(ActorDeath e)
	{
		if(e.getActor().equals(Players.getLocal())) {
			this.charging = 0 != 0;
		}
	}

	private static final String[] strings = new String[] {
		desDecode("", ""),
		cipherDecode("", ""),
	};

	private static String desDecode(String encoded, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder()
					.decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String cipherDecode(String encoded, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder()
					.decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
