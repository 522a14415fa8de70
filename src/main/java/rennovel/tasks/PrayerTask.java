/*
 * Abstract task that keeps the player's prayers in line with what a subclass asks for. run checks
 * the subclass hooks (region, mode, busy state, disable flag), then either turns all prayers off
 * or enables the list from getPrayers, by flicking or by toggling, adding Rapid Heal when health
 * is boosted above the base level. getCombatPrayer picks the configured melee, ranged or magic
 * prayer from the equipped weapon or, failing that, from the selected attack style.
 * activatePrayers and the click helpers switch prayers by sending widget clicks directly. Static
 * state is built once: the int table first, then the strings that index into it.
 */
package rennovel.tasks;

import com.openosrs.client.util.WeaponMap;
import com.openosrs.client.util.WeaponStyle;

import gg.normetro.rennovel.SquireRennoVel;
import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.Task;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.InventoryID;
import net.runelite.api.Item;
import net.runelite.api.ItemContainer;
import net.runelite.api.Prayer;
import net.runelite.api.Skill;
import net.runelite.api.widgets.Widget;
import net.unethicalite.api.entities.Players;
import net.unethicalite.api.game.Combat;
import net.unethicalite.api.game.Skills;
import net.unethicalite.api.game.Vars;
import net.unethicalite.api.packets.WidgetPackets;
import net.unethicalite.api.widgets.Prayers;
import net.unethicalite.api.widgets.Widgets;
import net.unethicalite.client.Static;

public abstract class PrayerTask extends Task
{
	/**
	 * Table of small ints used as indexes, flags and thresholds, filled by initIntConstants; index
	 * 0 holds 0 and index 1 holds 1, so "constants[1] != 0" reads as true.
	 */
	private static int[] constants;
	/**
	 * Three strings compared against attack-style action text in getCombatPrayer; slot order
	 * matters because the matched index picks the prayer.
	 */
	private static String[] decodedStrings;
	protected final SquireRennoVel plugin;
	public static final int idlePoseAnimation;
	protected final TOAConfig config;

	static {
		// initIntConstants must run first, since initDecodedStrings and idlePoseAnimation both
		// read the table.
		PrayerTask.initIntConstants();
		PrayerTask.initDecodedStrings();
		// Set to 5538; run turns every prayer off while the local player shows this pose
		// animation.
		idlePoseAnimation = PrayerTask.constants[8];
	}

	public Prayer getCombatPrayer() {
		final ItemContainer itemContainer = Static.getClient().getItemContainer(InventoryID.EQUIPMENT);
		// With no equipment container the melee prayer is returned at once.
		if (isNull(itemContainer)) {
			return this.config.meleePrayer().getPrayer();
		}
		// constants[2] is 3, the equipment slot read as the weapon.
		final Item item = itemContainer.getItem(PrayerTask.constants[2]);
		if (isNotNull(item)) {
			// Items missing from the style map count as melee.
			final WeaponStyle orDefault = WeaponMap.StyleMap.getOrDefault(item.getId(), WeaponStyle.MELEE);
			// Switch-table outcomes 1, 2 and 3 give the melee, ranged and magic prayers; any other
			// outcome drops through to the attack-style check below.
			switch (WeaponPrayerSwitchMap.$SwitchMap$com$openosrs$client$util$WeaponStyle[orDefault.ordinal()]) {
				case 1:
					return this.config.meleePrayer().getPrayer();
				case 2:
					return this.config.rangePrayer().getPrayer();
				case 3:
					return this.config.magePrayer().getPrayer();
			}
		}
		// Fall back to the selected attack style's action text
		final Widget value = Widgets.get(Combat.getAttackStyle().getWidgetInfo());
		if (isNotNull(value)) {
			final String[] actions = value.getActions();
			// Only a widget with exactly one action is used; that action's text decides the style.
			if (isNotNull(actions) && intEquals(actions.length, PrayerTask.constants[1])) {
				final String s = actions[PrayerTask.constants[0]];
				// n starts at -1, so text matching none of the three strings keeps the melee
				// default at the end.
				int n = PrayerTask.constants[3];
				// The hash narrows the candidate and equals confirms it, so a colliding string
				// cannot select a slot.
				switch (s.hashCode()) {
					case 78729436: {
						if (isNonZero(s.equals(PrayerTask.decodedStrings[PrayerTask.constants[0]]) ? 1 : 0)) {
							n = PrayerTask.constants[0];
							break;
						}
						break;
					}
					case -2067063020: {
						if (isNonZero(s.equals(PrayerTask.decodedStrings[PrayerTask.constants[1]]) ? 1 : 0)) {
							n = PrayerTask.constants[1];
							break;
						}
						break;
					}
					case -2145894367: {
						if (isNonZero(s.equals(PrayerTask.decodedStrings[PrayerTask.constants[4]]) ? 1 : 0)) {
							n = PrayerTask.constants[4];
							break;
						}
						break;
					}
				}
				// Example: text equal to decodedStrings[0] sets n to 0 and yields the ranged
				// prayer; slots 1 and 2 both yield the magic prayer.
				switch (n) {
					case 0: {
						return this.config.rangePrayer().getPrayer();
					}
					case 1:
					case 2: {
						return this.config.magePrayer().getPrayer();
					}
				}
			}
		}
		return this.config.meleePrayer().getPrayer();
	}

	private static boolean intNotEquals(final int left, final int right) {
		return left != right;
	}

	private static String decryptDes(String s, final String s2) {
		try {
			// The key is the first 8 bytes of the digest of s2, the key length DES takes.
			final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), PrayerTask.constants[9]), "DES");
			final Cipher instance = Cipher.getInstance("DES");
			// Mode 2 is Cipher.DECRYPT_MODE; the input is Base64 text.
			instance.init(PrayerTask.constants[4], key);
			s = new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			s = null;
		}
		return s;
	}

	private boolean isInRegion() {
		final int[] mapRegions = Static.getClient().getMapRegions();
		// Returns true as soon as any loaded map region equals the subclass's region id.
		for (int length = mapRegions.length, i = PrayerTask.constants[0]; intLessThan(i, length); ++i) {
			if (intEquals(mapRegions[i], this.getRegionId())) {
				return PrayerTask.constants[1] != 0;
			}
		}
		return PrayerTask.constants[0] != 0;
	}

	private static boolean refEquals(final Object left, final Object right) {
		return left == right;
	}

	public boolean activatePrayers(final List<Prayer> list) {
		// Turns off enabled prayers that are not wanted and records which wanted prayers they conflict with
		final HashMap hashMap = new HashMap();
		for (final Prayer prayer : Prayer.values()) {
			// Only prayers that are on but not wanted are clicked here, which toggles them off.
			if (isZero(list.contains(prayer) ? 1 : 0) && isNonZero(Prayers.isEnabled(prayer) ? 1 : 0)) {
				this.clickPrayer(prayer);
				// Each outcome records which prayers must wait for this deactivation, e.g. outcome
				// 7 holds back Piety and Augury.
				switch (WeaponPrayerSwitchMap.$SwitchMap$net$runelite$api$Prayer[prayer.ordinal()]) {
					case 1: {
						hashMap.put(Prayer.PROTECT_FROM_MAGIC, prayer);
						hashMap.put(Prayer.PROTECT_FROM_MISSILES, prayer);
						break;
					}
					case 2: {
						hashMap.put(Prayer.PROTECT_FROM_MELEE, prayer);
						hashMap.put(Prayer.PROTECT_FROM_MAGIC, prayer);
						break;
					}
					case 3: {
						hashMap.put(Prayer.PROTECT_FROM_MELEE, prayer);
						hashMap.put(Prayer.PROTECT_FROM_MISSILES, prayer);
						break;
					}
					case 4:
					case 5:
					case 6: {
						hashMap.put(Prayer.RIGOUR, prayer);
						hashMap.put(Prayer.EAGLE_EYE, prayer);
						hashMap.put(Prayer.AUGURY, prayer);
						break;
					}
					case 7: {
						hashMap.put(Prayer.PIETY, prayer);
						hashMap.put(Prayer.AUGURY, prayer);
						break;
					}
					case 8: {
						hashMap.put(Prayer.PIETY, prayer);
						hashMap.put(Prayer.RIGOUR, prayer);
						break;
					}
				}
			}
		}
		// The first pass skips held-back prayers; if it flags any wanted prayer as still off,
		// sleep(1) runs before the second pass.
		if (isNonZero(this.clickMappedPrayers(list, PrayerTask.constants[0] != 0, hashMap) ? 1 : 0)) {
			this.sleep(PrayerTask.constants[1]);
		}
		// The second pass ignores the map and clicks every listed prayer except Protect Item.
		this.clickMappedPrayers(list, PrayerTask.constants[1] != 0, hashMap);
		// The result is true in every case.
		return PrayerTask.constants[1] != 0;
	}

	private static void initDecodedStrings() {
		// Three slots, filled at indexes 0, 1 and 2.
		decodedStrings = new String[PrayerTask.constants[2]];
		PrayerTask.decodedStrings[PrayerTask.constants[0]] = decodeXor("", "");
		PrayerTask.decodedStrings[PrayerTask.constants[1]] = decodeXor("", "");
		// Slot 2 goes through the DES path instead of the XOR path.
		PrayerTask.decodedStrings[PrayerTask.constants[4]] = decryptDes("", "");
	}

	public PrayerTask(final SquireRennoVel plugin, final TOAConfig config) {
		this.plugin = plugin;
		this.config = config;
	}

	private static String decodeXor(String s, final String s2) {
		// The Base64-decoded text is XORed character by character with the key, cycling through
		// it: with a 3-character key, the 4th character uses key character 0 again.
		s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		final StringBuilder sb = new StringBuilder();
		final char[] charArray = s2.toCharArray();
		int n = PrayerTask.constants[0];
		for (final char c : s.toCharArray()) {
			sb.append((char)(c ^ charArray[n % charArray.length]));
			++n;
		}
		return String.valueOf(sb);
	}

	private Prayer getDefaultPrayer() {
		// Example: prayer level 65 with varp 3909 nonzero gives Chivalry, 75 gives Piety; below
		// 60, or with that varp at 0, gives Ultimate Strength.
		return (intAtLeast(Skills.getLevel(Skill.PRAYER), PrayerTask.constants[5]) && !isZero(Vars.getVarp(PrayerTask.constants[6]))) ? ((intAtLeast(Skills.getLevel(Skill.PRAYER), PrayerTask.constants[7])) ? Prayer.PIETY : Prayer.CHIVALRY) : Prayer.ULTIMATE_STRENGTH;
	}

	private static boolean intAtLeast(final int left, final int right) {
		return left >= right;
	}

	public boolean clickPrayers(final List<Prayer> list, final boolean b) {
		// Becomes true when, with b false, a listed prayer is found disabled; such prayers are not
		// clicked.
		boolean b2 = PrayerTask.constants[0] != 0;
		for (final Prayer prayer : list) {
			if (isZero(Prayers.isEnabled(prayer) ? 1 : 0) && !isNonZero(b ? 1 : 0)) {
				if (isZero(Prayers.isEnabled(prayer) ? 1 : 0)) {
					b2 = (PrayerTask.constants[1] != 0);
				}
			}
			else {
				// Enabled prayers, or every prayer when b is true, get a first-option click, which
				// toggles them; a missing widget is skipped.
				final Widget value = Widgets.get(prayer.getWidgetInfo());
				if (isNull(value)) {
					continue;
				}
				WidgetPackets.widgetFirstOption(value);
			}
		}
		return (b2 ? 1 : 0) != 0;
	}

	private static boolean refNotEquals(final Object left, final Object right) {
		return left != right;
	}

	public abstract PrayerMode getMode();

	public abstract boolean shouldDisablePrayers();

	private static boolean intLessThan(final int left, final int right) {
		return left < right;
	}

	public abstract List<Prayer> getPrayers();

	public boolean run() {
		// Nothing is touched unless the player is in the task's region, the mode is not NONE and
		// isBusy reports true; otherwise the result is false.
		if (isNonZero(this.isInRegion() ? 1 : 0) && refNotEquals(this.getMode(), PrayerMode.NONE) && !isZero(this.isBusy() ? 1 : 0)) {
			// The idle pose or zero prayer points both lead to turning all prayers off below.
			if (intNotEquals(Players.getLocal().getPoseAnimation(), PrayerTask.constants[8]) && !isZero(Prayers.getPoints())) {
				List<Prayer> list = this.getPrayers();
				// When shouldDisablePrayers returns false, every prayer is turned off and the run
				// reports false.
				if (isZero(this.shouldDisablePrayers() ? 1 : 0)) {
					disableAllPrayers();
					return PrayerTask.constants[0] != 0;
				}
				// Current health above the base Hitpoints level means a boost; Rapid Heal is added
				// to a copy so the list from getPrayers stays unchanged.
				if (intGreaterThan(Combat.getCurrentHealth(), Skills.getLevel(Skill.HITPOINTS))) {
					list = new ArrayList<Prayer>(list);
					list.add(Prayer.RAPID_HEAL);
				}
				if (refEquals(this.getMode(), PrayerMode.FLICK)) {
					// Flick mode passes the whole list to the library's flick; other modes only
					// toggle prayers that are currently off.
					Prayers.flick(list);
				}
				else {
					for (final Prayer prayer : list) {
						if (isZero(Prayers.isEnabled(prayer) ? 1 : 0)) {
							Prayers.toggle(prayer);
						}
					}
				}
				return PrayerTask.constants[1] != 0;
			}
			disableAllPrayers();
			return PrayerTask.constants[0] != 0;
		}
		return PrayerTask.constants[0] != 0;
	}

	private void clickPrayer(final Prayer prayer) {
		final Widget value = Widgets.get(prayer.getWidgetInfo());
		// Prayers without a loaded widget are skipped without a click.
		if (isNull(value)) {
			return;
		}
		WidgetPackets.widgetFirstOption(value);
	}

	private static boolean isZero(final int n) {
		return n == 0;
	}

	private static boolean isNotNull(final Object o) {
		return o != null;
	}

	public abstract boolean isBusy();

	private static boolean intGreaterThan(final int left, final int right) {
		return left > right;
	}

	private static boolean isNonZero(final int n) {
		return n != 0;
	}

	private static void disableAllPrayers() {
		Prayers.disableAll();
	}

	private boolean clickMappedPrayers(final List<Prayer> list, final boolean b, final Map<Prayer, Prayer> map) {
		boolean b2 = PrayerTask.constants[0] != 0;
		for (final Prayer prayer : list) {
			// Protect Item is skipped in both passes.
			if (refEquals(prayer, Prayer.PROTECT_ITEM)) {
				continue;
			}
			// On the first pass, prayers that conflict with a just-disabled prayer are skipped
			if (isZero(b ? 1 : 0) && isNonZero(map.containsKey(prayer) ? 1 : 0)) {
				continue;
			}
			// On the first pass a disabled prayer is flagged rather than clicked; enabled prayers,
			// and all prayers on the second pass, are clicked.
			if (isZero(Prayers.isEnabled(prayer) ? 1 : 0) && !isNonZero(b ? 1 : 0)) {
				if (isZero(Prayers.isEnabled(prayer) ? 1 : 0)) {
					b2 = (PrayerTask.constants[1] != 0);
				}
			}
			else {
				this.clickPrayer(prayer);
			}
		}
		return (b2 ? 1 : 0) != 0;
	}

	private static boolean intEquals(final int left, final int right) {
		return left == right;
	}

	private boolean containsValue(final int[] array, final int n) {
		// Linear scan; an empty array returns false.
		for (int length = array.length, i = PrayerTask.constants[0]; intLessThan(i, length); ++i) {
			if (intEquals(array[i], n)) {
				return PrayerTask.constants[1] != 0;
			}
		}
		return PrayerTask.constants[0] != 0;
	}

	private static boolean isNull(final Object o) {
		return o == null;
	}

	public abstract int getRegionId();

	private static void initIntConstants() {
		// Indexes 1 to 4 take the string lengths 1, 3, -1 and 2.
		PrayerTask.constants = new int[10];
		PrayerTask.constants[0] = 0;
		PrayerTask.constants[1] = " ".length();
		PrayerTask.constants[2] = "   ".length();
		PrayerTask.constants[3] = -" ".length();
		PrayerTask.constants[4] = "  ".length();
		PrayerTask.constants[5] = 60;
		PrayerTask.constants[6] = 3909;
		PrayerTask.constants[7] = 70;
		PrayerTask.constants[8] = 5538;
		PrayerTask.constants[9] = 8;
	}
}
