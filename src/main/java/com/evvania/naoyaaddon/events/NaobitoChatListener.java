/*
 * Lets nearby Naobito NPCs answer chat and sometimes speak to players facing them. The chat
 * handler checks live NPCs within 60 blocks and tests topics in a fixed priority order. It hands
 * the first match to one NPC through its pendingChat and chatDelay fields and makes the speaker
 * its target. The tick handler runs once a second for each untargeted NPC and may queue an
 * approach line the same way, without setting a target.
 */
package com.evvania.naoyaaddon.events;

import com.evvania.naoyaaddon.entity.NaobitoNPCEntity;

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
public class NaobitoChatListener {

    /**
     * One shared generator serves every chance roll and response pick in both handlers.
     */
    private static final Random RANDOM = new Random();

    // Pattern for Speed/Frame/Slow (with "direct address" heuristic)
    // Exact match of words (case insensitive)
    private static final Pattern SPEED_DIRECT = Pattern.compile("(?i)\\b(slow|fast|catch me|frame)\\b");
    /**
     * Matches without the player looking, when "naobito" and a keyword appear in either order.
     * Here bare "catch" is enough, while the direct pattern needs "catch me"; "naobito can you
     * catch" matches.
     */
    private static final Pattern SPEED_INDIRECT = Pattern
            .compile("(?i)(\\b(naobito)\\b.*\\b(slow|fast|catch|frame)\\b)|(\\b(slow|fast|catch|frame)\\b.*\\b(naobito)\\b)");

    /**
     * Single-entry arrays make RANDOM.nextInt(length) always return 0, so the same line is always
     * chosen.
     */
    private static final String[] SPEED_RESPONSES = {
            "Can you even see 24 frames?"
    };

    // Pattern for Old/Boomer
    private static final Pattern DISRESPECT_DIRECT = Pattern
            .compile("(?i)\\b(old|boomer|weak|past your prime)\\b");
    private static final Pattern DISRESPECT_INDIRECT = Pattern
            .compile("(?i)(\\b(naobito)\\b.*\\b(old|boomer|weak|past your prime)\\b)|(\\b(old|boomer|weak|past your prime)\\b.*\\b(naobito)\\b)");

    private static final String[] DISRESPECT_RESPONSES = {
            "Respect your elders."
    };

    // Pattern for Alcohol
    private static final Pattern ALCOHOL_PATTERN = Pattern
            .compile("(?i)\\b(drink|sake|alcohol|drunk)\\b");

    /**
     * This topic has no indirect pattern, so only a player looking at the NPC gets these lines.
     */
    private static final String[] ALCOHOL_RESPONSES = {
            "*Burp...*",
            "A good drink is all I ask for."
    };

    // Other patterns
    private static final Pattern MAKI_PATTERN = Pattern.compile("(?i)\\b(maki)\\b");
    private static final String[] MAKI_RESPONSES = { "She belongs with the servants." };

    private static final Pattern TOJI_PATTERN = Pattern.compile("(?i)\\b(toji|sorcerer killer)\\b");
    private static final String[] TOJI_RESPONSES = { "A stain on the Zenin name." };

    private static final Pattern MEGUMI_PATTERN = Pattern.compile("(?i)\\b(megumi|fushiguro|head of the clan)\\b");
    private static final String[] MEGUMI_RESPONSES = { "If Gojo falls, the clan is his... ridiculous." };

    private static final Pattern NAOYA_PATTERN = Pattern.compile("(?i)\\b(naoya)\\b");
    private static final String[] NAOYA_RESPONSES = { "My foolish son." };

    private static final String[] APPROACH_RESPONSES = {
            "What do you want?",
            "Don't bother me."
    };

    // Used instead of APPROACH_RESPONSES while drinkingState is "drinking"
    private static final String[] APPROACH_DRINKING_RESPONSES = {
            "What do you want?",
            "Don't bother me.",
            "*takes a sip from his flask*"
    };

    /**
     * Normalizes the look vector and the direction between the two eye positions, then compares
     * their dot product with 0.9. That allows about 25.8 degrees off centre.
     */
    private static boolean isLookingAt(Player player, NaobitoNPCEntity entity) {
        Vec3 look = player.m_20252_(1.0F).m_82541_();
        Vec3 dir = entity.m_146892_().m_82546_(player.m_146892_()).m_82541_();
        return look.m_82526_(dir) > 0.9;
    }

    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // The early return leaves no work for chat events that carry no player.
        if (player == null) return;
        // Only process on the server side
        if (player.m_9236_().f_46443_) return;

        // Lowercasing is redundant with the (?i) flags but harmless; the text is computed once for
        // all NPCs.
        String message = event.getMessage().getString().toLowerCase();

        // 60 Block Range
        AABB searchBox = player.m_20191_().m_82400_(60.0D);
        List<NaobitoNPCEntity> nearbyEntities = player.m_9236_().m_6443_(
                NaobitoNPCEntity.class,
                searchBox,
                e -> e.m_6084_());

        for (NaobitoNPCEntity entity : nearbyEntities) {
            // Looking is checked per NPC, so an NPC the player faces can take a direct keyword
            // that others ignore.
            boolean lookingAtNaobito = isLookingAt(player, entity);
            String responseToSay = null;
            // nextInt(100) yields 0..99, so a threshold of 100 always passes; the roll still
            // consumes a random value.
            int chanceThreshold = 100; // 100% Threshold

            // Only the first matching branch is used. "naobito you're old and slow" matches
            // SPEED_INDIRECT first, so the disrespect topic is never tried.
            if ((lookingAtNaobito && SPEED_DIRECT.matcher(message).find()) || SPEED_INDIRECT.matcher(message).find()) {
                if (RANDOM.nextInt(100) < chanceThreshold) {
                    responseToSay = SPEED_RESPONSES[RANDOM.nextInt(SPEED_RESPONSES.length)];
                }
            } else if ((lookingAtNaobito && DISRESPECT_DIRECT.matcher(message).find()) || DISRESPECT_INDIRECT.matcher(message).find()) {
                if (RANDOM.nextInt(100) < chanceThreshold) {
                    responseToSay = DISRESPECT_RESPONSES[RANDOM.nextInt(DISRESPECT_RESPONSES.length)];
                }
            } else if (lookingAtNaobito && ALCOHOL_PATTERN.matcher(message).find()) {
                if (RANDOM.nextInt(100) < chanceThreshold) {
                    responseToSay = ALCOHOL_RESPONSES[RANDOM.nextInt(ALCOHOL_RESPONSES.length)];
                }
            } else if (MAKI_PATTERN.matcher(message).find()) {
                if (RANDOM.nextInt(100) < chanceThreshold) {
                    responseToSay = MAKI_RESPONSES[RANDOM.nextInt(MAKI_RESPONSES.length)];
                }
            } else if (TOJI_PATTERN.matcher(message).find()) {
                if (RANDOM.nextInt(100) < chanceThreshold) {
                    responseToSay = TOJI_RESPONSES[RANDOM.nextInt(TOJI_RESPONSES.length)];
                }
            } else if (MEGUMI_PATTERN.matcher(message).find()) {
                if (RANDOM.nextInt(100) < chanceThreshold) {
                    responseToSay = MEGUMI_RESPONSES[RANDOM.nextInt(MEGUMI_RESPONSES.length)];
                }
            } else if (NAOYA_PATTERN.matcher(message).find()) {
                if (RANDOM.nextInt(100) < chanceThreshold) {
                    responseToSay = NAOYA_RESPONSES[RANDOM.nextInt(NAOYA_RESPONSES.length)];
                }
            }

            if (responseToSay != null) {
                // A later match overwrites any line still queued on this NPC.
                entity.pendingChat = responseToSay;
                // Conversational delay of 1 - 2.5 seconds
                entity.chatDelay = 20 + RANDOM.nextInt(30);
                // Target the player he responds to
                entity.m_6710_(player);
                // The responder is the first NPC, in query order, whose checks produce a line; the
                // rest keep their state.
                break; // Only one responds per message trigger
            }
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // The pattern cast both filters to Naobito NPCs and binds the typed variable.
        if (!(event.getEntity() instanceof NaobitoNPCEntity entity)) return;
        if (entity.m_9236_().m_5776_()) return;

        // Look for unprovoked approaches every 20 ticks (1 second cadence)
        if (entity.f_19797_ % 20 != 0) return;
        if (entity.m_5448_() != null) return; // Already in combat or tracking someone

        // 5 Block trigger radius
        AABB window = entity.m_20191_().m_82400_(5.0D);
        List<Player> players = entity.m_9236_().m_6443_(
                Player.class,
                window,
                p -> p.m_6084_() && !p.m_5833_());

        for (Player p : players) {
            if (isLookingAt(p, entity)) {
                // 0.4% trigger once every second -> very random rare interaction
                if (RANDOM.nextInt(250) == 0) {
                    String chat;
                    // The comparison on the literal keeps a null drinkingState from throwing.
                    if ("drinking".equals(entity.drinkingState)) {
                        chat = APPROACH_DRINKING_RESPONSES[RANDOM.nextInt(APPROACH_DRINKING_RESPONSES.length)];
                    } else {
                        chat = APPROACH_RESPONSES[RANDOM.nextInt(APPROACH_RESPONSES.length)];
                    }
                    entity.pendingChat = chat;
                    // Gives a 20..49 tick delay, the same as chat replies; no target is set, so
                    // later checks still run.
                    entity.chatDelay = 20 + RANDOM.nextInt(30);
                    // Only a successful roll stops the loop, so each facing player gets a 1-in-250
                    // roll. With two such players the chance per second is 1-(249/250)², about
                    // 0.8%.
                    break;
                }
            }
        }
    }
}
