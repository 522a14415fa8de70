package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.runelite.api.TileObject;
import net.runelite.api.events.ChatMessage;
import net.runelite.api.widgets.Widget;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.eventbus.Subscribe;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.items.Bank;
import net.unethicalite.api.items.Inventory;
import net.unethicalite.api.magic.RunePouch;
import net.unethicalite.api.widgets.Dialog;
import net.unethicalite.api.widgets.Widgets;

@TaskDesc(name = "Claiming Death Items", priority = 100, blocking = true, register = true)
public class ClaimDeathItemsTask extends ToaTask
{
	private boolean claimPending;
	private final PluginContext pluginContext;
	private static final int CHEST_OBJECT_ID;

	private static int[] constants;
	private static String[] messages;

	static
	{
		initConstants();
		initMessages();
		CHEST_OBJECT_ID = constants[5];
	}

	@Override
	public boolean execute()
	{
		if (isZero(claimPending ? 1 : 0))
		{
			return constants[0] != 0;
		}

		if (isNonZero(Bank.isPinWindowOpen() ? 1 : 0))
		{
			Log.info(messages[constants[0]]);
			return constants[1] != 0;
		}

		if (isNonZero(Dialog.canContinue() ? 1 : 0))
		{
			claimPending = constants[0] != 0;
			return constants[0] != 0;
		}

		if (isNonZero(Dialog.isViewingOptions() ? 1 : 0))
		{
			Dialog.chooseOption(constants[2]);
			return constants[1] != 0;
		}

		// With a full inventory, use the Kephri melee set items if carried, otherwise handle the rune pouch
		if (isNonZero(Inventory.isFull() ? 1 : 0))
		{
			final ConfigStorageBox kephriSet = config.kephriMelee();
			final int[] kephriMeleeIds = pluginContext.getSelectedIds(kephriSet);

			if (isNonZero(Inventory.contains(kephriMeleeIds) ? 1 : 0))
			{
				Log.info(messages[constants[1]]);
				pluginContext.trySwapGear(kephriMeleeIds);
			} else
			{
				Log.info(messages[constants[2]]);

				refillRunePouch();

			}
			return constants[1] != 0;
		}

		final Widget kephriRepsWidget = Widgets.get(constants[3], constants[4]);

		if (isZero(Widgets.isVisible(kephriRepsWidget) ? 1 : 0))
		{
			Log.info(messages[constants[4]]);

			final TileObject chest = TileObjects.getNearest(new int[]
			{ constants[5] });

			if (isNull(chest))
			{
				return constants[0] != 0;
			}

			chest.interact(messages[constants[6]]);
			return constants[1] != 0;
		}

		final Widget[] kephriWidgetChildren = kephriRepsWidget.getChildren();

		if (!isNotNull(kephriWidgetChildren) || !isNonZero(kephriWidgetChildren.length) || allWidgetsHidden(kephriWidgetChildren))
		{
			Log.info(messages[constants[7]]);
			claimPending = constants[0] != 0;
			return constants[1] != 0;
		}

		final Widget continueWidget = Widgets.get(constants[3], constants[8]);

		if (isNonZero(Widgets.isVisible(continueWidget) ? 1 : 0) && continueWidget.hasAction(messages[constants[8]]))
		{
			Log.info(messages[constants[9]]);
			continueWidget.interact(messages[constants[10]]);
			return constants[1] != 0;
		}

		if (isNonZero(Widgets.isVisible(continueWidget) ? 1 : 0) && continueWidget.hasAction(messages[constants[11]]))
		{
			Log.info(messages[constants[12]]);
			continueWidget.interact(messages[constants[13]]);
			return constants[1] != 0;
		}

		return constants[0] != 0;
	}

	private static String decryptAes(final String str, final String key)
	{
		try
		{
			final MessageDigest sha = MessageDigest.getInstance("");
			final byte[] digested = sha.digest(key.getBytes(StandardCharsets.UTF_8));
			final SecretKeySpec secretKey = new SecretKeySpec(digested, "");
			final Cipher cipher = Cipher.getInstance("");

			cipher.init(constants[2], secretKey);

			return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (final Exception ec)
		{
			ec.printStackTrace();
			return null;
		}
	}

	// Returns true when none of the widgets is visible
	private boolean allWidgetsHidden(final Widget[] widgets)
	{
		for (final Widget w : widgets)
		{
			if (isNonZero(Widgets.isVisible(w) ? 1 : 0))
			{
				return constants[0] != 0;
			}
		}

		return constants[1] != 0;
	}

	private static String decodeXor(String str, final String key)
	{
		str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		final StringBuilder buffer = new StringBuilder();
		final char[] chars = key.toCharArray();
		int charsIndex = constants[0];
		for (final char c : str.toCharArray())
		{
			buffer.append((char) (c ^ chars[charsIndex % chars.length]));
			++charsIndex;
		}
		return String.valueOf(buffer);
	}

	@Subscribe
	public void onChatMessage(final ChatMessage evt)
	{
		if (isNonZero(evt.getMessage().contains(messages[constants[15]]) ? 1 : 0))
		{
			claimPending = constants[1] != 0;
		}
	}

	private static boolean isZero(final int value)
	{
		return value == 0;
	}

	private static boolean isNotNull(final Object object)
	{
		return object != null;
	}

	private static boolean isPositive(final int value)
	{
		return value > 0;
	}

	private void refillRunePouch()
	{
		if (isZero(RunePouch.hasPouch() ? 1 : 0))
		{
			return;
		}

		if (isZero(Inventory.contains(item -> item.getName().toLowerCase().endsWith(messages[constants[18]])) ? 1 : 0))
		{
			return;
		}

		final Item pouch = Inventory.getFirst(item -> item.getName().toLowerCase().contains(messages[constants[17]]));
		final int slots = Inventory.contains(new String[]
		{ messages[constants[14]] }) ? constants[6] : constants[4];
		for (int i = constants[0]; isLessThan(i, slots); ++i)
		{
			if (isPositive(RunePouch.RuneSlot.values()[i].getQuantity()))
			{
				continue;
			}
			final Item talisman = Inventory.getFirst(item -> item.getName().toLowerCase().endsWith(messages[constants[16]]));
			if (isNull(talisman))
			{
				return;
			}
			talisman.useOn(pouch);
			return;
		}
	}

	private static String decryptDes(final String str, final String key)
	{
		try
		{
			final MessageDigest sha = MessageDigest.getInstance("");
			final byte[] digested = sha.digest(key.getBytes(StandardCharsets.UTF_8));
			final byte[] trimmed = Arrays.copyOf(digested, constants[10]);
			final SecretKeySpec secretKey = new SecretKeySpec(trimmed, "DES");
			final Cipher cipher = Cipher.getInstance("DES");

			cipher.init(constants[2], secretKey);

			return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (final Exception ec)
		{
			ec.printStackTrace();
			return null;
		}
	}

	private static boolean isNull(final Object object)
	{
		return object == null;
	}

	private static void initConstants()
	{
		constants = new int[20];
		constants[0] = (0x3E ^ 0x27) & ~(0x51 ^ 0x48);
		constants[1] = " ".length();
		constants[2] = "  ".length();
		constants[3] = -(~0x52 & 0x7177) & (~0x480 & 0x77FE);
		constants[4] = "   ".length();
		constants[5] = -(~0x139E & 0x5F9F) & (~0 & 0xFFFE);
		constants[6] = 0xB0 ^ 0xAC ^ (0x4A ^ 0x52);
		constants[7] = 0x94 ^ 0xBA ^ (0xA1 ^ 0x8A);
		constants[8] = 0x53 ^ 0x55;
		constants[9] = 0xA5 ^ 0xA2;
		constants[10] = 0x1A ^ 0x12;
		constants[11] = " ".length() ^ (0xB5 ^ 0xBD);
		constants[12] = 0xB5 ^ 0xA7 ^ (0x8E ^ 0x96);
		constants[13] = 49 + 135 - 54 + 11 ^ 9 + 93 - 62 + 94;
		constants[14] = 0x27 ^ 0x2B;
		constants[15] = 0xE ^ 0x3;
		constants[16] = 157 + 43 - 96 + 102 ^ 99 + 97 - 99 + 95;
		constants[17] = 0x64 ^ 0x5C ^ (0x62 ^ 0x55);
		constants[18] = 0xB7 ^ 0xA7;
		constants[19] = 98 + 25 - 113 + 122 ^ 110 + 146 - 154 + 47;
	}

	@Inject
	protected ClaimDeathItemsTask(final Client client, final TOAConfig config, final PluginContext pluginContext)
	{
		super(client, config);
		this.pluginContext = pluginContext;
	}

	private static boolean isLessThan(final int value, final int limit)
	{
		return value < limit;
	}

	private static void initMessages()
	{
		messages = new String[constants[19]];
		messages[constants[0]] = decryptAes("", "");
		messages[constants[1]] = decryptAes("", "");
		messages[constants[2]] = decryptAes("", "");
		messages[constants[4]] = decryptDes("", "");
		messages[constants[6]] = decryptAes("", "");
		messages[constants[7]] = decryptDes("", "");
		messages[constants[8]] = decryptAes("", "");
		messages[constants[9]] = decryptDes("", "");
		messages[constants[10]] = decodeXor("", "");
		messages[constants[11]] = decryptAes("", "");
		messages[constants[12]] = decodeXor("", "");
		messages[constants[13]] = decryptAes("", "");
		messages[constants[14]] = decryptDes("", "");
		messages[constants[15]] = decodeXor("", "");
		messages[constants[16]] = decryptAes("", "");
		messages[constants[17]] = decryptDes("", "");
		messages[constants[18]] = decodeXor("", "");
	}

	private static boolean isNonZero(final int value)
	{
		return value != 0;
	}
}
