package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Point;
import net.runelite.api.Skill;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.NpcDespawned;
import net.runelite.api.events.NpcSpawned;
import net.runelite.api.events.StatChanged;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;

@TaskDesc(name = "Attacking skulls", priority = 100, blocking = true, register = true)
public class AttackSkullsTask extends WardenBaseTask {
	private static final int PHASE_ID_1 = 11763;
	private static final int PHASE_ID_2 = 11764;
	private static final int SKULL_ID = 11772;
	private static final Point skullSpot;
	private static String[] strings;
	private static final Point safeSpot;
	private static final Point returnSpot;
	private NPC lastTarget;
	private boolean relocating;
	private int skullSpawnTick;
	private final Set<NPC> attackedSkulls;


	@Override
	public ConfigStorageBox<EquipmentSetup> getGearConfig() {
		return EquipmentSetups.skullsGear();
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getSpecConfig() {
		return null;
	}

	@Inject
	protected AttackSkullsTask(Client client, TaskContext ctx, TOAConfig config) {
		super(client, ctx, config);
		this.attackedSkulls = new HashSet();
	}

	private static void initStrings() {
		strings = new String[2];
		strings[0] = decrypt("kqYFGUXz8Wk=", "lnIVk");
		strings[1] = decrypt("FFrXVwPp0aJpbaaCT0s6s+IC961Iz/I4", "ouYmk");
	}

	@Override
	public boolean execute() {
		if (this.getPhaseId() == PHASE_ID_1 || this.getPhaseId() == PHASE_ID_2) {
			this.handlePhase();
		}

		if (!this.isPhaseActive()) {
			this.relocating = false;
		}

		if (this.relocating) {
			if (!Players.getLocal().isMoving()) {
				this.relocating = false;
			}

			return this.relocating;
		} else {
			NPC nearest = NPCs.getNearest(this.toWorldPoint(skullSpot), (npc) -> {
				return npc.getId() == SKULL_ID && !this.attackedSkulls.contains(npc) && !npc.isDead();
			});
			if (this.isPhaseActive()) {
				if (nearest == null) {
					if (!this.relocating) {
						WorldPoint point = this.toWorldPoint(new Point(32, 37));
						if (point.distanceTo(Players.getLocal()) > 0) {
							if (this.getGraphicsTiles().contains(point)) {
								return true;
							}

							Movement.setDestination(point);
						}
					}

					return true;
				} else {
					WorldPoint point = this.toWorldPoint(safeSpot);
					if (!Players.getLocal().getWorldLocation().equals(point)) {
						if (this.getGraphicsTiles().contains(point)) {
							return true;
						}

						Movement.setDestination(point);
					}

					return true;
				}
			} else {
				if (nearest == null) {
					nearest = NPCs.getNearest((npc) -> {
						return npc.getId() == SKULL_ID && !npc.isDead();
					});
					if (nearest == null) {
						if (NPCs.getNearest(new int[]{SKULL_ID}) == null) {
							WorldPoint point = this.toWorldPoint(new Point(32, 41));
							if (point.distanceTo(Players.getLocal()) > 0 && this.isPhaseActive()) {
								Movement.setDestination(point);
								return true;
							}

							return false;
						}

						WorldPoint point = this.toWorldPoint(new Point(32, 37));
						if (point.distanceTo(Players.getLocal()) > 0) {
							Movement.setDestination(point);
							return true;
						}

						return false;
					}

					// Every living skull has been hit already, start over
					this.attackedSkulls.clear();
				}

				nearest.interact(strings[0]);
				this.lastTarget = nearest;
				return true;
			}
		}
	}

	private static String decrypt(String data, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	@Override
	public void reset() {
		super.reset();
		this.attackedSkulls.clear();
	}

	@Subscribe
	public void onStatChanged(StatChanged event) {
		if (this.lastTarget == null) {
			return;
		}

		// Experience in a skill other than hitpoints means the last target was hit
		if (event.getSkill() == Skill.HITPOINTS) {
			return;
		}

		this.attackedSkulls.add(this.lastTarget);
	}

	@Subscribe
	public void onNpcDespawned(NpcDespawned e) {
		if (e.getNpc().getId() == SKULL_ID) {
			Log.info(strings[1]);
			Movement.setDestination(this.toWorldPoint(returnSpot));
			this.relocating = true;
		}
	}

	@Subscribe
	public void onNpcSpawned(NpcSpawned e) {
		if (e.getNpc().getId() == SKULL_ID) {
			this.skullSpawnTick = ClientAccess.getTickCount();
		}
	}

	static {
		initStrings();
		skullSpot = new Point(23, 48);
		safeSpot = new Point(38, 42);
		returnSpot = new Point(34, 42);
	}
}
