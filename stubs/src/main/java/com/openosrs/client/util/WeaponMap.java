// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package com.openosrs.client.util;

import java.util.HashMap;
import java.util.Map;

/** The attack style of weapons by item id; a weapon that is not listed counts as melee for its callers. */
public class WeaponMap {
	public static Map<Integer, WeaponStyle> StyleMap = new HashMap<>();

	static {
		// ranged
		StyleMap.put(20997, WeaponStyle.RANGE); // twisted bow
		StyleMap.put(12926, WeaponStyle.RANGE); // toxic blowpipe
		StyleMap.put(11235, WeaponStyle.RANGE); // dark bow
		StyleMap.put(25865, WeaponStyle.RANGE); // bow of faerdhinen
		StyleMap.put(26374, WeaponStyle.RANGE); // zaryte crossbow
		StyleMap.put(11785, WeaponStyle.RANGE); // armadyl crossbow
		StyleMap.put(28922, WeaponStyle.RANGE); // tonalztics of ralos
		// magic
		StyleMap.put(27275, WeaponStyle.MAGIC); // tumeken's shadow
		StyleMap.put(22323, WeaponStyle.MAGIC); // sanguinesti staff
		StyleMap.put(12899, WeaponStyle.MAGIC); // trident of the swamp
		StyleMap.put(11907, WeaponStyle.MAGIC); // trident of the seas
		StyleMap.put(21006, WeaponStyle.MAGIC); // kodai wand
	}
}
