package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;

import java.util.HashSet;
import java.util.Set;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.TileObjects;

public abstract class AbstractToaTask extends BaseTask {

	// constants
	private static int[] constants;
	private static final int regionId;
	private static final int tileObjectId;
	private static final int graphicsId;
	private static final int idleAnimation;

	static {
		initConstants();
		regionId = constants[0];
		idleAnimation = constants[11];
		tileObjectId = constants[3];
		graphicsId = constants[13];
	}

	@Inject
	protected AbstractToaTask(Client client, PluginContext pluginContext, TOAConfig config) {
		super(client, pluginContext, config);
	}

	public boolean isPhaseActive() {
		return !(isNotEqual(getVarpValue(), constants[6]) &&
				!isEqual(getVarpValue(), constants[7]));
	}

	@Override
	public int getRegionId() {
		return regionId;
	}

	@Override
	public boolean canRun() {
		return toBoolean(constants[2]);
	}

	@Override
	public boolean isBossTargeted() {
		var value = getVarpValue();
		return !(isNotEqual(value, constants[4]) &&
				isNotEqual(value, constants[5]) &&
				isNotEqual(value, constants[6]) &&
				!isEqual(value, constants[7]));
	}

	public NPC findNearestNpc() {
		return NPCs.getNearest(constants[4], constants[5], constants[6], constants[7]);
	}

	public Set<WorldPoint> getGraphicTiles() {
		return getGraphicTilesAtFrame(constants[12]);
	}

	public Set<WorldPoint> getGraphicTilesAtFrame(int frame) {
		var tiles = new HashSet<WorldPoint>();
		client.getGraphicsObjects().forEach(go -> {
			if (isEqual(go.getId(), constants[13]) && isGreater(go.getFrame(), frame)) {
				tiles.add(WorldPoint.fromLocal(client, go.getLocation()));
			}
		});

		return tiles;
	}

	@Override
	public boolean isNpcNearby() {
		var obj = TileObjects.getNearest(constants[3]);
		return isNull(obj) &&
				isNonPositive(getVarpValue());
	}

	public boolean isAnimating() {
		var warden = findNearestNpc();
		return (isNotNull(warden) ? (warden.getAnimation() == idleAnimation) :
				toBoolean(constants[2]));
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getGearSetup() {
		return config.finalWardenGear();
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getSpec() {
		return config.finalWardenSpec();
	}

	private static boolean toBoolean(int i) {
		return i != 0;
	}

	private static boolean isGreater(int i, int sh) {
		return i > sh;
	}

	private static boolean isNonPositive(int i) {
		return i <= 0;
	}

	private static boolean isNotEqual(int i, int sh) {
		return i != sh;
	}

	private static boolean isEqual(int i, int sh) {
		return i == sh;
	}

	private static boolean isNotNull(Object o) {
		return o != null;
	}

	private static boolean isNull(Object o) {
		return o == null;
	}

	private static void initConstants() {
		constants = new int[14];
		constants[0] = 15696;
		constants[1] = 1;
		constants[2] = 0;
		constants[3] = 44942;
		// NPC ids checked against the current boss id
		constants[4] = 11761;
		constants[5] = 11762;
		constants[6] = 11763;
		constants[7] = 11764;
		constants[8] = 4;
		constants[9] = 2;
		constants[10] = 3;
		constants[11] = 9685;
		constants[12] = 6;
		constants[13] = 2251;
	}

}
