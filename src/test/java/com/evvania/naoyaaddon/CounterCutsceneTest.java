/*
 * Tests the counter cutscene, in which an attacker's hit on a dashing Projection user becomes a
 * scripted scene that hides and anchors both players and ends by crashing the victim. Helpers
 * build the players each case needs: tough ones with 100 max health, Heavenly Restriction
 * attackers, and dashers holding 118 in continuous mode. Tests either force a scene by command or
 * arrange the natural conditions, then step ticks and check the scene entity, anchoring, health,
 * crash flags and cooldowns. assertCrashed holds the crash end state that the normal ending and
 * both logout cases share, and countered checks that a hit either starts a scene or lands, never
 * both.
 */
package com.evvania.naoyaaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvania.naoyaaddon.entity.CounterCutsceneEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Jobs 6, 22, 23, 24: the counter cutscene, forced and natural, logout mid-scene, and attacks from downed players. */
class CounterCutsceneTest extends ServerTest {
    /**
     * Scans every entity in the level; an empty list means no scene is running.
     */
    private List<CounterCutsceneEntity> cutscenes() {
        return level.m_8583_().stream().filter(e -> e instanceof CounterCutsceneEntity).map(e -> (CounterCutsceneEntity) e).toList();
    }

    /**
     * True only when the entity tested is an ArmorStand carrying a tag that begins with
     * cutscene_anchor_; any other result is treated as not anchored.
     */
    private static boolean anchored(ServerPlayer p) {
        return p.m_20202_() instanceof ArmorStand stand && stand.m_19880_().stream().anyMatch(t -> t.startsWith("cutscene_anchor_"));
    }

    /** A player with 100 max health, so the cutscene's 60 damage leaves the crash state visible. */
    private ServerPlayer tough(String name) {
        ServerPlayer p = join(name);
        // 80 added to the base 20 gives 100 max health; each modifier gets its own random UUID, so
        // several tough players can be built in one test.
        p.m_21051_(Attributes.f_22276_).m_22118_(new AttributeModifier(UUID.randomUUID(), "test", 80, AttributeModifier.Operation.ADDITION));
        // Set to 100 to match the new maximum, which later assertions expect before any damage.
        p.m_21153_(100);
        return p;
    }

    /** A Heavenly Restriction player (by Cursed Fate technique name). */
    private ServerPlayer hr(String name) {
        ServerPlayer p = join(name);
        cf(p).Technique = "HeavenlyRestriction";
        return p;
    }

    /** A Projection user (the technique given at login) holding the dash key (118) in continuous mode, at x. */
    private ServerPlayer dasher(String name, int x) {
        ServerPlayer p = tough(name);
        // Moved by console command so each dasher stands at its own x.
        console("/tp " + name + " " + x + " 0 0");
        // The continuous flag is set straight in persistent data, skipping the sneak-press toggle
        // the other test classes use.
        p.getPersistentData().m_128379_("dashModeContinuous", true);
        cf(p).AbilityToCast = 118;
        return p;
    }

    /** Presses and releases Cursed Fate's Immense Punch (57). */
    private void immensePunch(ServerPlayer p) {
        cf(p).AbilityToCast = 57;
        // One tick lets the press register before it is cleared; the counter then depends on how
        // long ago it happened (cutsceneConditions shows 21 ticks is too late).
        tick(1);
        cf(p).AbilityToCast = 0;
    }

    private boolean burnout(ServerPlayer p) {
        return p.m_21023_(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("cursedfate", "burnout")));
    }

    private void assertCrashed(ServerPlayer victim) {
        CompoundTag d = victim.getPersistentData();
        // 100 max health minus the scene's 60 damage leaves 40.
        assertEquals(40, victim.m_21223_(), 1e-4);
        assertTrue(d.m_128471_("projectionCrashing"));
        assertTrue(d.m_128471_("naoya_isStunnedCrashing"));
        // Knocked down for 200 ticks counted from the current game time, so this must run on the
        // tick the crash happens.
        assertEquals(level.m_46467_() + 200, d.m_128454_("knockedDownUntil"));
        assertTrue(burnout(victim));
    }

    @Test
    void forceCutsceneAnchorsHidesAndCrashesTheVictimAtTick680() {
        ServerPlayer maki = join("Maki");
        ServerPlayer naoya = tough("Naoya");
        // A forced scene needs no dash or Heavenly Restriction: Maki is the attacker, Naoya the
        // victim.
        command(maki, "/forcecutscene Maki Naoya");
        CounterCutsceneEntity scene = cutscenes().get(0);
        assertEquals(maki.m_20148_(), scene.attackerId);
        assertEquals(naoya.m_20148_(), scene.victimId);
        assertTrue(maki.m_20145_() && naoya.m_20145_());
        // Anchors are checked after two ticks, not at the command itself.
        tick(2);
        assertTrue(anchored(maki) && anchored(naoya));

        // With the command's tick counted as scene tick 1, 678 more reach 679, one short of the
        // end, so health is still full.
        tick(678); // scene tick 679
        assertEquals(100, naoya.m_21223_(), 1e-4);
        assertTrue(anchored(naoya));
        tick(1); // scene tick 680
        assertCrashed(naoya);
        assertTrue(cutscenes().isEmpty());
        assertFalse(naoya.m_20145_() || maki.m_20145_());
        assertFalse(anchored(naoya) || anchored(maki));
        // No armor stand is left, so both anchors are removed when the scene ends.
        assertTrue(level.m_8583_().stream().noneMatch(e -> e instanceof ArmorStand));
        // 200 ticks is the knockedDownUntil span checked in assertCrashed.
        tick(200); // the crash ends in weakness and slowness
        assertFalse(naoya.getPersistentData().m_128471_("projectionCrashing"));
        assertTrue(naoya.m_21023_(MobEffects.f_19613_) && naoya.m_21023_(MobEffects.f_19597_));
    }

    @Test
    void naturalCounterPicksOneOfSeveralVictimsAndSetsTheCooldown() {
        ServerPlayer maki = hr("Maki");
        // Maki stands 30 from Naoya and 60 from Naobito; both dashers meet the dash condition.
        console("/tp Maki -30 0 0");
        ServerPlayer naoya = dasher("Naoya", 0);
        ServerPlayer naobito = dasher("Naobito", 30);
        tick(2);
        assertTrue(naoya(naoya).ProjectionDashing && naoya(naobito).ProjectionDashing);
        immensePunch(maki);

        // Both hits arrive before the next tick; only one becomes a scene, picked at the end of
        // that tick.
        console("/damage Naoya 3 generic by Maki");
        console("/damage Naobito 3 generic by Maki");
        tick(1); // the queued pick runs at the end of the next tick
        long now = level.m_46467_();
        List<CounterCutsceneEntity> scenes = cutscenes();
        assertEquals(1, scenes.size());
        // Which dasher is picked is not fixed, so the test learns the victim from the scene and
        // checks the other one separately.
        ServerPlayer picked = naoya.m_20148_().equals(scenes.get(0).victimId) ? naoya : naobito;
        ServerPlayer other = picked == naoya ? naobito : naoya;
        assertEquals(maki.m_20148_(), scenes.get(0).attackerId);
        assertEquals(100, picked.m_21223_(), 1e-4); // the hit became the cutscene
        // 3 damage from 100 leaves 97: the unpicked hit is applied once no scene claims it.
        assertEquals(97, other.m_21223_(), 1e-4); // the other takes its hit after all
        assertFalse(naoya(picked).ProjectionDashing);
        assertTrue(picked.m_20145_() && maki.m_20145_());
        // Both attacker and victim get a 100-tick cooldown counted from the pick tick.
        assertEquals(now + 100, maki.getPersistentData().m_128454_("cutsceneCooldown"));
        assertEquals(now + 100, picked.getPersistentData().m_128454_("cutsceneCooldown"));
    }

    @Test
    void victimLoggingOutMidCutsceneIsCrashedAndTheSceneEnds() {
        ServerPlayer maki = join("Maki");
        ServerPlayer naoya = tough("Naoya");
        command(maki, "/forcecutscene Maki Naoya");
        tick(100);
        // Logs the victim out through the server's player list at scene tick 100; the crash is
        // applied on the spot, without waiting for the scene's end.
        server.m_6846_().m_11286_(naoya);
        assertCrashed(naoya);
        assertTrue(naoya.m_21023_(MobEffects.f_19613_) && naoya.m_21023_(MobEffects.f_19597_));
        assertTrue(cutscenes().isEmpty());
        assertFalse(anchored(maki) || maki.m_20145_());
    }

    @Test
    void attackerLoggingOutMidCutsceneCrashesAndFreesTheVictim() {
        ServerPlayer maki = join("Maki");
        ServerPlayer naoya = tough("Naoya");
        command(maki, "/forcecutscene Maki Naoya");
        tick(100);
        // Same as above but the attacker leaves; the victim is still crashed and freed.
        server.m_6846_().m_11286_(maki);
        assertCrashed(naoya);
        assertTrue(cutscenes().isEmpty());
        assertFalse(anchored(naoya) || naoya.m_20145_());
        tick(200);
        assertTrue(naoya.m_21023_(MobEffects.f_19613_));
    }

    @Test
    void knockedDownOrMovementStunnedPlayersCannotAttack() {
        ServerPlayer toji = join("Toji");
        ServerPlayer target = tough("Target");
        // A 5-second movement stun blocks the attack outright.
        console("/effect give Toji cursedfate:movement_stun 5");
        toji.m_5706_(target);
        assertEquals(100, target.m_21223_(), 1e-4);

        toji.m_21195_(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("cursedfate", "movement_stun")));
        // Knocked down for 10 ticks: both the direct attack and damage attributed to Toji by
        // command must be blocked.
        toji.getPersistentData().m_128356_("knockedDownUntil", level.m_46467_() + 10);
        toji.m_5706_(target);
        console("/damage Target 5 generic by Toji");
        assertEquals(100, target.m_21223_(), 1e-4);

        tick(10); // knocked down no longer
        toji.m_5706_(target);
        // Once the knockdown time has passed the same attack lands, taking health from 100 to 99.
        assertEquals(99, target.m_21223_(), 1e-4);
    }

    /** Hits the victim; true if a counter cutscene on it started. A hit that is no counter lands. */
    private boolean countered(ServerPlayer attacker, ServerPlayer victim) {
        // Health before the hit: if a scene started, health must be unchanged, and if not it must
        // have dropped, which the assertion checks both ways.
        float health = victim.m_21223_();
        attacker.m_5706_(victim);
        boolean started = cutscenes().stream().anyMatch(s -> victim.m_20148_().equals(s.victimId));
        assertEquals(started, victim.m_21223_() == health);
        return started;
    }

    @Test
    void cutsceneConditions() {
        ServerPlayer maki = hr("Maki");
        ServerPlayer gojo = join("Gojo");
        cf(gojo).Technique = "Limitless";
        ServerPlayer naoya = dasher("Naoya", 0);
        ServerPlayer slow = dasher("Slow", 10);
        // Output 89 is low enough to refuse the counter, as the first check below shows.
        cf(slow).Output = 89;
        ServerPlayer idle = tough("Idle");
        ServerPlayer second = dasher("Second", 30);
        tick(2);
        immensePunch(maki);
        immensePunch(gojo);

        assertFalse(countered(maki, slow)); // dashing at output 89
        assertFalse(countered(maki, idle)); // Projection user not dashing
        assertFalse(countered(gojo, naoya)); // attacker without Heavenly Restriction
        // The punch was pressed before these 21 ticks; by then the counter window has closed.
        tick(21);
        assertFalse(countered(maki, naoya)); // Immense Punch 21 ticks ago

        // A fresh punch rearms Maki for the positive case.
        immensePunch(maki);
        assertTrue(countered(maki, naoya)); // the attack path
        long started = level.m_46467_();
        assertEquals(started + 100, naoya.getPersistentData().m_128454_("cutsceneCooldown"));
        // 98 ticks plus the punch's one tick bring game time to started + 99, one before the
        // cooldown ends, so Maki's hit on Second is refused.
        tick(98);
        immensePunch(maki); // tick 99 of the cooldown
        assertFalse(countered(maki, second));
        // At started + 100 Maki's cooldown has run out and the counter is allowed again.
        tick(1);
        assertEquals(started + 100, level.m_46467_());
        assertTrue(countered(maki, second));
    }
}
