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

/**
 * Hazard handling for the final warden phase, with spec and gear setups. It never runs on its own
 * because isEnabled always returns false.
 */
public abstract class HazardTask2 extends BaseTask
{
    /**
     * This clears the bits of 0x482a from 0x6dff, giving 0x25D5, which is 9685.
     */
    private static final int NPC_ANIMATION_ID = 0x6dff & (~0x482a);
    private static final int GRAPHICS_ID = 2251;
    private static final int TILE_OBJECT_ID = 44942;
    private static final int PRIORITY;

    static
    {
        // This clears the low bits 0x2f from 0x3d7f, giving 0x3d50, which is 15696.
        PRIORITY = 0x3d7f & (~0x2f);
    }

    @Inject
    protected HazardTask2(Client client, ToaGearSwapper gearSwapper, TOAConfig config)
    {
        super(client, gearSwapper, config);
    }

    @Override
    public boolean isEnabled()
    {
        return false;
    }

    @Override
    public int getPriority()
    {
        return PRIORITY;
    }

    /**
     * Check to see if the TileObject is not spawned while the stage
     * is not positive
     * @return True if the TileObject is not found and the stage is not positive
     */
    @Override
    public boolean isBlockedByTileObject()
    {
        // Both conditions must hold. If the object is present, or the stage is above zero, this
        // returns false.
        return isNull(TileObjects.getNearest(TILE_OBJECT_ID)) && isNotPositive(getStage());
    }

    /**
     * Check if the nearest NPC is playing the tracked animation
     * @return True if the NPC's animation ID matches the defined ID
     */
    public boolean isNpcAnimating()
    {
        NPC npc = this.findNearestNpc();
        return isNotNull(npc) && intEquals(npc.getAnimation(), NPC_ANIMATION_ID);
    }

    /**
     * Find any spawned graphics objects with the hazard graphics ID
     *
     * @param frame The threshold frame. Any graphics object whose frame is
     * past this frame will be included
     * @return A set of world points of the matching graphics objects
     */
    public Set<WorldPoint> getHazardTiles(int frame)
    {
        HashSet<WorldPoint> points = new HashSet<WorldPoint>();
        ClientAccess.getGraphicsObjects().forEach(object -> {
            // The comparison is strict: with frame 6, only frames 7 and up are included.
            if (intEquals(object.getId(), GRAPHICS_ID) && intGreater(object.getFrame(), frame))
            {
                // Points go into a set, so two matching graphics on one tile yield a single point.
                points.add(WorldPoint.fromLocal(ClientAccess, object.getLocation()));
            }
        });
        return points;
    }

    /**
     * Get the hazard tiles of graphics objects past frame 6
     * @return A set of world points of the matching graphics objects
     */
    public Set<WorldPoint> getActiveHazardTiles()
    {
        return this.getHazardTiles(6);
    }

    /**
     * Get the nearest NPC in the current hazard task
     *
     * @return The nearest NPC in the hazard task. Can return null
     */
    public NPC findNearestNpc()
    {
        // Keep these four ids in step with isInActiveRange and isAtBoundary, which test the stage
        // against the same values.
        return NPCs.getNearest(11761, 11762, 11763, 11764);
    }

    // True when the stage is one of the tracked NPC ids
    @Override
    public boolean isInActiveRange()
    {
        int stage = getStage();
        return !(intNotEquals(stage, 11761) && intNotEquals(stage, 11762) && intNotEquals(stage, 11763) && !intEquals(stage, 11764));
    }

    // True when the stage is one of the last two tracked NPC ids
    public boolean isAtBoundary()
    {
        return !(intNotEquals(getStage(), 11763) && !intEquals(getStage(), 11764));
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getSpecSetup()
    {
        return EquipmentConfigs.finalWardenSpec();
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSetup()
    {
        return EquipmentConfigs.finalWardenGear();
    }

    private static boolean isNull(Object nearest)
    {
        return nearest == null;
    }

    private static boolean isNotPositive(int stage)
    {
        return stage <= 0;
    }

    private static boolean intEquals(int animation, int anim)
    {
        return animation == anim;
    }

    private static boolean isNotNull(Object npc)
    {
        return npc != null;
    }

    private static boolean intGreater(int object, int frame)
    {
        return object > frame;
    }

    private static boolean intNotEquals(int stage, int first)
    {
        return stage != first;
    }
}
