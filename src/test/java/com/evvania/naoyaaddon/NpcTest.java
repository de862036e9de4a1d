/*
 * Exercises the two NPC entities on a ticked server: spawning by command and egg, targeting rules,
 * combat states, low-health Flow, Naobito's drinking, chat replies, drops and crash griefing.
 * Tests move time forward with tick. They read behaviour through the npcState string in the NPC's
 * persistent data and through flags in the player's persistent data. The helpers state and idle
 * interpret that string. firstCombatState waits through one combat state and measures the health
 * the target lost. burstDashCrash and airBelow together locate a crash and measure the ground
 * broken there.
 */
package com.evvania.naoyaaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvania.naoyaaddon.entity.NaobitoNPCEntity;
import com.evvania.naoyaaddon.entity.NaoyaNPCEntity;
import com.evvania.naoyaaddon.init.ModItems;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Jobs 25-27: the Naoya and Naobito NPCs, spawned, fighting, chatting and griefing on the stand-in server. */
class NpcTest extends ServerTest {
    /**
     * The NPC's current combat state as a string; idle treats an empty value as not fighting.
     */
    private static String state(Entity npc) {
        return npc.getPersistentData().m_128461_("npcState");
    }

    /**
     * Every loaded entity of the given class, in the level's iteration order; the tests index into
     * this list with get(0) and get(1).
     */
    private <T extends Entity> List<T> all(Class<T> type) {
        return level.m_8583_().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** A living entity of a Cursed Fate entity type (the host mod's curses and Gojo/Sukuna are not in the stand-in). */
    private LivingEntity cursedFateMob(String path, double x, double z) {
        ResourceLocation id = new ResourceLocation("cursedfate", path);
        // The class lock and the null check register each cursedfate id only once, so a second
        // call with the same path reuses the type; the type builds a 0.6 by 1.8 ArmorStand.
        synchronized (NpcTest.class) {
            if (ForgeRegistries.ENTITY_TYPES.getValue(id) == null)
                ForgeRegistries.ENTITY_TYPES.register(id, new EntityType<ArmorStand>(ArmorStand::new, EntityDimensions.m_20395_(0.6F, 1.8F), path));
        }
        return (LivingEntity) summon(id.toString(), x, 0, z);
    }

    /**
     * A state that was never set counts as idle, the same as an explicit "idle".
     */
    private static boolean idle(Entity npc) {
        return state(npc).isEmpty() || state(npc).equals("idle");
    }

    /** Ticks until the NPC enters a combat state and until it leaves it; returns the state and the health its target lost in it. */
    private Object[] firstCombatState(Mob npc, LivingEntity target, int maxTicks) {
        // Phase one waits up to maxTicks for a non-idle state; the target's health is sampled only
        // once the state has begun, so earlier damage is not counted.
        for (int i = 0; i < maxTicks && idle(npc); i++)
            tick(1);
        String entered = state(npc);
        float before = target.m_21223_();
        // Phase two allows at most 40 ticks for the state to end; the assertion below fails if it
        // lasts longer.
        for (int i = 0; i < 40 && !idle(npc); i++)
            tick(1);
        assertTrue(idle(npc), "the state ended");
        // Element 0 is the state name and element 1 the health lost as a float; for example, 400
        // before and 391 after gives 9.
        return new Object[] { entered, before - target.m_21223_() };
    }

    @Test
    void npcsSpawnBySummonAndBySpawnEggWith400Health() {
        ServerPlayer admin = join("Admin");
        command(admin, "/summon naoyaaddon:naoya_npc 5 0 5");
        command(admin, "/summon naoyaaddon:naobito_npc 9 0 5");
        admin.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NAOYA_SPAWN_EGG.get()));
        // The egg is used on the block at y -1, so the NPC stands on top of it, centred at x 2.5
        // and y 0; it is the second Naoya in the list, after the one that was summoned.
        admin.useItemOn(InteractionHand.MAIN_HAND, new BlockPos(2, -1, 2));
        assertTrue(admin.m_21205_().m_41619_(), "the egg is used up");
        admin.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NAOBITO_SPAWN_EGG.get()));
        // Block x -3 gives a centre of -2.5 for the second Naobito.
        admin.useItemOn(InteractionHand.MAIN_HAND, new BlockPos(-3, -1, 2));

        List<NaoyaNPCEntity> naoyas = all(NaoyaNPCEntity.class);
        List<NaobitoNPCEntity> naobitos = all(NaobitoNPCEntity.class);
        assertEquals(2, naoyas.size());
        assertEquals(2, naobitos.size());
        assertEquals(2.5, naoyas.get(1).m_20185_(), 1e-9);
        assertEquals(0.0, naoyas.get(1).m_20186_(), 1e-9);
        assertEquals(-2.5, naobitos.get(1).m_20185_(), 1e-9);
        // All four NPCs start at full health equal to the 400 maximum.
        for (LivingEntity npc : List.of(naoyas.get(0), naoyas.get(1), naobitos.get(0), naobitos.get(1))) {
            assertEquals(400.0F, npc.m_21233_());
            assertEquals(400.0F, npc.m_21223_());
        }
        assertEquals("Naoya Zenin", naoyas.get(0).m_5446_().getString());
        assertEquals("Naobito Zenin", naobitos.get(1).m_5446_().getString());
    }

    @Test
    void naoyaTargetsAHeavenlyRestrictionPlayerAndHurtsHimInACombatState() {
        ServerPlayer toji = join("Toji");
        cf(toji).Technique = "HeavenlyRestriction";
        NaoyaNPCEntity naoya = (NaoyaNPCEntity) summon("naoyaaddon:naoya_npc", 3, 0, 0);
        // Two ticks let Naoya choose his target and record that it uses Heavenly Restriction.
        tick(2);
        assertSame(toji, naoya.m_5448_());
        assertTrue(naoya.getPersistentData().m_128471_("targetIsHR"));

        // Against a Heavenly Restriction target the close-range cooldowns run at 0.6: a strike state opens by tick ~181
        Object[] fight = firstCombatState(naoya, toji, 250);
        // Either close-range strike may open the fight.
        assertTrue(List.of("frame_punch", "followup_kick").contains(fight[0]), "state " + fight[0]);
        assertTrue((float) fight[1] > 7.0F, "the strike hurt the target: " + fight[1]);
    }

    @Test
    void naobitoTargetsHisAttackerAndHurtsHimInACombatState() {
        ServerPlayer steve = join("Steve");
        NaobitoNPCEntity naobito = (NaobitoNPCEntity) summon("naoyaaddon:naobito_npc", 2, 0, 0);
        tick(1);
        // Steve hits Naobito, and the hit is what makes Naobito target him two ticks later.
        steve.m_5706_(naobito);
        assertTrue(naobito.m_21223_() < 400.0F);
        tick(2);
        assertSame(steve, naobito.m_5448_());

        Object[] fight = firstCombatState(naobito, steve, 120);
        assertEquals("frame_punch", fight[0]);
        assertTrue((float) fight[1] > 8.0F, "the frame punch hurt the target: " + fight[1]);
        // The frame punch leaves the inFrame flag in the player's persistent data.
        assertTrue(steve.getPersistentData().m_128471_("inFrame"), "and framed him");
    }

    @Test
    void targetingRulesHeavenlyRestrictionRangeStaringCursesAndFleeingSukuna() {
        // A Heavenly Restriction player 12 blocks away and a player who does not look at Naoya are left alone
        NaoyaNPCEntity naoya = (NaoyaNPCEntity) summon("naoyaaddon:naoya_npc", 0, 0, 0);
        ServerPlayer toji = join("Toji");
        cf(toji).Technique = "HeavenlyRestriction";
        // At x 12 Toji is beyond the 8-block range for Heavenly Restriction; the passer at -6 is
        // within range but does not look at Naoya.
        toji.m_6021_(12, 0, 0);
        ServerPlayer passer = join("Passer");
        passer.m_6021_(-6, 0, 0);
        tick(10);
        assertNull(naoya.m_5448_());
        // ... until the Heavenly Restriction player comes within 8 blocks
        toji.m_6021_(naoya.m_20185_() + 5, 0, naoya.m_20189_());
        tick(3);
        assertSame(toji, naoya.m_5448_());

        // A player who stares at Naoya is targeted
        NaoyaNPCEntity stared = (NaoyaNPCEntity) summon("naoyaaddon:naoya_npc", 300, 0, 0);
        // Each scenario uses its own x (300, 600, 900), far from the NPCs and players of the
        // earlier ones.
        ServerPlayer gazer = join("Gazer");
        gazer.m_6021_(310, 0, 0);
        for (int i = 0; i < 100 && stared.m_5448_() == null; i++) {
            // The gazer is turned toward Naoya's eyes again on every tick, because Naoya may move,
            // for up to 100 ticks.
            gazer.m_7618_(EntityAnchorArgument.Anchor.EYES, stared.m_146892_());
            tick(1);
        }
        assertSame(gazer, stared.m_5448_());

        // Both NPCs hunt Cursed Fate curses
        NaoyaNPCEntity hunter = (NaoyaNPCEntity) summon("naoyaaddon:naoya_npc", 600, 0, 0);
        NaobitoNPCEntity elder = (NaobitoNPCEntity) summon("naoyaaddon:naobito_npc", 600, 0, 6);
        LivingEntity curse = cursedFateMob("cursed_spirit", 610, 3);
        // Waits up to 150 ticks until both NPCs have a target.
        for (int i = 0; i < 150 && (hunter.m_5448_() == null || elder.m_5448_() == null); i++)
            tick(1);
        assertSame(curse, hunter.m_5448_());
        assertSame(curse, elder.m_5448_());

        // Naoya runs from Sukuna
        NaoyaNPCEntity coward = (NaoyaNPCEntity) summon("naoyaaddon:naoya_npc", 900, 0, 0);
        // Sukuna appears 5 blocks east of Naoya; within 30 ticks Naoya must move more than 3
        // blocks west of his spawn at 900.
        cursedFateMob("sukuna", 905, 0);
        tick(30);
        assertTrue(coward.m_20185_() < 897, "Naoya fled west: " + coward.m_20185_());
    }

    @Test
    void flowBelowThirtyPercentHealthAndFallImmunity() {
        ServerPlayer toji = join("Toji");
        cf(toji).Technique = "HeavenlyRestriction";
        NaoyaNPCEntity naoya = (NaoyaNPCEntity) summon("naoyaaddon:naoya_npc", 3, 0, 0);
        // 130 of 400 is 32.5%, above the 30% threshold, so no Flow starts.
        naoya.m_21153_(130);
        tick(2);
        assertFalse(naoya.getPersistentData().m_128471_("npcFlow"), "130 of 400 is above 30 %");
        assertFalse(naoya.m_21023_(MobEffects.f_19596_));
        // 110 of 400 is 27.5%, below the threshold, so Flow begins within one tick.
        naoya.m_21153_(110);
        tick(1);
        assertTrue(naoya.getPersistentData().m_128471_("npcFlow"));
        assertTrue(naoya.m_21023_(MobEffects.f_19596_), "Flow speed");
        assertTrue(naoya.m_21023_(MobEffects.f_19606_), "Flow resistance");

        // Fall damage does not hurt him, other damage does
        console("/damage @e[type=naoyaaddon:naoya_npc,limit=1] 10 minecraft:fall");
        // Ten fall damage leaves health at exactly 110.
        assertEquals(110.0F, naoya.m_21223_());
        console("/damage @e[type=naoyaaddon:naoya_npc,limit=1] 10 minecraft:generic");
        assertTrue(naoya.m_21223_() < 110.0F);
    }

    @Test
    void naobitoDrinksWhenIdleAndStopsWhenHurt() {
        NaobitoNPCEntity naobito = (NaobitoNPCEntity) summon("naoyaaddon:naobito_npc", 0, 0, 0);
        // Drinking begins only after a spell of idling, so up to 2000 ticks are allowed.
        for (int i = 0; i < 2000 && !naobito.drinkingState.equals("drinking"); i++)
            tick(1);
        assertEquals("drinking", naobito.drinkingState);
        assertEquals("animation.naobito.idle_drinking", naobito.getSyncedAnimation());
        assertSame(Items.f_42787_, naobito.m_21205_().m_41720_(), "his flask in hand");

        console("/damage @e[type=naoyaaddon:naobito_npc,limit=1] 2");
        assertTrue(naobito.m_21223_() < 400.0F);
        // Any damage, here 2, resets drinkingState to "none" and empties his hand.
        assertEquals("none", naobito.drinkingState);
        assertTrue(naobito.m_21205_().m_41619_());
    }

    @Test
    void chatRulesNaoyaAndNaobitoAnswerWithinSixtyBlocks() {
        // Naobito answers about his son, to the speaker he then targets
        NaobitoNPCEntity naobito = (NaobitoNPCEntity) summon("naoyaaddon:naobito_npc", 0, 0, -40);
        ServerPlayer steve = join("Steve");
        // Naobito is 40 blocks away, inside the 60-block range, and a message naming Naoya makes
        // him reply; replies come after a delay, so ticks pass before the check.
        server.m_6846_().chat(steve, "where is naoya");
        tick(50);
        assertEquals("<Naobito Zenin> My foolish son.", lastMessage(steve));
        assertSame(steve, naobito.m_5448_());
        // Naobito is removed so that he neither replies nor targets anyone during the Naoya checks
        // that follow.
        naobito.m_146870_();

        ServerPlayer toji = join("Toji");
        cf(toji).Technique = "HeavenlyRestriction"; // Naoya always answers him
        toji.m_146922_(90); // looking toward -x, away from the NPCs
        // Naoya stands 70 blocks away, outside the 60-block range.
        NaoyaNPCEntity naoya = (NaoyaNPCEntity) summon("naoyaaddon:naoya_npc", 70, 0, 0);

        // Beyond 60 blocks: no answer
        server.m_6846_().chat(toji, "toji was the strongest");
        tick(31);
        assertEquals(null, naoya.m_5448_());
        assertFalse(toji.standinMessages.stream().anyMatch(m -> m.startsWith("<Naoya Zenin>")));

        // Within 60: answers the topic and turns on the speaker
        naoya.m_6021_(30, 0, 0);
        server.m_6846_().chat(toji, "toji was the strongest");
        tick(31);
        assertTrue(List.of("<Naoya Zenin> Toji... the only one...", "<Naoya Zenin> The only ones who understand true power.",
                "<Naoya Zenin> Don't speak his name so casually.").contains(lastMessage(toji)), lastMessage(toji));
        assertSame(toji, naoya.m_5448_());

        // An insult with no name needs him to be looked at; one naming him does not
        toji.standinMessages.clear();
        // Toji faces -x while Naoya is at +30, so an insult with no name gets no reply, and the
        // last message is Toji's own chat line.
        server.m_6846_().chat(toji, "you are trash");
        tick(31);
        assertEquals("<Toji> you are trash", lastMessage(toji));
        // Naming Naoya brings a reply even though Toji still looks away.
        server.m_6846_().chat(toji, "naoya is trash");
        tick(31);
        assertEquals("<Naoya Zenin> Who? Me!?", lastMessage(toji));

    }

    @Test
    void bothDropTheirFabricOnKill() {
        summon("naoyaaddon:naoya_npc", 0, 0, 0);
        summon("naoyaaddon:naobito_npc", 20, 0, 0);
        console("/kill @e[type=naoyaaddon:naoya_npc]");
        console("/kill @e[type=naoyaaddon:naobito_npc]");
        // Drops are counted by item id plus owner, told apart by x: Naoya died at 0 and Naobito at
        // 20, so x 10 splits them; merge sums stacks that share a key.
        Map<String, Integer> drops = new TreeMap<>();
        for (ItemEntity item : all(ItemEntity.class))
            drops.merge(ForgeRegistries.ITEMS.getKey(item.m_32055_().m_41720_()) + (item.m_20185_() < 10 ? " naoya" : " naobito"),
                    item.m_32055_().m_41613_(), Integer::sum);
        // Map equality ignores the TreeMap's ordering; each NPC drops two of his fabric and one
        // cursed amethyst bottle, and Naobito also drops a honey bottle.
        assertEquals(Map.of("naoyaaddon:arrogant_sorcerer_fabric naoya", 2, "cursedfate:cursed_amethyst_bottle naoya", 1,
                "naoyaaddon:old_sorcerer_fabric naobito", 2, "minecraft:honey_bottle naobito", 1,
                "cursedfate:cursed_amethyst_bottle naobito", 1), drops);
    }

    /** Drives Naobito until his burst dash throws the player, then until the player crashes; returns where. */
    private BlockPos burstDashCrash(NaobitoNPCEntity naobito, ServerPlayer steve) {
        // Whenever Naobito is within 9 blocks and not mid-attack, Steve is moved 20 blocks west of
        // him to give the dash room; this repeats for up to 600 ticks until the throw flag
        // appears.
        for (int i = 0; i < 600 && !steve.getPersistentData().m_128471_("flowThrownProjectile"); i++) {
            if (naobito.m_20270_(steve) < 9 && !naobito.isInCombatState())
                steve.m_6021_(naobito.m_20185_() - 20, 0, naobito.m_20189_());
            tick(1);
        }
        assertTrue(steve.getPersistentData().m_128471_("flowThrownProjectile"), "the burst dash threw the player");
        assertEquals(0, steve.getPersistentData().m_128451_("flowThrownTicks"), "each throw's flight is timed afresh");
        // Then up to 100 ticks until the flight ends and the throw flag is cleared.
        for (int i = 0; i < 100 && steve.getPersistentData().m_128471_("flowThrownProjectile"); i++)
            tick(1);
        assertFalse(steve.getPersistentData().m_128441_("customFlowCrashDamage"), "the player crashed");
        // The crash position, which airBelow inspects.
        return steve.m_20183_();
    }

    /**
     * Counts air blocks in the 5 by 5 square one layer below the position, from 0 to 25.
     */
    private int airBelow(BlockPos at) {
        int air = 0;
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++)
                if (level.m_8055_(at.m_7918_(dx, -1, dz)).m_60795_())
                    air++;
        return air;
    }

    @Test
    void npcCrashGriefingFollowsProjectionDestruction() {
        ServerPlayer steve = join("Steve");
        // Resistance at amplifier 4 (level V) blocks the damage, so Steve survives both crashes.
        command(steve, "/effect give @s minecraft:resistance 1000 4 true");
        NaobitoNPCEntity naobito = (NaobitoNPCEntity) summon("naoyaaddon:naobito_npc", 20, 0, 0);
        tick(1);
        // Hitting Naobito makes him target Steve.
        steve.m_5706_(naobito);

        command(steve, "/projectiondestruction false");
        BlockPos crash = burstDashCrash(naobito, steve);
        // With destruction off, all 25 blocks under the crash must remain.
        assertEquals(0, airBelow(crash), "no block broken with projectiondestruction false");

        command(steve, "/projectiondestruction true");
        crash = burstDashCrash(naobito, steve);
        // With destruction on, more than 5 of the 25 blocks must be air.
        assertTrue(airBelow(crash) > 5, "the crash broke the ground: " + airBelow(crash));
    }
}
