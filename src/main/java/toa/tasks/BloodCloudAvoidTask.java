package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.util.Comparator;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.coords.WorldPoint;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.movement.Movement;
import net.unethicalite.api.movement.Reachable;

@TaskDesc( name = "Avoiding Blood Cloud", priority = 15, blocking = true )
public class BloodCloudAvoidTask extends ZebakTask
{
	private static int[] constants = null;
	
	static
	{
		initConstants();
	}
	
	private static void initConstants()
	{
		constants = new int[4];
		constants[0] = ( 0x60 ^ 0x56 ) & ~( 0x86 ^ 0xb0 );
		constants[1] = "  ".length();
		constants[2] = "   ".length();
		constants[3] = " ".length();
	}

	@Inject
	protected BloodCloudAvoidTask( final Client client, final TaskContext taskContext, final TOAConfig config )
	{
		super( client, taskContext, config );
	}

	@Override
	public boolean runPhase()
	{
		final NPC nearestTargetNpc = this.getNearestTargetNpc();
		if ( nearestTargetNpc == null )
		{
			return constants[0] != 0;
		}
		final Player local = Players.getLocal();
		if ( nearestTargetNpc.distanceTo( local ) > constants[1] )
		{
			return constants[0] != 0;
		}
		// Farthest free, walkable tile around the player, away from the cloud
		final WorldPoint worldPoint = local.getWorldArea().offset( constants[2] ).toWorldPointList().stream().filter( worldPoint2 -> {
			int n5;
			if ( this.isObjectAt( worldPoint2 ) )
			{
				n5 = constants[0];
			}
			else
			{
				n5 = constants[3];
			}
			return ( n5 & 1 ) != 0;
		} ).filter( Reachable::isWalkable ).max( Comparator.comparingDouble( worldPoint3 -> worldPoint3.distanceTo2DHypotenuse( nearestTargetNpc.getWorldLocation() ) ) ).orElse( null );
		if ( worldPoint == null )
		{
			return constants[0] != 0;
		}
		Movement.setDestination( this.findNearestPoint( local.getWorldLocation(), worldPoint ) );
		return constants[3] != 0;
	}
}
