package rennovel.tasks;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.List;
import java.util.function.Predicate;

import javax.inject.Inject;

import net.runelite.api.NPC;
import net.runelite.api.Prayer;
import net.runelite.api.events.GraphicsObjectCreated;
import net.runelite.api.events.ProjectileSpawned;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.client.Static;

@TaskDesc(
		name = "Handling zebak prayers",
		priority = Integer.MAX_VALUE,
		register = true
)
public class ZebakPrayerTask extends PrayerTask {
	private static int[] constants;
	private static final int graphicId;
	private Prayer currentPrayer;
	private int expiryTick;

	@Override
	public PrayerMode getMode() {
		return PrayerMode.FLICK;
	}

	@Override
	public int getRegionId() {
		return constants[2];
	}

	@Override
	public boolean isBusy() {
		return constants[3] != 0;
	}

	@Inject
	public ZebakPrayerTask(SquireRennoVel plugin, TOAConfig config) {
		super(plugin, config);
		this.currentPrayer = Prayer.PROTECT_FROM_MISSILES;
	}

	@Override
	public List<Prayer> getPrayers() {
		NPC npc = this.plugin.getNearestNpc();
		if (isNull(npc)) return List.of(this.getCombatPrayer(), this.currentPrayer);
		int health = npc.getHealthRatio() * constants[0] / npc.getHealthScale();
		return (!isEqual(Static.getClient().getTickCount(), this.expiryTick) || !isGreater(health, constants[1]))
				? List.of(this.getCombatPrayer(), this.currentPrayer)
				: List.of(this.getCombatPrayer(), Prayer.PROTECT_FROM_MAGIC);
	}

	@Override
	public boolean shouldDisablePrayers() {
		return this.plugin.anyNpcMatches((Predicate<NPC>) npc -> (isNotEqual(npc.getId(), constants[7]) && !isEqual(npc.getId(), constants[8])
				? constants[9]
				: constants[3]) != 0);
	}

	@Subscribe
	public void onProjectileSpawned(ProjectileSpawned event) {
		if (isEqual(event.getProjectile().getId(), constants[4]))
			this.currentPrayer = Prayer.PROTECT_FROM_MAGIC;
		else if (isNonZero(RoomState.ROOM_IDS.contains(event.getProjectile().getId()) ? 1 : 0))
			this.currentPrayer = Prayer.PROTECT_FROM_MISSILES;
	}

	@Subscribe
	public void onGraphicsObjectCreated(GraphicsObjectCreated event) {
		if (isEqual(event.getGraphicsObject().getId(), constants[5]))
			this.expiryTick = Static.getClient().getTickCount() + constants[6];
	}

	private static boolean isNotEqual(int arg1, int arg2) {
		return (arg1) != (arg2);
	}

	private static boolean isNull(Object object) {
		return object == null;
	}

	private static boolean isNonZero(int n) {
		return n != 0;
	}

	private static void initConstants() {
		constants = new int[10];
		constants[0] = 100;
		constants[1] = 25;
		constants[2] = 15700;
		constants[3] = 1;
		constants[4] = 2181;
		constants[5] = 377;
		constants[6] = 2;
		constants[7] = 11730;
		constants[8] = 11732;
		constants[9] = 0;
	}

	static {
		initConstants();
		graphicId = constants[5];
	}

	private static boolean isGreater(int n, int n2) {
		return n > n2;
	}

	private static boolean isEqual(int n, int n2) {
		return n == n2;
	}
}
