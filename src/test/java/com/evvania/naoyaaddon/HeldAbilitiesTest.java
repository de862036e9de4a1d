/*
 * Exercises the addon's held abilities (the 115 guard or parry, the 117 barrage or orbital
 * barrage, the 118 dash with its burst and Heart Punch forms) plus passives such as Supreme
 * Instinct dodges, afterimage trails and Falling Blossom Emotion, all by setting Cursed Fate's
 * AbilityToCast and stepping ticks. steve() builds the shared caster and must run first in every
 * test, since press, release and data read the steve field. Tests needing client input connect a
 * Minecraft client to Steve, drive its attack key with client ticks, and disconnect in finally.
 * Assertions read the addon's and Cursed Fate's player variables, persistent-data flags, energy
 * and cooldowns.
 */
package com.evvania.naoyaaddon;

import static org.junit.jupiter.api.Assertions.*;

import com.evvania.naoyaaddon.entity.ProjectionFrameEntity;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Jobs 14, 16, 17, 19, 20, 21 and their rules: held abilities 115, 117, 118 pressed through Cursed Fate's AbilityToCast. */
class HeldAbilitiesTest extends ServerTest {
    /**
     * Set by steve(); null until then, so every helper reading it needs steve() called first.
     */
    private ServerPlayer steve;

    /** Steve, a ProjectionSorcery user (login) whose slots 1-6 hold 113-118 (innate menu), yaw 0 facing +Z; game time past 30. */
    private void steve() {
        steve = join("Steve");
        cf(steve).InnateMenuOpened = true;
        // Thirty ticks let the login setup run, filling the technique and ability slots checked
        // next.
        tick(30);
        assertEquals("ProjectionSorcery", cf(steve).Technique);
        assertEquals(118.0, cf(steve).AbilityNum6);
    }

    /** Alex at (0, 0, z) facing Steve, with the given extra max health and attack damage. */
    private ServerPlayer alex(double z, double health, double attack) {
        ServerPlayer alex = join("Alex");
        alex.m_6034_(0, 0, z);
        // Yaw 180 faces -Z, toward Steve at the origin, so Alex's attacks come from Steve's front.
        alex.m_146922_(180);
        alex.m_21051_(Attributes.f_22276_).m_22118_(new AttributeModifier("hp", health, AttributeModifier.Operation.ADDITION));
        alex.m_21051_(Attributes.f_22281_).m_22118_(new AttributeModifier("atk", attack, AttributeModifier.Operation.ADDITION));
        // Health filled to the new maximum: the base 20 plus the extra.
        alex.m_21153_(20 + (float) health);
        return alex;
    }

    /**
     * The value stays set after the ticks, so the press keeps being held until release or another
     * press.
     */
    private void press(int id, int ticks) {
        cf(steve).AbilityToCast = id;
        tick(ticks);
    }

    private void release() {
        // Releasing is pressing 0 for one tick, the tick on which held abilities see the key let
        // go.
        press(0, 1);
    }

    private CompoundTag data() {
        return steve.getPersistentData();
    }

    private long frames() {
        return level.m_8583_().stream().filter(e -> e instanceof ProjectionFrameEntity).count();
    }

    /** Dashing with the attack key held on Steve's client, until the Heart Punch windup plays. */
    private void windUpHeartPunch(Minecraft client) {
        client.f_91066_.f_92096_.m_7249_(true);
        cf(steve).AbilityToCast = 118;
        // At most 40 ticks, so a windup that never plays fails the later assertions instead of
        // looping forever; each step ticks the server, then the client.
        for (int i = 0; i < 40 && !data().m_128471_("heartPunchWindupPlaying"); i++) {
            tick(1);
            client.clientTick();
        }
    }

    /** Sneak-press 118: toggles the dash mode. */
    private void toggleDashMode() {
        // Sneaking during the press is what makes 118 a toggle; sneak is cleared only after the
        // release so later presses dash.
        steve.m_20260_(true);
        press(118, 1);
        release();
        steve.m_20260_(false);
    }

    @Test
    void frameBlockGuardsWithDurabilityAndIsHeavyWhenSneaking() {
        steve();
        // 80 extra attack on the base 1 makes the 81 hit, above the 70 heavy guard.
        ServerPlayer alex = alex(2, 0, 80);
        press(115, 1);
        assertTrue(naoya(steve).FlowBlockActive);
        assertEquals(30f, data().m_128457_("flowBlockDurability"));
        release();
        steve.m_20260_(true);
        press(115, 1);
        // Sneaking gives the heavy guard: 70 durability instead of 30.
        assertEquals(70f, data().m_128457_("flowBlockDurability"));
        alex.m_5706_(steve); // 81 from the front: guarded, but it breaks the guard
        // Still 20 health: the guard took the whole 81 even though it broke.
        assertEquals(20f, steve.m_21223_());
        assertFalse(naoya(steve).FlowBlockActive);
        // Breaking the guard puts 115's slot on a 25 cooldown.
        assertEquals(25.0, cf(steve).abilitycooldown3);
    }

    @Test
    void barrageHitsWhileHeld() {
        steve();
        // An armor stand 2 blocks ahead of Steve is the barrage target.
        LivingEntity stand = (LivingEntity) summon("minecraft:armor_stand", 0, 0, 2);
        press(117, 10);
        assertTrue(naoya(steve).ChosoBarraging);
        assertFalse(naoya(steve).IsArrogantBeatdown);
        assertTrue(stand.m_21223_() < 20f);
        assertTrue(frames() >= 8); // fist trails
        assertTrue(steve.m_21023_(MobEffects.f_19597_));
        // 1000 starting energy less 100 for the barrage.
        assertEquals(900.0, cf(steve).CursedEnegry);
        assertTrue(cf(steve).abilitycooldown5 > 17);
    }

    @Test
    void chantedBarrageIsTheIncessantBeatdown() {
        steve();
        ServerPlayer alex = alex(2, 0, 0);
        // Chant makes the 117 press the beatdown variant instead of the plain barrage.
        cf(steve).Chant = true;
        press(117, 2);
        assertTrue(naoya(steve).IsArrogantBeatdown);
        assertTrue(alex.m_21223_() < 20f);
        assertTrue(alex.m_21023_(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("cursedfate", "movement_stun"))));
        assertTrue(alex.getPersistentData().m_128471_("addon_reactionSent"));
    }

    @Test
    void projectionDashRunsWithAfterimagesAndContactHits() {
        steve();
        // 80 extra health gives Alex 100, so a contact hit shows without killing him; he stands 6
        // ahead in the dash path.
        ServerPlayer alex = alex(6, 80, 0);
        toggleDashMode();
        press(118, 10);
        assertTrue(naoya(steve).ProjectionDashing);
        // Ten ticks carry Steve past z=7, beyond Alex at 6.
        assertTrue(steve.m_20189_() > 7);
        assertTrue(alex.m_21223_() < 100f);
        assertTrue(frames() >= 3);
        assertEquals(1000.0 - 5 - 70 - 3, cf(steve).CursedEnegry); // 5 to start, 70 a second while held and 3 a second dashing
        release();
        // Release puts slot 6 on a 30 cooldown.
        assertEquals(30.0, cf(steve).abilitycooldown6);
    }

    @Test
    void burstDashMapsThePathThenTeleportsAlongIt() {
        steve();
        ServerPlayer alex = alex(5, 0, 0);
        press(118, 7); // tracing mode by default: two frames mapped (one each 3 ticks)
        assertTrue(data().m_128471_("burstDashMappingActive"));
        assertEquals(2, data().m_128451_("burstDashMappedFrames"));
        // Mapping alone does not move Steve; he stays at z=0 until release.
        assertEquals(0, steve.m_20189_());
        release();
        // Energy drops to 750 only once the key is released.
        assertEquals(750.0, cf(steve).CursedEnegry);
        assertEquals(10.0, cf(steve).abilitycooldown6);
        tick(3);
        assertFalse(data().m_128471_("burstDashExecutionActive"));
        // Two mapped frames 2 blocks apart take Steve to z=4 within 3 ticks of release.
        assertEquals(4.0, steve.m_20189_(), 1e-9);
        // One frame entity stays for each mapped frame.
        assertEquals(2, frames());
        assertTrue(alex.m_21223_() < 20f);
    }

    @Test
    void burstDashFrameStepsKeepTheirLengthWhenLookingDown() {
        steve();
        // Pitch 60 looks steeply down; the steps must keep their 2-block length, so z still ends
        // at 4.
        steve.m_146926_(60);
        press(118, 7); // two frames mapped, 2 blocks apart as when looking level
        release();
        tick(3);
        assertEquals(4.0, steve.m_20189_(), 1e-6);
    }

    @Test
    void starBlitzFollowsABurstDash() {
        steve();
        ServerPlayer alex = join("Alex");
        alex.m_6034_(6, 0, 0); // beside Steve: no kick target in front yet
        press(118, 7);
        press(114, 1); // while mapping: the combo is queued and the dash runs
        assertTrue(data().m_128471_("starBlitzComboQueued"));
        assertTrue(data().m_128471_("burstDashExecutionActive"));
        release();
        // One tick after release the path has been run, but the blitz starts only on the following
        // tick.
        tick(1);
        assertEquals(4.0, steve.m_20189_(), 1e-9); // the path was run
        assertFalse(data().m_128471_("starBlitzActive"));
        tick(1);
        assertTrue(data().m_128471_("starBlitzActive")); // then the Star Blitz started
        // Within 25 more ticks the blitz ends, having cut Alex below 10 and thrown him.
        tick(25);
        assertFalse(data().m_128471_("starBlitzActive"));
        assertTrue(alex.m_21223_() < 10f);
        assertTrue(alex.getPersistentData().m_128471_("flowThrownProjectile"));
        // Checked within 1.5 of 22 rather than exactly.
        assertEquals(22.0, cf(steve).abilitycooldown2, 1.5);
    }

    @Test
    void heartPunchIsALeftClickWhileDashing() {
        steve();
        // Alex starts 40 away, clear of the windup, and is moved in front just before the release.
        ServerPlayer alex = alex(40, 80, 0);
        toggleDashMode();
        // The connected client carries the attack key; disconnecting in finally keeps it from
        // outliving a failed assertion.
        Minecraft client = Minecraft.connect(steve);
        try {
            windUpHeartPunch(client);
            assertTrue(data().m_128471_("heartPunchHeld"));
            assertTrue(data().m_128471_("heartPunchWindupPlaying"));
            // Alex is placed 1 block ahead of Steve's current z so the strike has a target.
            alex.m_6034_(0, 0, steve.m_20189_() + 1);
            client.f_91066_.f_92096_.m_7249_(false);
            client.clientTick();
            tick(1);
            assertTrue(data().m_128471_("heartPunchStrike"));
            assertTrue(alex.m_21223_() < 100f);
            assertTrue(alex.m_20184_().f_82481_ > 5); // knocked along Steve's look
        } finally {
            client.disconnect();
        }
    }

    @Test
    void missedHeartPunchAtHighOutputCrashesAndDropsTheDashStep() {
        steve();
        toggleDashMode();
        Minecraft client = Minecraft.connect(steve);
        try {
            windUpHeartPunch(client);
            client.f_91066_.f_92096_.m_7249_(false); // output 100, nobody near: a miss
            client.clientTick();
            tick(1);
            assertTrue(data().m_128471_("projectionCrashing"));
            assertFalse(data().m_128471_("projectionDashing"));
            // A null lookup for this fixed modifier UUID shows the dash's step-height bonus was
            // removed with the crash.
            assertNull(steve.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get()).m_22111_(UUID.fromString("d8a3e9b1-7c2a-4f5b-8d1e-2a9c4b6d8f0e")));
        } finally {
            client.disconnect();
        }
    }

    @Test
    void dodgeIsElevenAndAHalfPercentWithSupremeInstinct() {
        steve();
        ServerPlayer alex = alex(2, 0, 0);
        int dodged = 0;
        // 220 hits: the first 20, without Supreme Instinct, must all land; the other 200 measure
        // the dodge rate.
        for (int i = 0; i < 220; i++) {
            if (i == 20)
                naoya(steve).HasSupremeInstinct = true;
            // Clearing this counter and resetting health to 20 before each hit lets every attack
            // count and makes a dodge show as health still at 20.
            steve.f_19802_ = 0;
            steve.m_21153_(20);
            alex.m_5706_(steve);
            if (steve.m_21223_() == 20f) {
                assertTrue(i >= 20, "dodged without Supreme Instinct");
                dodged++;
            }
        }
        // 11.5 % of 200 is 23 expected; the band 5 to 55 is wide enough that chance alone rarely
        // fails it.
        assertTrue(dodged >= 5 && dodged <= 55, "dodged " + dodged + " of 200");
        // Each dodge costs 3 energy and leaves one frame.
        assertEquals(1000.0 - 3 * dodged, cf(steve).CursedEnegry);
        assertEquals(dodged, frames());
    }

    @Test
    void trailLeavesAfterimagesWhenMovingFastWithAbility11() {
        steve();
        // A 6-block move without ability 11 leaves no afterimages.
        steve.m_6021_(0, 0, 6);
        tick(1);
        assertEquals(0, frames());
        // With 11 pressed, the next 6-block move in one tick leaves 3 frames.
        press(11, 1);
        steve.m_6021_(0, 0, 12);
        tick(1);
        assertEquals(3, frames());
        // After switching to Limitless, one tick passes before the move, and that move adds no
        // frames.
        cf(steve).Technique = "Limitless";
        tick(1);
        steve.m_6021_(0, 0, 18);
        tick(1);
        assertEquals(3, frames()); // a Limitless player holding 11 leaves none
    }

    @Test
    void fallingBlossomEmotionDrivesTheSureHitEffect() {
        steve();
        List<String> effects = new ArrayList<>(); // Photon's /photon, as a recorder
        // Registers a photon command that records its argument string, so the effect commands the
        // addon sends can be checked.
        server.m_129892_().m_82094_().register(Commands.m_82127_("photon").then(Commands.m_82129_("args", StringArgumentType.greedyString())
                .executes(c -> effects.add(StringArgumentType.getString(c, "args")) ? 1 : 0)));
        assertFalse(naoya(steve).FallingBlossomEmotionActive);
        cf(steve).SimpleDomain = true;
        // Eight ticks of Simple Domain turn the emotion on and send the slice barrage effect.
        tick(8);
        assertTrue(naoya(steve).FallingBlossomEmotionActive);
        assertTrue(effects.contains("fx photon:slicebarrage entity @s 0 1 0 0 0 0 0.4 0.4 0.4 0 true true"), effects.toString());
        // Turning Simple Domain off ends the emotion on the next tick.
        cf(steve).SimpleDomain = false;
        tick(1);
        assertFalse(naoya(steve).FallingBlossomEmotionActive);
    }

    @Test
    void limitlessPlayerWithSimpleDomainGetsNoFallingBlossom() {
        steve();
        cf(steve).Technique = "Limitless";
        cf(steve).SimpleDomain = true;
        // Two ticks with Simple Domain on are not enough for a Limitless player to get it.
        tick(2);
        assertFalse(naoya(steve).FallingBlossomEmotionActive);
    }

    @Test
    void bruiseCountsDown() {
        steve();
        data().m_128405_("naoya_bruiseTicks", 100);
        tick(10);
        // Ten ticks take 10 off the count, one per tick.
        assertEquals(90, data().m_128451_("naoya_bruiseTicks"));
    }

    @Test
    void flowVariantsParryAndOrbitalBarrage() {
        steve();
        ServerPlayer alex = alex(2, 80, 0);
        // Flow turns 115 into a parry stance and 117 into the orbital barrage.
        cf(steve).Flow = true;
        press(115, 1);
        release();
        assertTrue(data().m_128471_("parryStanceActive"));
        // The parry costs 100 energy.
        assertEquals(900.0, cf(steve).CursedEnegry);
        // Alex's 80 extra health keeps him up through the orbital barrage later; this hit is
        // parried, leaving Steve at 20, ending the stance and marking Alex inFrame.
        alex.m_5706_(steve);
        assertEquals(20f, steve.m_21223_());
        assertFalse(data().m_128471_("parryStanceActive"));
        assertTrue(alex.getPersistentData().m_128471_("inFrame"));
        assertEquals(15.0, cf(steve).abilitycooldown3);
        tick(25);

        press(117, 5);
        assertTrue(naoya(steve).OrbitalBarrageActive);
        assertEquals(1, data().m_128451_("orbitalLapCount")); // one held press, one lap
        assertTrue(frames() >= 4);
        // Steve circles Alex at a horizontal radius of exactly 3.
        assertEquals(3.0, Math.hypot(steve.m_20185_() - alex.m_20185_(), steve.m_20189_() - alex.m_20189_()), 1e-6);
        // The orbit costs another 100: 900 down to 800.
        assertEquals(800.0, cf(steve).CursedEnegry);
        assertEquals(18.0, cf(steve).abilitycooldown5, 0.5);
        // Forty more held ticks let the orbit run out; both flags clear and Alex has lost more
        // than 5.
        press(117, 40);
        assertFalse(naoya(steve).OrbitalBarrageActive);
        assertFalse(naoya(steve).ChosoBarraging);
        assertTrue(alex.m_21223_() < 100f - 5f);
    }

    @Test
    void releaseEndsTheHeldAbilities() {
        steve();
        summon("minecraft:armor_stand", 0, 0, 2);
        // Each held ability is pressed, then released, and its active flag must be cleared by the
        // release.
        press(115, 2);
        release();
        assertFalse(naoya(steve).FlowBlockActive);
        press(117, 4);
        release();
        assertFalse(naoya(steve).ChosoBarraging);
        assertFalse(data().m_128471_("chosoBarraging"));
        toggleDashMode();
        press(118, 4);
        assertTrue(naoya(steve).ProjectionDashing);
        release();
        assertFalse(naoya(steve).ProjectionDashing);
        assertFalse(data().m_128471_("projectionDashing"));
    }

    @Test
    void sneakPressTogglesTheDashMode() {
        steve();
        steve.m_20260_(true);
        press(118, 5); // the toggle press, held: no dash, no mapping
        assertEquals("Dash Mode: Continuous", lastMessage(steve));
        assertFalse(data().m_128471_("projectionDashing"));
        assertFalse(data().m_128471_("burstDashMappingActive"));
        release();
        // Sneak is still on, so this press toggles the mode back to Tracing.
        press(118, 1);
        assertEquals("Dash Mode: Tracing", lastMessage(steve));
    }
}
