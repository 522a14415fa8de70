/*
 * Lists the combat boost potions, each with the weapon style it serves and the skills it raises.
 * forWeapon picks the potions that match the style of the given weapon. getBoost estimates how
 * many levels a potion adds to a skill, working from the level that Skills.getLevel reports.
 */
package toa.tasks;

import com.openosrs.client.util.WeaponMap;
import com.openosrs.client.util.WeaponStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.runelite.api.Item;
import net.runelite.api.Skill;
import net.unethicalite.api.game.Skills;

// Combat boost potions, by the weapon style they serve
public enum SupplyItem
{
	SUPER_COMBAT("Super combat", WeaponStyle.MELEE, Skill.ATTACK, Skill.STRENGTH, Skill.DEFENCE),
	DIVINE_SUPER_COMBAT("Divine super combat", WeaponStyle.MELEE, Skill.ATTACK, Skill.STRENGTH, Skill.DEFENCE),
	RANGING("Ranging", WeaponStyle.RANGE, Skill.RANGED),
	DIVINE_RANGING("Divine ranging", WeaponStyle.RANGE, Skill.RANGED),
	MAGIC("Magic potion", WeaponStyle.MAGIC, Skill.MAGIC),
	DIVINE_MAGIC("Divine magic", WeaponStyle.MAGIC, Skill.MAGIC);

	private final String namePrefix;
	private final WeaponStyle style;
	private final List<Skill> skills;

	SupplyItem(String namePrefix, WeaponStyle style, Skill... skills)
	{
		this.namePrefix = namePrefix;
		this.style = style;
		this.skills = Arrays.asList(skills);
	}

	public String getNamePrefix()
	{
		return namePrefix;
	}

	public List<Skill> getSkills()
	{
		return skills;
	}

	// Levels the potion adds to a skill at the player's base level
	public int getBoost(Skill skill)
	{
		int level = Skills.getLevel(skill);
		switch (skill)
		{
			case ATTACK:
			case STRENGTH:
			case DEFENCE:
				// Integer division truncates the result. Example: level 99 gives 5 + 1485 / 100 =
				// 5 + 14 = 19.
				return 5 + level * 15 / 100;
			case RANGED:
				// Example: level 99 gives 4 + 9 = 13.
				return 4 + level / 10;
			case MAGIC:
				return 4;
			default:
				return 0;
		}
	}

	// The potions for the style of the given weapon (no weapon counts as melee)
	public static List<SupplyItem> forWeapon(Item weapon)
	{
		// A weapon missing from the style map also counts as melee, so the list is never empty.
		// Potions keep their declaration order, with the plain potion before the divine one.
		WeaponStyle style = weapon == null ? WeaponStyle.MELEE : WeaponMap.StyleMap.getOrDefault(weapon.getId(), WeaponStyle.MELEE);
		List<SupplyItem> supplies = new ArrayList<>();
		for (SupplyItem supply : values())
		{
			if (supply.style == style)
			{
				supplies.add(supply);
			}
		}

		return supplies;
	}
}
