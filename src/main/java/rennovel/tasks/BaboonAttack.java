/*
 * Immutable pairing of an attacking actor with the prayer that blocks it; Lombok generates its
 * accessors, equals and hashCode.
 */
package rennovel.tasks;

import lombok.Data;
import net.runelite.api.Actor;
import net.runelite.api.Prayer;

@Data
final class BaboonAttack {

    private final Actor baboon;
    private final Prayer prayer;

    @Override
    public String toString() {
        return "BabboonPrayerHandler.BaboonAttack(baboon=" + getBaboon() + ", style=" + getPrayer() + ")";
    }
}
