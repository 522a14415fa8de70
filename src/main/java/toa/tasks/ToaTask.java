/*
 * Base for the raid tasks. run hands control to a subclass's execute only while the player is
 * inside the map region held in mapRegionId; otherwise it returns false without acting.
 */
package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;

import net.runelite.api.Client;

public abstract class ToaTask extends ToaBaseTask
{
	protected static final int intConstantD;
	private static final int mapRegionId;
	protected static final int intConstantC;
	protected static final int intConstantB;
	protected static final int intConstantF;
	private static int[] intConstants;

	@Inject
	protected ToaTask(Client client, TOAConfig config)
	{
		super(client);
		this.config = config;
	}

	public abstract boolean execute();

	public boolean run()
	{
		// Tasks only run inside the map region held in mapRegionId
		if (isZero(isInMapRegion(mapRegionId) ? 1 : 0))
		{
			// intConstants[1] is 0, so being outside the region gives false.
			return intConstants[1] != 0;
		}
		return execute();
	}

	private static boolean isZero(int value)
	{
		return value == 0;
	}

	/**
	 * Every field reads from intConstants, so initInts must fill the array before these
	 * assignments. intConstantD (602) and intConstantC (50593856) equal the values that
	 * WorldHopTask passes to Widgets.get and client.getWidget.
	 */
	static
	{
		initInts();
		intConstantB = intConstants[2];
		intConstantD = intConstants[3];
		intConstantC = intConstants[4];
		mapRegionId = intConstants[0];
		intConstantF = intConstants[5];
	}

	private static void initInts()
	{
		intConstants = new int[6];
		intConstants[0] = 13454;
		intConstants[1] = 0;
		intConstants[2] = 3;
		intConstants[3] = 602;
		intConstants[4] = 50593856;
		intConstants[5] = 6;
	}
}
