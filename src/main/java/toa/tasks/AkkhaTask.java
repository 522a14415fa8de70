package toa.tasks;

import gg.normetro.rennovel.TOAConfig;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.coords.WorldPoint;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Reachable;

// Base of the tasks in Akkha's room
public abstract class AkkhaTask extends BaseTask {
    private static final int REGION_ID = 14676;
    // Akkha in the forms she is fought in (the ids AkkhaPrayerTask and NpcTracker2 use)
    private static final int[] AKKHA_IDS = {11790, 11791, 11792, 11795};
    // Akkha's shadows
    private static final int[] SHADOW_IDS = {11797, 11798, 11799};

    // The route being walked around Akkha; its points are not in the tree (see README)
    private Route route;

    protected AkkhaTask(Client client, PluginContext pluginContext, TOAConfig config) {
        super(client, pluginContext, config);
    }

    @Override
    public int getRegionId() {
        return REGION_ID;
    }

    @Override
    public ConfigStorageBox<EquipmentSetup> getGearSetup() {
        return config.butterfly() ? config.mageGearAkkha() : config.rangeGearAkkha();
    }

    // Swaps only while the weapon held needs swapping
    @Override
    public boolean equipGear(NPC target, boolean special) {
        if (!isWeaponSwapNeeded()) {
            return false;
        }
        return super.equipGear(target, special);
    }

    public boolean isWeaponSwapNeeded() {
        return true;
    }

    public NPC findAkkha() {
        return NPCs.getNearest(AKKHA_IDS);
    }

    public List<NPC> getShadows() {
        return NPCs.getAll(SHADOW_IDS);
    }

    public boolean isAttackable(NPC npc) {
        return npc != null && !npc.isDead() && Reachable.isInteractable(npc);
    }

    // The area the player stands in: the nearest one
    public AkkhaArea getArea() {
        WorldPoint location = Players.getLocal().getWorldLocation();
        return Arrays.stream(AkkhaArea.values())
                .filter(area -> area.toWorldPoint(client) != null)
                .min(Comparator.comparingInt(area -> area.toWorldPoint(client).distanceTo(location)))
                .orElse(null);
    }

    public Route getRoute() {
        return route;
    }

    public void resetPath() {
        route = null;
    }

    // Whether to hold where the player stands
    public boolean shouldWait() {
        return false;
    }

    // Whether the butterfly method is used
    public boolean isActive() {
        return config.butterfly();
    }
}
