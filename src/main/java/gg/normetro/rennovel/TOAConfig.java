package gg.normetro.rennovel;

import net.runelite.client.config.Config;
import net.runelite.client.config.ConfigGroup;
import net.runelite.client.config.ConfigItem;
import net.runelite.client.config.ConfigStorageBox;
import net.runelite.client.plugins.squire.bankloadouts.BankLoadout;
import net.runelite.client.plugins.squire.equipment.EquipmentSetup;
import toa.tasks.CombatPrayer;
import toa.tasks.Room;

@ConfigGroup("squireautotoa")
public interface TOAConfig extends Config
{
	@ConfigItem(
		keyName = "loadout",
		name = "Bank loadout",
		description = "Bank loadout to take into the raid",
		position = 0
	)
	default ConfigStorageBox<BankLoadout> loadout()
	{
		return new ConfigStorageBox<>();
	}

	@ConfigItem(
		keyName = "worldsHopping",
		name = "Worlds",
		description = "Worlds to hop between (empty: any suitable world)",
		position = 1
	)
	default String worldsHopping()
	{
		return "";
	}

	@ConfigItem(
		keyName = "disableHopping",
		name = "Disable hopping",
		description = "Do not hop worlds",
		position = 2
	)
	default boolean disableHopping()
	{
		return false;
	}

	@ConfigItem(
		keyName = "firstRoom",
		name = "First path",
		description = "The path to enter first",
		position = 3
	)
	default Room firstRoom()
	{
		return Room.APMEKEN;
	}

	@ConfigItem(
		keyName = "secondRoom",
		name = "Second path",
		description = "The path to enter second",
		position = 4
	)
	default Room secondRoom()
	{
		return Room.CRONDIS;
	}

	@ConfigItem(
		keyName = "thirdRoom",
		name = "Third path",
		description = "The path to enter third",
		position = 5
	)
	default Room thirdRoom()
	{
		return Room.HET;
	}

	@ConfigItem(
		keyName = "fourthRoom",
		name = "Fourth path",
		description = "The path to enter fourth",
		position = 6
	)
	default Room fourthRoom()
	{
		return Room.SCABARAS;
	}

	@ConfigItem(
		keyName = "meleePrayer",
		name = "Melee prayer",
		description = "Boost prayer used with melee weapons",
		position = 7
	)
	default CombatPrayer meleePrayer()
	{
		return CombatPrayer.PIETY;
	}

	@ConfigItem(
		keyName = "rangePrayer",
		name = "Ranged prayer",
		description = "Boost prayer used with ranged weapons",
		position = 8
	)
	default CombatPrayer rangePrayer()
	{
		return CombatPrayer.RIGOUR;
	}

	@ConfigItem(
		keyName = "magePrayer",
		name = "Magic prayer",
		description = "Boost prayer used with magic weapons",
		position = 9
	)
	default CombatPrayer magePrayer()
	{
		return CombatPrayer.AUGURY;
	}

	@ConfigItem(
		keyName = "dehydration",
		name = "Dehydration",
		description = "Dehydration invocation is on",
		position = 10
	)
	default boolean dehydration()
	{
		return false;
	}

	@ConfigItem(
		keyName = "overlyDraining",
		name = "Overly draining",
		description = "Overly draining invocation is on",
		position = 11
	)
	default boolean overlyDraining()
	{
		return false;
	}

	@ConfigItem(
		keyName = "redX",
		name = "Red X",
		description = "Use the red X method in Ba-Ba's room",
		position = 12
	)
	default boolean redX()
	{
		return false;
	}

	@ConfigItem(
		keyName = "keepBack",
		name = "Keep back",
		description = "Keep back from Akkha",
		position = 13
	)
	default boolean keepBack()
	{
		return false;
	}

	@ConfigItem(
		keyName = "butterfly",
		name = "Butterfly",
		description = "Use the butterfly method on Akkha",
		position = 14
	)
	default boolean butterfly()
	{
		return false;
	}

	@ConfigItem(
		keyName = "babaAttackStyle",
		name = "Ba-Ba gear",
		description = "Gear setup for attacking Ba-Ba",
		position = 15
	)
	default ConfigStorageBox<EquipmentSetup> babaAttackStyle()
	{
		return new ConfigStorageBox<>();
	}

	@ConfigItem(
		keyName = "babaSpecialStyle",
		name = "Ba-Ba spec gear",
		description = "Gear setup for special attacks on Ba-Ba",
		position = 16
	)
	default ConfigStorageBox<EquipmentSetup> babaSpecialStyle()
	{
		return new ConfigStorageBox<>();
	}

	@ConfigItem(
		keyName = "babaBaboonAttackStyle",
		name = "Baboon gear",
		description = "Gear setup for attacking baboons",
		position = 17
	)
	default ConfigStorageBox<EquipmentSetup> babaBaboonAttackStyle()
	{
		return new ConfigStorageBox<>();
	}

	@ConfigItem(
		keyName = "babaBoulderAttackStyle",
		name = "Boulder gear",
		description = "Gear setup for clearing Ba-Ba's boulders",
		position = 18
	)
	default ConfigStorageBox<EquipmentSetup> babaBoulderAttackStyle()
	{
		return new ConfigStorageBox<>();
	}

	@ConfigItem(
		keyName = "gearSwapZebak",
		name = "Zebak gear",
		description = "Gear setup for attacking Zebak",
		position = 19
	)
	default ConfigStorageBox<EquipmentSetup> gearSwapZebak()
	{
		return new ConfigStorageBox<>();
	}

	@ConfigItem(
		keyName = "specGearZebak",
		name = "Zebak spec gear",
		description = "Gear setup for special attacks on Zebak",
		position = 20
	)
	default ConfigStorageBox<EquipmentSetup> specGearZebak()
	{
		return new ConfigStorageBox<>();
	}

	@ConfigItem(
		keyName = "kephriGearSwap",
		name = "Kephri gear",
		description = "Gear setup for attacking Kephri",
		position = 21
	)
	default ConfigStorageBox<EquipmentSetup> kephriGearSwap()
	{
		return new ConfigStorageBox<>();
	}

	@ConfigItem(
		keyName = "kephriSpecialGear",
		name = "Kephri spec gear",
		description = "Gear setup for special attacks on Kephri",
		position = 22
	)
	default ConfigStorageBox<EquipmentSetup> kephriSpecialGear()
	{
		return new ConfigStorageBox<>();
	}

	@ConfigItem(
		keyName = "kephriMelee",
		name = "Kephri melee gear",
		description = "Gear setup for melee scarabs",
		position = 23
	)
	default ConfigStorageBox<EquipmentSetup> kephriMelee()
	{
		return new ConfigStorageBox<>();
	}

	@ConfigItem(
		keyName = "kephriRanger",
		name = "Kephri ranged gear",
		description = "Gear setup for ranged scarabs",
		position = 24
	)
	default ConfigStorageBox<EquipmentSetup> kephriRanger()
	{
		return new ConfigStorageBox<>();
	}

	@ConfigItem(
		keyName = "kephriMager",
		name = "Kephri mage gear",
		description = "Gear setup for mage scarabs",
		position = 25
	)
	default ConfigStorageBox<EquipmentSetup> kephriMager()
	{
		return new ConfigStorageBox<>();
	}

	@ConfigItem(
		keyName = "kephriSwarm",
		name = "Kephri swarm gear",
		description = "Gear setup for Kephri's swarms",
		position = 26
	)
	default ConfigStorageBox<EquipmentSetup> kephriSwarm()
	{
		return new ConfigStorageBox<>();
	}

	@ConfigItem(
		keyName = "meleeGearAkkha",
		name = "Akkha melee gear",
		description = "Gear setup for meleeing Akkha",
		position = 27
	)
	default ConfigStorageBox<EquipmentSetup> meleeGearAkkha()
	{
		return new ConfigStorageBox<>();
	}

	@ConfigItem(
		keyName = "rangeGearAkkha",
		name = "Akkha ranged gear",
		description = "Gear setup for ranging Akkha",
		position = 28
	)
	default ConfigStorageBox<EquipmentSetup> rangeGearAkkha()
	{
		return new ConfigStorageBox<>();
	}

	@ConfigItem(
		keyName = "mageGearAkkha",
		name = "Akkha mage gear",
		description = "Gear setup for maging Akkha",
		position = 29
	)
	default ConfigStorageBox<EquipmentSetup> mageGearAkkha()
	{
		return new ConfigStorageBox<>();
	}

	@ConfigItem(
		keyName = "shadowAttackStyle",
		name = "Akkha shadow gear",
		description = "Gear setup for attacking Akkha's shadows",
		position = 30
	)
	default ConfigStorageBox<EquipmentSetup> shadowAttackStyle()
	{
		return new ConfigStorageBox<>();
	}

	@ConfigItem(
		keyName = "obeliskGear",
		name = "Obelisk gear",
		description = "Gear setup for the Wardens' obelisk",
		position = 31
	)
	default ConfigStorageBox<EquipmentSetup> obeliskGear()
	{
		return new ConfigStorageBox<>();
	}

	@ConfigItem(
		keyName = "rangedP2Warden",
		name = "P2 Warden ranged gear",
		description = "Gear setup for ranging the P2 Warden",
		position = 32
	)
	default ConfigStorageBox<EquipmentSetup> rangedP2Warden()
	{
		return new ConfigStorageBox<>();
	}

	@ConfigItem(
		keyName = "mageP2Warden",
		name = "P2 Warden mage gear",
		description = "Gear setup for maging the P2 Warden",
		position = 33
	)
	default ConfigStorageBox<EquipmentSetup> mageP2Warden()
	{
		return new ConfigStorageBox<>();
	}

	@ConfigItem(
		keyName = "skullsGear",
		name = "Skulls gear",
		description = "Gear setup for the P3 skulls",
		position = 34
	)
	default ConfigStorageBox<EquipmentSetup> skullsGear()
	{
		return new ConfigStorageBox<>();
	}

	@ConfigItem(
		keyName = "finalWardenGear",
		name = "P3 Warden gear",
		description = "Gear setup for the P3 Warden",
		position = 35
	)
	default ConfigStorageBox<EquipmentSetup> finalWardenGear()
	{
		return new ConfigStorageBox<>();
	}

	@ConfigItem(
		keyName = "finalWardenSpec",
		name = "P3 Warden spec gear",
		description = "Gear setup for special attacks on the P3 Warden",
		position = 36
	)
	default ConfigStorageBox<EquipmentSetup> finalWardenSpec()
	{
		return new ConfigStorageBox<>();
	}

	@ConfigItem(
		keyName = "anonymize",
		name = "Anonymize loot",
		description = "Leave the player name out of loot messages",
		position = 37
	)
	default boolean anonymize()
	{
		return false;
	}

	@ConfigItem(
		keyName = "webhookUrl",
		name = "Loot webhook URL",
		description = "Webhook that loot messages are posted to (empty: none)",
		position = 38
	)
	default String webhookUrl()
	{
		return "";
	}
}
