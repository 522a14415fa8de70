package toa.tasks;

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
public class ObeliskPuzzleTask extends RangedWardenPhase {
	private final List<WorldPoint> pathPoints = new ArrayList<>(6);
	private final Set<WorldPoint> graphicsTiles;
	private int npcIndex;
	private int pathIndex;

	@Override
	public int getPuzzleX() {
		var ob = NPCs.getNearest(text(2));
		if (ob != null) {
			return ob.getWorldLocation().getX();
		}

		return 0;
	}

	@Inject
	protected ObeliskPuzzleTask(Client client, PluginContext pluginContext, TOAConfig config, OverlayData overlayData) {
		super(client, pluginContext, config, overlayData);
		graphicsTiles = new HashSet<>();
		npcIndex = 0;
		pathIndex = 0;
	}

	@Subscribe
	public void onNpcChanged(NpcChanged e) {
		if (e.getNpc().getId() == pathNpcId) {
			final var npc = e.getNpc();

			final boolean contains = pathPoints.contains(npc.getWorldLocation());
			if (!contains) {
				// Puzzle path
				pathPoints.add(npc.getWorldLocation());
			}

			pathIndex += 1;
		} else if (e.getNpc().getId() == obeliskNpcId) {
			// Reset
			pathIndex = 0;
		}
	}

	@Subscribe
	public void onGraphicsObjectCreated(GraphicsObjectCreated e) {
		var obj = e.getGraphicsObject();
		WorldPoint p = WorldPoint.fromLocal(client, obj.getLocation());
		graphicsTiles.add(p);
	}

	@Override
	@Subscribe
	public void onChatMessage(ChatMessage chat) {
		if (chat.getMessage().startsWith(text(8))) {
			pathIndex = 0;
			pathPoints.clear();
		}
	}

	@Override
	public boolean isBossTargeted() {
		return NPCs.getAll(obeliskNpcId).stream().anyMatch(Reachable::isInteractable);
	}

	@Override
	public boolean isNpcNearby() {
		return NPCs.getNearest(obeliskNpcId) == null;
	}

	private boolean interactWithItem() {

		if (!isMeleeWeaponEquipped()) {
			return false;
		}

		Item item = Inventory.getFirst((i) -> {
			if (!i.hasAction(text(12), text(13), text(14))) {
				return false;
			}

			var name = i.getName().toLowerCase();
			return name.contains(text(15)) ||
				   name.contains(text(16)) ||
				   name.contains(text(17)) ||
				   name.contains(text(18)) ||
				   name.contains(text(19)) ||
				   name.contains(text(20));
		});

		if (item == null) {
			return false;
		}

		// Shield equipped and inventory full
		if (Equipment.fromSlot(EquipmentInventorySlot.SHIELD) != null && Inventory.isFull()) {
			Item i = Inventory.getFirst(it -> it.hasAction(text(11)));
			if (i == null) {
				i = Inventory.getFirst(p -> p.getName().contains(text(9)) && p.hasAction(text(10)));
			}

			if (i == null) {
				return false;
			}

			i.interact(text(3));
			return true;
		}

		item.interact(text(4), text(5), text(6));
		return true;
	}

	private boolean isMeleeWeaponEquipped() {
		final Item weapon = Equipment.fromSlot(EquipmentInventorySlot.WEAPON);
		if (weapon == null) {
			return true;
		}

		if (weapon.getName().toLowerCase().contains(text(7))) {
			return true;
		}


		return WeaponMap.StyleMap.getOrDefault(weapon.getId(), WeaponStyle.MELEE) == WeaponStyle.MELEE;
	}

	@Override
	public boolean tryNextStep() {
		if (interactWithItem()) {
			return true;
		}

		// Step off a tile marked by a graphics object
		WorldPoint pos = Players.getLocal().getWorldLocation();
		if (graphicsTiles.contains(pos)) {
			Optional<WorldPoint> nextSafeTile = pos.createWorldArea(10).toWorldPointList()
					.stream()
					.filter(w -> !graphicsTiles.contains(w))
					.filter(Reachable::isWalkable)
					.min(Comparator.comparingInt(o -> o.distanceTo(pos)));

			if (nextSafeTile.isPresent()) {
				Movement.setDestination(nextSafeTile.get());
				sleep(1);
				graphicsTiles.clear();
				return true;
			}
		}

		// checking for path
		if (pathPoints.size() > pathIndex) {
			WorldPoint p = pathPoints.get(pathIndex);
			NPC ob = NPCs.getNearest(i -> i.getId() == obeliskNpcId && i.getWorldLocation().equals(p));
			if (ob != null) {
				ob.interact(text(0));
				sleep(1);
				return true;
			}
		}

		// Cycle through the obelisks in turn
		List<NPC> obelisks = NPCs.getAll(i -> i.getId() == obeliskNpcId);
		NPC obelisk = obelisks.isEmpty() ? null : obelisks.get(npcIndex++ % obelisks.size());
		if (obelisk != null) {
			obelisk.interact(text(1));
			sleep(1);
			return true;
		}

		return false;
	}


	@Override
	public void reset() {
		pathIndex = 0;
		pathPoints.clear();
		graphicsTiles.clear();
		npcIndex = 0;
	}

	public int getPathIndex() {
		return pathIndex;
	}

	public List<WorldPoint> getPathPoints() {
		return pathPoints;
	}

	private static String[] STRINGS;
	private static final int pathNpcId;
	private static final int obeliskNpcId;

	private static void initStrings() {
		STRINGS = new String[21];
		STRINGS[0] = decrypt("", "");
		STRINGS[1] = xorDecode("", "");
		STRINGS[2] = desDecrypt("", "");
		STRINGS[3] = desDecrypt("", "");
		STRINGS[4] = desDecrypt("", "");
		STRINGS[5] = xorDecode("", "");
		STRINGS[6] = desDecrypt("", "");
		STRINGS[7] = decrypt("", "");
		STRINGS[8] = desDecrypt(
				"",
				""
		);
		STRINGS[9] = decrypt("", "");
		STRINGS[10] = decrypt("", "");
		STRINGS[11] = desDecrypt("", "");
		STRINGS[12] = xorDecode("", "");
		STRINGS[13] = xorDecode("", "");
		STRINGS[14] = desDecrypt("", "");
		STRINGS[15] = desDecrypt("", "");
		STRINGS[16] = desDecrypt("", "");
		STRINGS[17] = xorDecode("", "");
		STRINGS[18] = decrypt("", "");
		STRINGS[19] = xorDecode("", "");
		STRINGS[20] = xorDecode("", "");
	}

	private static String xorDecode(String encoded, final String key) {
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		final StringBuilder sb = new StringBuilder();
		final char[] keyChars = key.toCharArray();
		int index = 0;
		final char[] chars = encoded.toCharArray();
		for (int length = chars.length, i = 0; i < length; ++i) {
			sb.append((char) (chars[i] ^ keyChars[index % keyChars.length]));
			++index;
		}
		return String.valueOf(sb);
	}

	private static String desDecrypt(String encoded, final String key) {
		try {
			final SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			final Cipher instance = Cipher.getInstance("DES");
			instance.init(Cipher.DECRYPT_MODE, spec);
			return new String(instance.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private static String decrypt(String encoded, final String key) {
		try {
			final SecretKeySpec spec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			final Cipher instance = Cipher.getInstance("");
			instance.init(Cipher.DECRYPT_MODE, spec);
			return new String(instance.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private static String text(final int index) {
		return STRINGS[index];
	}

	static {
		initStrings();
		pathNpcId = 11699;
		obeliskNpcId = 11698;
	}
}
