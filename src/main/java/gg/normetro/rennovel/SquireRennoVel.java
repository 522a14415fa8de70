package gg.normetro.rennovel;

import toa.tasks.LootTracker;
import toa.tasks.LootWebhook;
import toa.tasks.TileHighlightOverlay;
import toa.tasks.NpcHullOverlay;
import toa.tasks.GraphicsObjectOverlay;
import toa.tasks.ProjectileOverlay;
import toa.tasks.HighlightOverlay;
import toa.tasks.GroundObjectOverlay;
import toa.tasks.HazardOverlay;
import toa.tasks.EnterNextPathTask;
import toa.tasks.PreventLogoutTask;
import toa.tasks.GrabPickaxeTask;
import toa.tasks.SolveLightPuzzle;
import toa.tasks.ObeliskPrayers;
import toa.tasks.WardenPrayers;
import toa.tasks.ElidinisP3Prayers;
import toa.tasks.TumekenPhase3PrayerTask;
import toa.tasks.BabaPrayerTask;
import toa.tasks.BoulderDashTask;
import toa.tasks.RedXCycleTask;
import toa.tasks.AttackBabaTask;
import toa.tasks.AttackBaboonsTask;
import toa.tasks.DodgeBoulderTask;
import toa.tasks.DodgeFloorTilesTask;
import toa.tasks.MoveNextToRubbleTask;
import toa.tasks.BabboonPrayerHandler;
import toa.tasks.PillarVentTask;
import toa.tasks.BaboonDodgeTask;
import toa.tasks.LootChestRoom;
import toa.tasks.KephriAttackTask;
import toa.tasks.SilkApplyTask;
import toa.tasks.ScarabCrackTask;
import toa.tasks.DrinkAmbrosiaTask;
import toa.tasks.DrinkBrewTask;
import toa.tasks.DrinkPotionTask;
import toa.tasks.DrinkPrayerTask;
import toa.tasks.DrinkRestoreTask;
import toa.tasks.DrinkStaminaTask;
import toa.tasks.DropSuppliesTask;
import toa.tasks.EatFoodTask;
import toa.tasks.CurePoisonTask;
import toa.tasks.SmellingSaltsTask;
import toa.tasks.UseSunKerisSpecialTask;
import toa.tasks.AkkhaPrayerTask;
import toa.tasks.AkkhaShadowAttackTask;
import toa.tasks.AkkhaLureTask;
import toa.tasks.MemoryPuzzleTask;
import toa.tasks.SkipAkkhaDps;
import toa.tasks.AttackAkkhaButterfly;
import toa.tasks.ElectricSkullDodgeTask;
import toa.tasks.SolidifyDodgeTask;
import toa.tasks.SafespotTask;
import toa.tasks.FinalPhaseTask;
import toa.tasks.AttackP1Warden;
import toa.tasks.AttackSkullsTask;
import toa.tasks.DodgeBoulderTask2;
import toa.tasks.DodgeLightningTask;
import toa.tasks.DodgeTilesTask;
import toa.tasks.Sleeper;
import toa.tasks.AttackZebakTask;
import toa.tasks.AvoidBloodCloudTask;
import toa.tasks.ClearBoulderTask;
import toa.tasks.DodgePoisonSplatTask;
import toa.tasks.DodgeWaveTask;
import toa.tasks.HandleZebakPrayersTask;
import toa.tasks.MoveOffPoisonTask;
import toa.tasks.MoveToCenterTask;
import toa.tasks.EscapeWaterTask;
import toa.tasks.RunningWaterTask;
import toa.tasks.MageScarabTask;
import toa.tasks.MeleeScarabTask;
import toa.tasks.KephriSwarmMedicTask;
import toa.tasks.SwarmAttackTask;
import toa.tasks.DungDodgeTask;
import toa.tasks.EggKillTask;
import toa.tasks.KephriPrayerTask;
import toa.tasks.DungAvoidTask;
import toa.tasks.BestSpotTask;
import toa.tasks.LightPuzzleTask;
import toa.tasks.MatchPuzzleTask;
import toa.tasks.ObeliskPuzzleTask;
import toa.tasks.PressureOrderTask;
import toa.tasks.ProgressPuzzleTask;
import toa.tasks.PuzzlePrayerHandler;
import toa.tasks.UfoDodgeTask;
import toa.tasks.ChargeSpotTask;
import toa.tasks.ObeliskSwapping;
import toa.tasks.ClaimSuppliesTask;
import toa.tasks.DecantPotionsTask;
import toa.tasks.WithdrawSuppliesTask;
import toa.tasks.BankingTask;
import toa.tasks.ClaimDeathItemsTask;
import toa.tasks.ClaimRewardsOutsideTask;
import toa.tasks.CreateToaPartyTask;
import toa.tasks.EnterToaTask;
import toa.tasks.WorldHopTask;
import toa.tasks.RunEnergyTask;
import toa.tasks.LogoutTask;
import toa.tasks.GraphicsTracker;
import toa.tasks.NpcTracker;
import toa.tasks.NpcTracker2;
import toa.tasks.OverlayData;
import toa.tasks.HitsplatTracker;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.google.inject.Provides;

import gg.normetro.rennovel.overlay.debug.DebugOverlay;
import gg.normetro.client.plugins.SquirePlugin;
import gg.normetro.client.plugins.SquireUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Set;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.NPC;
import net.runelite.api.events.ChatMessage;
import net.runelite.api.events.SoundEffectPlayed;
import net.runelite.client.config.ConfigManager;
import net.runelite.client.eventbus.EventBus;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.game.ItemStack;
import net.runelite.client.plugins.PluginDescriptor;
import net.runelite.client.plugins.loottracker.LootReceived;
import net.runelite.client.ui.overlay.OverlayManager;
import net.unethicalite.api.entities.NPCs;
import net.unethicalite.api.game.Vars;
import net.unethicalite.client.Static;

@PluginDescriptor(
		name = "Squire Auto TOA",
		description = "Different helpers/automation for TOA",
		enabledByDefault = false
)
@SquireUtil
public class SquireRennoVel extends SquirePlugin {
	@Inject
	private TOAConfig config;

	@Inject
	private NpcTracker2 npcTracker2;

	@Inject
	private NpcTracker npcTracker;

	@Inject
	private OverlayData overlayData;

	@Inject
	private GraphicsTracker graphicsTracker;

	@Inject
	private LootTracker lootTracker;

	@Inject
	private HitsplatTracker hitsplatTracker;

	@Inject
	private HighlightOverlay highlightOverlay;

	@Inject
	private TileHighlightOverlay tileHighlightOverlay;

	@Inject
	private GroundObjectOverlay groundObjectOverlay;

	@Inject
	private ProjectileOverlay projectileOverlay;

	@Inject
	private NpcHullOverlay npcHullOverlay;

	@Inject
	private GraphicsObjectOverlay graphicsObjectOverlay;

	@Inject
	private DebugOverlay debugOverlay;

	@Inject
	private HazardOverlay hazardOverlay;

	// must run before the static sets below are built
	static {
		initConstants();
		initStrings();
	}

	private static final Set<Integer> lootItemIds = ImmutableSet.of(
			getInt(127), getInt(128), getInt(129), getInt(130),
			getInt(131), getInt(132), getInt(133)
	);

	private static final Set<Integer> mutedSoundIds = ImmutableSet.of(getInt(100), getInt(101), getInt(102), getInt(103), getInt(104), getInt(105),
			new Integer[]{
					getInt(106),
					getInt(107),
					getInt(108),
					getInt(109),
					getInt(110),
					getInt(111),
					getInt(112),
					getInt(113),
					getInt(114),
					getInt(115),
					getInt(116),
					getInt(117),
					getInt(118),
					getInt(119),
					getInt(120),
					getInt(121),
					getInt(122),
					getInt(123),
					getInt(124),
					getInt(125),
					getInt(126)
			});
	private int waveNumber = getInt(1);
	private int phase = getInt(0);
	@Inject
	private OverlayManager overlayManager;
	@Inject
	private ConfigManager configManager;

	public int getPhase() {
		return this.phase;
	}

	private boolean enabled = getBoolean(0);
	@Inject
	private EventBus eventBus;
	private int startCount = getInt(0);
	private int chatCountA = getInt(0);
	private int streak = getInt(0);
	private boolean flagged = getBoolean(0);
	private boolean ready = getBoolean(0);

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public int getStreak() {
		return this.streak;
	}

	public boolean isNpcIdIn(final int... ids) {
		return isNearestNpcMatching(npc -> {
			for (int id : ids) {
				if (id == npc.getId()) {
					return getBoolean(3);
				}
			}
			return getBoolean(0);
		});
	}

	public int getStartCount() {
		return this.startCount;
	}

	private static String decryptDes(String data, String secret) {
		try {
			SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(new String(new byte[]{77, 68, 53})).digest(secret.getBytes(StandardCharsets.UTF_8)), getInt(10)), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(2, key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private static String decryptBlowfish(String data, String secret) {
		try {
			SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance(new String(new byte[]{77, 68, 53})).digest(secret.getBytes(StandardCharsets.UTF_8)), "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(2, key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private static String[] strings;

	private static void initStrings() {
		strings = new String[getInt(6)];
		strings[getInt(0)] = decryptDes("EzeCME1nIvs2BlP4ZsX95NEmu6G3cNjgl9EsdAk1B58=", "WOCwn");
		strings[getInt(3)] = decryptDes("zHjaMG1FVIXk2zQeGzyNxuG+4U27rGk6", "Pzjiv");
		strings[getInt(4)] = decryptBlowfish("BKYUdQLSKviaYCyRZlkDxQ==", "UyGVw");
		strings[getInt(5)] = decryptBlowfish("Of220VZ+Ifs=", "GRjla");
	}

	@Subscribe
	public void onChatMessage(ChatMessage message) {
		if (isTrue(message.getMessage().startsWith(strings[getInt(0)]) ? 1 : 0)) {
			startCount = startCount + getInt(3);
			streak = getInt(0);
		}

		if (isTrue(message.getMessage().contains(strings[getInt(3)]) ? 1 : 0)) {
			chatCountA = chatCountA + getInt(3);
			streak = getInt(0);
		}

		if (isTrue(message.getMessage().contains(strings[getInt(4)]) ? 1 : 0)) {
			streak += getInt(3);
		}
	}

	public int getChatCountA() {
		return this.chatCountA;
	}

	@Subscribe
	public void onSoundEffect(SoundEffectPlayed played) {
		if (isTrue(mutedSoundIds.contains(played.getSoundId()) ? 1 : 0)) {
			played.consume();
		}
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public boolean isFlagged() {
		return this.flagged;
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	public boolean isReady() {
		return this.ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public int getWaveNumber() {
		return this.waveNumber;
	}

	public void setWaveNumber(int waveNumber) {
		this.waveNumber = waveNumber;
	}

	public void reset() {
		setWaveNumber(getInt(32));
		setReady(getBoolean(0));
	}

	@Provides
	TOAConfig provideConfig(ConfigManager manager) {
		return manager.getConfig(TOAConfig.class);
	}

	@Subscribe
	public void onLootReceived(LootReceived lootReceived) {
		if (isZero(lootReceived.getName().contains(strings[getInt(5)]) ? 1 : 0)) {
			return;
		}

		int supplies = Static.getClient().getVarbitValue(getInt(99));

		Collection<ItemStack> items = lootReceived.getItems();

		LootWebhook.sendLootMessage(
				items.stream()
						.filter(i -> lootItemIds.contains(i.getId()))
						.findFirst()
						.orElse(null),
				items,
				String.valueOf(supplies),
				config.anonymize());
	}

	@Override
	protected void onStart() {
		try {
			this.enabled = getBoolean(0);
			this.flagged = getBoolean(0);
			this.ready = getBoolean(0);
			this.startCount = getInt(0);
			this.streak = getInt(0);
			this.chatCountA = getInt(0);
			this.npcTracker2.reset();
			this.graphicsTracker.reset();
			this.overlayData.reset();

			this.eventBus.register(this.npcTracker2);
			this.eventBus.register(this.overlayData);
			this.eventBus.register(this.npcTracker);
			this.eventBus.register(this.graphicsTracker);
			this.eventBus.register(this.lootTracker);
			this.eventBus.register(this.hitsplatTracker);

			this.overlayManager.add(this.highlightOverlay);
			this.overlayManager.add(this.tileHighlightOverlay);
			this.overlayManager.add(this.groundObjectOverlay);
			this.overlayManager.add(this.projectileOverlay);
			this.overlayManager.add(this.npcHullOverlay);
			this.overlayManager.add(this.graphicsObjectOverlay);
			this.overlayManager.add(this.debugOverlay);
			this.overlayManager.add(this.hazardOverlay);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		this.eventBus.unregister(this.npcTracker2);
		this.eventBus.unregister(this.overlayData);
		this.eventBus.unregister(this.npcTracker);
		this.eventBus.unregister(this.graphicsTracker);
		this.eventBus.unregister(this.lootTracker);
		this.eventBus.unregister(this.hitsplatTracker);

		this.overlayManager.remove(this.highlightOverlay);
		this.overlayManager.remove(this.tileHighlightOverlay);
		this.overlayManager.remove(this.groundObjectOverlay);
		this.overlayManager.remove(this.projectileOverlay);
		this.overlayManager.remove(this.npcHullOverlay);
		this.overlayManager.remove(this.graphicsObjectOverlay);
		this.overlayManager.remove(this.debugOverlay);
		this.overlayManager.remove(this.hazardOverlay);
	}

	@Override
	protected Class<?>[] tasks() {
		return new Class<?>[]{
				ClaimDeathItemsTask.class,
				BankingTask.class,
				CreateToaPartyTask.class,
				EnterToaTask.class,
				WorldHopTask.class,
				RunEnergyTask.class,
				UseSunKerisSpecialTask.class,
				PillarVentTask.class,
				BaboonDodgeTask.class,
				BabboonPrayerHandler.class,
				BoulderDashTask.class,
				MoveNextToRubbleTask.class,
				DodgeFloorTilesTask.class,
				AttackBabaTask.class,
				AttackBaboonsTask.class,
				DodgeBoulderTask.class,
				BabaPrayerTask.class,
				RedXCycleTask.class,
				RunningWaterTask.class,
				AttackZebakTask.class,
				ClearBoulderTask.class,
				DodgeWaveTask.class,
				HandleZebakPrayersTask.class,
				MoveOffPoisonTask.class,
				MoveToCenterTask.class,
				DodgePoisonSplatTask.class,
				AvoidBloodCloudTask.class,
				EscapeWaterTask.class,
				MatchPuzzleTask.class,
				PressureOrderTask.class,
				LightPuzzleTask.class,
				ObeliskPuzzleTask.class,
				PuzzlePrayerHandler.class,
				ProgressPuzzleTask.class,
				KephriAttackTask.class,
				KephriPrayerTask.class,
				KephriSwarmMedicTask.class,
				BestSpotTask.class,
				SwarmAttackTask.class,
				MageScarabTask.class,
				MeleeScarabTask.class,
				DungAvoidTask.class,
				DungDodgeTask.class,
				EggKillTask.class,
				SolveLightPuzzle.class,
				GrabPickaxeTask.class,
				AkkhaPrayerTask.class,
				AkkhaShadowAttackTask.class,
				AkkhaLureTask.class,
				MemoryPuzzleTask.class,
				AttackAkkhaButterfly.class,
				SkipAkkhaDps.class,
				EnterNextPathTask.class,
				ClaimSuppliesTask.class,
				WithdrawSuppliesTask.class,
				PreventLogoutTask.class,
				SilkApplyTask.class,
				EatFoodTask.class,
				SmellingSaltsTask.class,
				DrinkPotionTask.class,
				DrinkBrewTask.class,
				DrinkRestoreTask.class,
				DrinkAmbrosiaTask.class,
				DropSuppliesTask.class,
				CurePoisonTask.class,
				DrinkPrayerTask.class,
				ScarabCrackTask.class,
				ChargeSpotTask.class,
				UfoDodgeTask.class,
				ObeliskPrayers.class,
				ObeliskSwapping.class,
				AttackP1Warden.class,
				ElectricSkullDodgeTask.class,
				WardenPrayers.class,
				SolidifyDodgeTask.class,
				SafespotTask.class,
				FinalPhaseTask.class,
				AttackSkullsTask.class,
				DodgeTilesTask.class,
				Sleeper.class,
				ElidinisP3Prayers.class,
				TumekenPhase3PrayerTask.class,
				DodgeLightningTask.class,
				DodgeBoulderTask2.class,
				LootChestRoom.class,
				ClaimRewardsOutsideTask.class,
				DecantPotionsTask.class,
				DrinkStaminaTask.class,
				LogoutTask.class
		};
	}

	public NPC getNearestNpc() {
		return NPCs.getNearest(getVarpValue());
	}

	public int getVarpValue() {
		return Vars.getVarp(1683);
	}

	public boolean isNearestNpcMatching(Predicate<NPC> predicate) {
		NPC nearestNpc = getNearestNpc();
		// only living NPCs count as a match
		return (nearestNpc != null && isTrue((predicate = (Predicate<NPC>) predicate.and(npc -> isZero(npc.isDead() ? 1 : 0))).test(nearestNpc) ? 1 : 0));
	}

	private static int[] constants;

	private static boolean isTrue(int value) {
		return value != 0;
	}

	private static boolean isZero(int value) {
		return value == 0;
	}

	private static boolean getBoolean(int index) {
		return constants[index] != 0;
	}

	private static int getInt(int index) {
		return constants[index];
	}

	private static void initConstants() {
		constants = new int[134];
		constants[0] = 0;
		constants[1] = 50;
		constants[2] = 97;
		constants[3] = 1;
		constants[4] = 2;
		constants[5] = 3;
		constants[6] = 4;
		constants[7] = 5;
		constants[8] = 6;
		constants[9] = 7;
		constants[10] = 8;
		constants[11] = 9;
		constants[12] = 10;
		constants[13] = 11;
		constants[14] = 12;
		constants[15] = 13;
		constants[16] = 14;
		constants[17] = 15;
		constants[18] = 16;
		constants[19] = 17;
		constants[20] = 18;
		constants[21] = 19;
		constants[22] = 20;
		constants[23] = 21;
		constants[24] = 22;
		constants[25] = 23;
		constants[26] = 24;
		constants[27] = 25;
		constants[28] = 26;
		constants[29] = 27;
		constants[30] = 28;
		constants[31] = 29;
		constants[32] = 30;
		constants[33] = 31;
		constants[34] = 32;
		constants[35] = 33;
		constants[36] = 34;
		constants[37] = 35;
		constants[38] = 36;
		constants[39] = 37;
		constants[40] = 38;
		constants[41] = 39;
		constants[42] = 40;
		constants[43] = 41;
		constants[44] = 42;
		constants[45] = 43;
		constants[46] = 44;
		constants[47] = 45;
		constants[48] = 46;
		constants[49] = 47;
		constants[50] = 48;
		constants[51] = 49;
		constants[52] = 51;
		constants[53] = 52;
		constants[54] = 53;
		constants[55] = 54;
		constants[56] = 55;
		constants[57] = 56;
		constants[58] = 57;
		constants[59] = 58;
		constants[60] = 59;
		constants[61] = 60;
		constants[62] = 61;
		constants[63] = 62;
		constants[64] = 63;
		constants[65] = 64;
		constants[66] = 65;
		constants[67] = 66;
		constants[68] = 67;
		constants[69] = 68;
		constants[70] = 69;
		constants[71] = 70;
		constants[72] = 71;
		constants[73] = 72;
		constants[74] = 73;
		constants[75] = 74;
		constants[76] = 75;
		constants[77] = 76;
		constants[78] = 77;
		constants[79] = 78;
		constants[80] = 79;
		constants[81] = 80;
		constants[82] = 81;
		constants[83] = 82;
		constants[84] = 83;
		constants[85] = 84;
		constants[86] = 85;
		constants[87] = 86;
		constants[88] = 87;
		constants[89] = 88;
		constants[90] = 89;
		constants[91] = 90;
		constants[92] = 91;
		constants[93] = 92;
		constants[94] = 93;
		constants[95] = 94;
		constants[96] = 95;
		constants[97] = 96;
		constants[98] = 1683;
		constants[99] = 14380;
		constants[100] = 2690;
		constants[101] = 2688;
		constants[102] = 2664;
		constants[103] = 2685;
		constants[104] = 2670;
		constants[105] = 2684;
		constants[106] = 2689;
		constants[107] = 2662;
		constants[108] = 2679;
		constants[109] = 2678;
		constants[110] = 1982;
		constants[111] = 2666;
		constants[112] = 2668;
		constants[113] = 2687;
		constants[114] = 2691;
		constants[115] = 2667;
		constants[116] = 2675;
		constants[117] = 2677;
		constants[118] = 2676;
		constants[119] = 2665;
		constants[120] = 2669;
		constants[121] = 2682;
		constants[122] = 2680;
		constants[123] = 2686;
		constants[124] = 3826;
		constants[125] = 3825;
		constants[126] = 2663;
		constants[127] = 26219;
		constants[128] = 25975;
		constants[129] = 27277;
		constants[130] = 25985;
		constants[131] = 27232;
		constants[132] = 27229;
		constants[133] = 27226;
	}

}
