/*
 * Makes nearby Naoya NPCs answer server chat and react to players who stand close and stare at
 * them. onServerChat lowercases the message and gathers living Naoya entities within 60 blocks.
 * For each NPC it tests the pattern groups in a fixed order and rolls a reply chance. The first
 * NPC that picks a line gets it in pendingChat with a random chatDelay and targets the sender.
 * onLivingTick does the same for nearby staring players, checking once every 20 ticks per NPC that
 * has no target; neither handler sends chat itself.
 */
package com.evvania.naoyaaddon.events;

import com.evvania.naoyaaddon.entity.NaoyaNPCEntity;

import cursedfate.network.CursedfateModVariables;

import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "naoyaaddon")
public class NaoyaChatListener {

	/**
	 * Shared by both handlers for the chance rolls and for picking a line evenly from each
	 * response array.
	 */
	private static final Random RANDOM = new Random();

	private static final Pattern GENDER_PATTERN = Pattern.compile("(?i)\\b(i'm a|i am a|im a)\\s+(woman|girl|female)\\b");
	private static final String[] GENDER_RESPONSES = {
			"You're not worth my time.",
			"I only respect true strength.",
			"Don't bore me.",
			"I'm looking for a real fight, not a conversation.",
			"Didn't ask."
	};

	private static final Pattern DISRESPECT_DIRECT = Pattern.compile("(?i)\\b(bum|trash|loser|weak)\\b");
	/**
	 * Matches "naoya" and an insult in either order anywhere in the message, so it fires whether
	 * or not the player is looking at the NPC; the direct pattern only counts while the player
	 * looks.
	 */
	private static final Pattern DISRESPECT_INDIRECT = Pattern.compile("(?i)(\\b(naoya)\\b.*\\b(bum|trash|loser|weak)\\b)|(\\b(bum|trash|loser|weak)\\b.*\\b(naoya)\\b)");
	private static final String[] DISRESPECT_RESPONSES = {
			"Who? Me!?"
	};

	private static final Pattern SPEED_DIRECT = Pattern.compile("(?i)\\b(slow|run|can't catch me|cant catch me)\\b");
	private static final Pattern SPEED_INDIRECT = Pattern.compile("(?i)(\\b(naoya)\\b.*\\b(slow|run|catch)\\b)|(\\b(slow|run|catch)\\b.*\\b(naoya)\\b)");
	private static final String[] SPEED_RESPONSES = {
			"I'm lagging...", "Try keeping up.", "You're literally moving in slow motion.",
			"Say that to my face.", "Watch your mouth.", "You're pathetic."
	};

	private static final Pattern MAKI_PATTERN = Pattern.compile("(?i)\\b(maki)\\b");
	private static final String[] MAKI_RESPONSES = {
			"Don't even mention her around me.", "Don't ever compare me to that fraud."
	};

	private static final Pattern TOJI_PATTERN = Pattern.compile("(?i)\\b(toji|sorcerer killer)\\b");
	private static final String[] TOJI_RESPONSES = {
			"Toji... the only one...", "The only ones who understand true power.", "Don't speak his name so casually."
	};

	private static final Pattern MEGUMI_PATTERN = Pattern.compile("(?i)\\b(megumi|fushiguro|head of the clan)\\b");
	private static final String[] MEGUMI_RESPONSES = {
			"I refuse to acknowledge that potential man as the head.", "He's an outsider. He has no rights.", "Don't ever compare me to that fraud."
	};
	private static final String[] APPROACH_RESPONSES = {
			"Go away.", "Don't stand so close to me.", "And who are you?"
	};

	/**
	 * Compares the player's normalized view vector with the normalized vector from the player's
	 * eyes to the NPC's eyes; a dot product above 0.90 means the angle between them is under about
	 * 25.8 degrees.
	 */
	private static boolean isLookingAt(Player player, NaoyaNPCEntity naoya) {
		Vec3 playerLook = player.m_20252_(1.0F).m_82541_();
		Vec3 directionToNaoya = naoya.m_146892_().m_82546_(player.m_146892_()).m_82541_();
		double dot = playerLook.m_82526_(directionToNaoya);
		return dot > 0.90D;
	}

	@SubscribeEvent
	public static void onServerChat(ServerChatEvent event) {
		ServerPlayer player = event.getPlayer();
		// Works on the server only; stops if there is no player or the level is client side.
		if (player == null || player.m_9236_().f_46443_) return;

		// Reads the player's technique name from the Cursedfate capability, or an empty string
		// when the capability is absent.
		String playerTech = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.map(vars -> vars.Technique)
				.orElse("");

		String msgStr = event.getMessage().getString().toLowerCase();

		AABB searchBox = player.m_20191_().m_82400_(60.0D);
		// The box grows 60 blocks on every side of the player's bounding box, and only living NPCs
		// are kept.
		List<NaoyaNPCEntity> nearbyNaoyas = player.m_9236_().m_6443_(NaoyaNPCEntity.class, searchBox, n -> n.m_6084_());

		for (NaoyaNPCEntity naoya : nearbyNaoyas) {
			boolean lookingAtNaoya = isLookingAt(player, naoya);
			String selectedResponse = null;

			// A technique containing "heavenly", "gifted" or "restriction", in any case, makes
			// replies certain; otherwise the roll passes only for 0 to 59, which is 60 of 100
			// values.
			boolean isHeavenlyRestriction = playerTech != null && (playerTech.toLowerCase().contains("heavenly") || playerTech.toLowerCase().contains("gifted") || playerTech.toLowerCase().contains("restriction"));
			int replyChance = isHeavenlyRestriction ? 100 : 60;

			if (GENDER_PATTERN.matcher(msgStr).find()) {
				if (RANDOM.nextInt(100) < replyChance) selectedResponse = GENDER_RESPONSES[RANDOM.nextInt(GENDER_RESPONSES.length)];
			} else if ((lookingAtNaoya && DISRESPECT_DIRECT.matcher(msgStr).find()) || DISRESPECT_INDIRECT.matcher(msgStr).find()) {
				if (RANDOM.nextInt(100) < replyChance) selectedResponse = DISRESPECT_RESPONSES[RANDOM.nextInt(DISRESPECT_RESPONSES.length)];
			} else if ((lookingAtNaoya && SPEED_DIRECT.matcher(msgStr).find()) || SPEED_INDIRECT.matcher(msgStr).find()) {
				if (RANDOM.nextInt(100) < replyChance) selectedResponse = SPEED_RESPONSES[RANDOM.nextInt(SPEED_RESPONSES.length)];
			} else if (MAKI_PATTERN.matcher(msgStr).find()) {
				if (RANDOM.nextInt(100) < replyChance) selectedResponse = MAKI_RESPONSES[RANDOM.nextInt(MAKI_RESPONSES.length)];
			} else if (TOJI_PATTERN.matcher(msgStr).find()) {
				if (RANDOM.nextInt(100) < replyChance) selectedResponse = TOJI_RESPONSES[RANDOM.nextInt(TOJI_RESPONSES.length)];
			} else if (MEGUMI_PATTERN.matcher(msgStr).find()) {
				if (RANDOM.nextInt(100) < replyChance) selectedResponse = MEGUMI_RESPONSES[RANDOM.nextInt(MEGUMI_RESPONSES.length)];
			}

			if (selectedResponse != null) {
				naoya.pendingChat = selectedResponse;
				// The delay is 10 to 30 inclusive, because nextInt(21) returns 0 to 20.
				naoya.chatDelay = 10 + RANDOM.nextInt(21);
				// The sender becomes this NPC's target, and the break keeps every other nearby NPC
				// from answering the same message.
				naoya.m_6710_(player);
				break;
			}
		}
	}

	@SubscribeEvent
	public static void onLivingTick(LivingEvent.LivingTickEvent event) {
		// Runs on the server only, and only on ticks divisible by 20.
		if (!(event.getEntity() instanceof NaoyaNPCEntity naoya) || naoya.m_9236_().m_5776_() || naoya.f_19797_ % 20 != 0) return;
		// An NPC that already has a target makes no approach remarks.
		if (naoya.m_5448_() != null) return;

		AABB area = naoya.m_20191_().m_82400_(5.0D);
		// Checks players within 5 blocks who are alive and not spectators.
		for (Player player : naoya.m_9236_().m_6443_(Player.class, area, p -> p.m_6084_() && !p.m_5833_())) {
			String playerTech = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
					.map(vars -> vars.Technique)
					.orElse("");

			if (isLookingAt(player, naoya)) {
				// Each staring player gives a 1 in 150 chance per check, and the first success
				// sets the line and ends the scan. Unlike chat replies, no target is set here.
				if (RANDOM.nextInt(150) == 0) {
					naoya.pendingChat = APPROACH_RESPONSES[RANDOM.nextInt(APPROACH_RESPONSES.length)];
					naoya.chatDelay = 10 + RANDOM.nextInt(21);
					break;
				}
			}
		}
	}
}
