package toa.tasks;

import gg.normetro.rennovel.TOAConfig;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Point;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.ChatMessage;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import net.unethicalite.api.coords.RegionPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.movement.Reachable;

// Base of the room tasks: a task runs only inside its room, starts the room (its NPC or entry object)
// while the room's fight is not under way, then does its own step and wears its gear.
public abstract class BaseTask extends ToaBaseTask {
    // Special attack energy (percent) a spec setup is worn for; halved while varbit 14361 is set,
    // as SpecEquipTask.selectIdsBySpec does
    private static final int SPEC_ENERGY = 50;

    protected final PluginContext pluginContext;
    // Set once the task has swapped its gear during this run
    private boolean geared;

    protected BaseTask(Client client, PluginContext pluginContext, TOAConfig config) {
        super(client);
        this.pluginContext = pluginContext;
        this.config = config;
    }

    // The map region of the task's room
    public abstract int getRegionId();

    // The task's own step; true when it acted
    public abstract boolean execute();

    // The gear the task wears (null: none)
    public ConfigStorageBox<EquipmentSetup> getGearSetup() {
        return null;
    }

    // The gear worn for a special attack (null: none)
    public ConfigStorageBox<EquipmentSetup> getSpec() {
        return null;
    }

    // Whether the room's fight or puzzle is under way
    public boolean isBossTargeted() {
        return false;
    }

    // Whether the task runs even while the room's fight is not under way
    public boolean canRun() {
        return false;
    }

    // Whether there is something to start the room with
    public boolean isNpcNearby() {
        return true;
    }

    // Whether to start the room on its NPC rather than through its entry object
    protected boolean isNpcInteractable() {
        return true;
    }

    // Starts the room on its NPC or dialogue; true when it acted
    public boolean handleNpcOrDialog() {
        return false;
    }

    // Starts the room through its entry object; true when it acted
    public boolean interactWithObject() {
        return false;
    }

    // Whether the task holds back for now
    public boolean shouldSkip() {
        return false;
    }

    public void onChatMessage(ChatMessage event) {
    }

    @Override
    public boolean run() {
        if (!isInMapRegion(getRegionId())) {
            return false;
        }

        if (!isBossTargeted() && !canRun() && isNpcNearby()) {
            if (isNpcInteractable() && handleNpcOrDialog()) {
                return true;
            }
            if (interactWithObject()) {
                return true;
            }
        }

        geared = false;
        if (!execute()) {
            return false;
        }

        // The task acted without swapping: wear its gear
        if (!geared) {
            equipGear();
        }
        return true;
    }

    // Wears the task's gear
    public boolean equipGear() {
        return equipGear(null, false);
    }

    // Wears the task's gear, or, when asked and the target (if any) lives, its spec gear with the special attack on
    public boolean equipGear(NPC target, boolean special) {
        geared = true;

        ConfigStorageBox<EquipmentSetup> setup = getGearSetup();
        ConfigStorageBox<EquipmentSetup> spec = getSpec();
        boolean useSpec = special && spec != null && (target == null || !target.isDead())
                && Combat.getSpecEnergy() >= (hasBitFlagSet() ? SPEC_ENERGY / 2 : SPEC_ENERGY)
                && pluginContext.getSelectedIds(spec).length > 0;
        if (useSpec) {
            setup = spec;
        }
        if (setup == null) {
            return false;
        }

        boolean swapped = pluginContext.trySwapGear(pluginContext.getSelectedIds(setup));
        if (useSpec && !Combat.isSpecEnabled()) {
            Combat.toggleSpec();
        }
        return swapped;
    }

    // A tile given in the room's region (x, y) as the nearest tile of the current instance
    public WorldPoint toWorldPoint(Point point) {
        return nearestInstancePoint(new RegionPoint(point.getX(), point.getY(), 0, getRegionId()));
    }

    public void walkTo(WorldPoint target) {
        walkTo(target, tile -> true);
    }

    // Whether the NPC the boss health bar shows is alive and has one of these ids
    public boolean hasAnyNpc(int... ids) {
        return plugin.isNpcIdIn(ids);
    }

    // Interacts with the NPC, then sleeps the given ticks
    public void interactWith(NPC npc, String action, int ticks) {
        npc.interact(action);
        sleep(ticks);
    }

    // Whether the NPC is within the weapon's attack distance (and reachable, when asked)
    public boolean isInAttackRange(NPC npc, boolean reachable) {
        if (npc == null || (reachable && !Reachable.isInteractable(npc))) {
            return false;
        }
        return npc.getWorldArea().distanceTo(Players.getLocal().getWorldLocation()) <= getAttackRange();
    }

    // Whether nectar is at hand to heal with
    public boolean hasNectar() {
        return Inventory.contains(item -> ItemId.NECTAR.matches(item.getId()));
    }
}
