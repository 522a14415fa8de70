package toa.tasks;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.Point;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.game.Gear;

@TaskDesc( name = "Attacking Zebak", priority = 10 )
public class ZebakAttackTask extends ZebakTask
{
	private static final Point anchorPoint;
	private static int[] constants = null;
	private static String[] lookupStrings = null;

	static
	{
		initConstants();
		initStrings();
		anchorPoint = new Point( constants[2], constants[3] );
	}
	
	private static void initStrings()
	{
		lookupStrings = new String[constants[1]];
		lookupStrings[constants[0]] = decryptString( "LVoYcAoe0/Y=", "OrUkx" );
	}
	
	private static void initConstants()
	{
		constants = new int[5];
		constants[0] = ( 0x1b ^ 0x56 ^ ( 0xa ^ 2 ) ^ - ( " ".length() ) ) & ( ( 0xb2 ^ 0xa4 ) ^ ( 0xf1 ^ 0xa2 ) );
		constants[1] = " ".length();
		constants[2] = 0x72 ^ 0x67;
		constants[3] = 0xc1 ^ 0xb8 ^ ( 0x7b ^ 0x22 );
		constants[4] = "  ".length();
	}
	
	// Base64 Blowfish text, keyed by the MD5 digest of the passphrase
	private static String decryptString( final String encoded, final String passphrase )
	{
		try
		{
			final SecretKeySpec key = new SecretKeySpec( MessageDigest.getInstance( "MD5" ).digest( passphrase.getBytes( StandardCharsets.UTF_8 ) ), "Blowfish" );
			final Cipher instance = Cipher.getInstance( "Blowfish" );
			instance.init( constants[4], key );
			return new String( instance.doFinal( Base64.getDecoder().decode( encoded.getBytes( StandardCharsets.UTF_8 ) ) ), StandardCharsets.UTF_8 );
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
			return null;
		}
	}

	@Inject
	protected ZebakAttackTask( final Client client, final TaskContext taskContext, final TOAConfig config )
	{
		super( client, taskContext, config );
	}

	@Override
	public boolean runPhase()
	{
		final NPC nearestNpc = this.getNearestNpc();
		if ( nearestNpc == null )
		{
			return constants[0] != 0;
		}
		final Player local = Players.getLocal();
		final int n = Gear.isEquipped( Gear.matching( GearSwapSettings.gearSwapZebak() ) )  ? 1 : 0;
		if ( local.getInteracting() != null && n != 0 )
		{
			return constants[0] != 0;
		}
		final int distanceTo = local.distanceTo( this.toWorldPoint( ZebakAttackTask.anchorPoint ) );
		if ( !this.isNpcReady( nearestNpc, constants[1] != 0 ) && distanceTo > this.getMaxDistance()
				&& this.getZebakState() != ZebakState.ATTACK )
		{
			return constants[0] != 0;
		}
		nearestNpc.interact( ZebakAttackTask.lookupStrings[ constants[0] ] );
		return constants[1] != 0;
	}
}
