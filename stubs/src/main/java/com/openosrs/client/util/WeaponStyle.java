// Stand-in of the host client: only what the plugin calls, doing the plain work (see README).
package com.openosrs.client.util;

public enum WeaponStyle {
	MELEE, RANGE, MAGIC
}
