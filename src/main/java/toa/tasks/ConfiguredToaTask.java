/*
 * Base for tasks that use the plugin config and should act only inside one map region: run checks
 * the player's region against REGION_ID and passes control to the subclass's execute only when it
 * matches. The static block fills the constant table before any constant is read, so initInts must
 * stay first.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;

import net.runelite.api.Client;

public abstract class ConfiguredToaTask extends ToaTask {
	protected final TOAConfig config;

	private static final int REGION_ID;
	private static int[] ints;
	protected static final int WIDGET_CHILD;
	protected static final int PACKED_WIDGET;
	protected static final int WIDGET_GROUP;
	protected static final int SECOND_WIDGET_CHILD;

	private static void initInts() {
		ints = new int[6];
		ints[0] = 13454;
		ints[1] = 0;
		ints[2] = 3;
		ints[3] = 50593856;
		ints[4] = 602;
		ints[5] = 6;
	}

	static {
		initInts();
		WIDGET_CHILD = ints[2];
		PACKED_WIDGET = ints[3];
		REGION_ID = ints[0];
		WIDGET_GROUP = ints[4];
		SECOND_WIDGET_CHILD = ints[5];
	}

	@Inject
	protected ConfiguredToaTask(Client client, TOAConfig config) {
		super(client);
		this.config = config;
	}

	// only runs the task while the player is in the expected region
	public boolean run() {
		if (isZero(hasMapRegion(REGION_ID) ? 1 : 0)) {
			// ints[1] is 0, so outside the region run returns false without calling execute.
			return ints[1] != 0;
		}
		return execute();
	}

	public abstract boolean execute();

	private static boolean isZero(int n) {
		return n == 0;
	}
}
