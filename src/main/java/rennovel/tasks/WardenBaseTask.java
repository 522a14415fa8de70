package rennovel.tasks;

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

public abstract class WardenBaseTask extends BaseTask
{
	private static final int attackAnimationId = 9685;
	private static final int priority = 15696;
	private static final int tileObjectId = 44942;
	private static final int graphicsObjectId = 2251;

	@Inject
	protected WardenBaseTask(final Client client, final TaskContext ctx, final TOAConfig config)
	{
		super(client, ctx, config);
	}

	@Override
	public int getPriority()
	{
		return priority;
	}


	public NPC getNearestWarden()
	{
		return NPCs.getNearest(11761, 11762, 11763, 11764);
	}

	public boolean isNpcAnimating()
	{
		NPC nearestNpc = getNearestWarden();

		return nearestNpc != null && nearestNpc.getAnimation() == attackAnimationId;
	}

	public Set<WorldPoint> getGraphicsTilesBeforeFrame(final int frame)
	{
		final HashSet<WorldPoint> tiles = new HashSet<>();
		clientAccess.getGraphicsObjects().forEach(gfx ->
		{
			if (gfx.getId() == graphicsObjectId && gfx.getFrame() > frame)
			{
				tiles.add(WorldPoint.fromLocal(clientAccess, gfx.getLocation()));
			}
		});
		return tiles;
	}

	public Set<WorldPoint> getGraphicsTiles()
	{
		return getGraphicsTilesBeforeFrame(6);
	}

	@Override
	public boolean isTileObjectMissing()
	{
		return TileObjects.getNearest(tileObjectId) == null && getState() <= 0;
	}

	@Override
	public boolean isInvalidState()
	{
		final int state = getState();
		return ((state == 11761) || (state == 11762) || (state == 11763) || (state == 11764));
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	public boolean isIdleState() {
		final int state = getState();
		return state == 11763 || state == 11764;
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getSpecConfig() {
		return equipmentSetups.finalWardenSpec();
	}

	@Override
	public ConfigStorageBox<EquipmentSetup> getGearConfig() {
		return equipmentSetups.finalWardenGear();
	}
}
