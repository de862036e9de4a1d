/*
 * Drives the add-on's Frame Punch, Follow Up Kick, Star Blitz and Grab Throw on a test server,
 * casting each one the way Cursed Fate does: by writing its slot id (113 to 118) into
 * AbilityToCast for a single tick. Each test places armour stands or an NPC in front of Steve, who
 * starts at z 0 facing +Z. It then advances ticks and checks the targets' readings, the frame and
 * throw flags in persistent data, Steve's cursed energy and the slot cooldowns. Energy starts at
 * 1000, so each expected total is 1000 minus the costs: 75 for a punch, 25 for the kick and 150
 * for a grab. Exact damage is compared with ap, which passes a base amount through
 * FramePunchProcedure.getArmorPiercingDamage for Steve.
 */
package com.evvania.naoyaaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvania.naoyaaddon.entity.ProjectionFrameEntity;
import com.evvania.naoyaaddon.procedures.FramePunchProcedure;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 12, 13, 15 and 18: Frame Punch, Follow Up Kick / Star Blitz, Grab Throw and the frames, pressed as Cursed Fate presses them. */
class StrikeAbilitiesTest extends ServerTest {
    /**
     * Rebuilt before every test by sorcerer; every ability below is cast by this player and
     * charged to him.
     */
    private ServerPlayer steve;

    @BeforeEach
    void sorcerer() {
        steve = join("Steve"); // login gives the add-on technique; facing +Z
        cf(steve).InnateMenuOpened = true; // the innate menu names slots 1-6 as 113-118
        tick(20);
    }

    /**
     * Stands are placed at y 0; with Steve at z 0 facing +Z, z is the distance ahead of him and a
     * negative z is behind him.
     */
    private LivingEntity stand(double x, double z) {
        return (LivingEntity) summon("minecraft:armor_stand", x, 0, z);
    }

    /** Cursed Fate holds the id for one tick, then the key is released. */
    private void press(int id) {
        // Only one tick sees the id; resetting it to 0 means later ticks see no key, so a test
        // that wants a second cast must press again.
        cf(steve).AbilityToCast = id;
        tick(1);
        cf(steve).AbilityToCast = 0;
    }

    /**
     * Expected values follow that method's result for a base, so the tests pin the base amounts,
     * such as 3.5 for a punch at output 100, rather than its formula.
     */
    private float ap(float base) {
        return FramePunchProcedure.getArmorPiercingDamage(base, steve);
    }

    private static CompoundTag data(LivingEntity e) {
        return e.getPersistentData();
    }

    /**
     * Star Blitz is expected to leave four of these per hit, so five hits give 5 × 4 = 20.
     */
    private int afterimages() {
        return level.m_6443_(ProjectionFrameEntity.class, steve.m_20191_().m_82400_(40), e -> true).size();
    }

    @Test
    void framePunchFramesTheNearestTargetInTheCone() {
        // Only near, 2 blocks ahead, is both inside the cone and the closest; far is on the same
        // line further out, behind is at z -2, and both must keep 20.
        LivingEntity near = stand(0, 2), far = stand(0, 4), behind = stand(0, -2);
        press(113);
        assertEquals(20 - ap(3.5f), near.m_21223_(), 1e-3); // output 100: 3.5 base
        assertTrue(data(near).m_128471_("inFrame"));
        // 19 is read right after the press's single tick; framesHoldTheTargetThenExpire shows the
        // frame ending 1 + 5 + 14 = 20 ticks after the press.
        assertEquals(19, data(near).m_128451_("frameTicks"));
        assertEquals(20f, far.m_21223_());
        assertEquals(20f, behind.m_21223_());
        // 1000 - 75 = 925 for the first punch; the finisher below takes another 75, giving 925 -
        // 75 = 850.
        assertEquals(925, cf(steve).CursedEnegry);
        assertEquals(5, cf(steve).abilitycooldown1, 0.05);
        // the second punch of the combo is the finisher with the long cooldown
        tick(105);
        // After 105 idle ticks the next press goes through and counts as the combo's second punch,
        // which writes a cooldown of 21 instead of 5.
        press(113);
        assertTrue(data(near).m_128471_("inFrame"));
        assertEquals(850, cf(steve).CursedEnegry);
        assertEquals(21, cf(steve).abilitycooldown1, 0.05);
    }

    @Test
    void followUpKickDashesToTheTargetAndLaunchesIt() {
        // The target starts 6 blocks ahead; two ticks after the press Steve has dashed to z 4 and
        // stopped 2 blocks short of it.
        LivingEntity target = stand(0, 6);
        press(114);
        tick(2);
        assertEquals(4, steve.m_20189_(), 1e-6); // stopped within 2.5 blocks
        assertEquals(20 - ap(10f), target.m_21223_(), 1e-3);
        // Both checks come from the launch: y above 0.5, and z past 8, beyond the 6 the stand
        // started at.
        assertTrue(target.m_20186_() > 0.5 && target.m_20189_() > 8, "launched up and forward");
        assertTrue(afterimages() >= 2);
        assertEquals(975, cf(steve).CursedEnegry);
        assertEquals(22, cf(steve).abilitycooldown2, 0.2);
    }

    @Test
    void followUpKickRightAfterADashIsStarBlitz() {
        LivingEntity target = stand(0, 6);
        // The tap on 118 just before 114 is what turns the kick into Star Blitz; the test above,
        // which has no tap, gets the plain kick.
        press(118); // a tap of the dash key (tracing mode)
        press(114);
        assertTrue(steve.getPersistentData().m_128471_("starBlitzActive"));
        // 22 ticks later the blitz is over with five hits, and the last hit has set
        // flowThrownProjectile on the target.
        tick(22);
        assertFalse(steve.getPersistentData().m_128471_("starBlitzActive"));
        assertEquals(5, steve.getPersistentData().m_128451_("starBlitzHitCount"));
        assertEquals(20, afterimages()); // four per blitz hit
        assertTrue(target.m_21223_() < 10);
        assertTrue(data(target).m_128471_("flowThrownProjectile"), "the final spike throws the target");
        // The tap and the whole blitz charge 25 in total, the same as a plain kick.
        assertEquals(975, cf(steve).CursedEnegry);
    }

    @Test
    void grabThrowGrabsSpinsAndThrows() {
        LivingEntity target = stand(0, 2);
        // The target is 2 blocks ahead; one tick after the press it is held at z 1.75 and y 0.6,
        // and four ticks later it has been swung round to negative x.
        press(116);
        tick(1);
        assertEquals(1.75, target.m_20189_(), 1e-6); // held in front
        assertEquals(0.6, target.m_20186_(), 1e-6);
        tick(4);
        assertTrue(target.m_20185_() < -0.5, "swung round the thrower");
        assertEquals(20f, target.m_21223_());
        // The throw comes 1 + 1 + 4 + 8 = 14 ticks after the press starts: the stand keeps 20
        // until then, then loses ap(10f) and its m_20184_().f_82481_ exceeds 1.
        tick(8);
        assertEquals(20 - ap(10f), target.m_21223_(), 1e-3);
        assertTrue(target.m_20184_().f_82481_ > 1, "thrown forward");
        tick(10);
        assertTrue(target.m_20189_() > 8 && target.m_20096_());
        assertFalse(steve.getPersistentData().m_128471_("grabThrowActive"));
        // 1000 - 150 = 850; cooldown4 may lie 1.5 either side of 15.
        assertEquals(850, cf(steve).CursedEnegry);
        assertEquals(15, cf(steve).abilitycooldown4, 1.5);
    }

    @Test
    void frameGrabThrowLiftsThrowsAndLandsTheFrame() {
        LivingEntity target = stand(0, 2);
        press(113);
        tick(1);
        float framed = target.m_21223_();
        // A grab on a framed target takes the frame variant: it lifts and throws the target
        // instead of swinging it, and the landing puts it in a frame.
        press(116);
        assertTrue(target.m_21223_() < framed, "the grab hits");
        float grabbed = target.m_21223_();
        tick(10);
        assertTrue(target.m_20186_() > 1, "lifted");
        steve.m_5706_(target);
        assertEquals(grabbed, target.m_21223_()); // untouchable while held and flying
        // 25 ticks after the punch starts (1 + 1 + 1 + 10 + 12) the target is in flight with
        // frameThrownFlying set; 3 ticks later it has landed past z 12, lost more than 5 and is in
        // a frame, which 5 more ticks end.
        tick(12);
        assertTrue(data(target).m_128471_("frameThrownFlying"));
        assertTrue(target.m_20189_() > 6 && target.m_20186_() > 0, "flying forward");
        tick(3);
        assertFalse(data(target).m_128471_("frameThrownFlying"));
        assertTrue(target.m_20096_() && target.m_20189_() > 12);
        assertTrue(target.m_21223_() < grabbed - 5, "landing damage");
        assertTrue(data(target).m_128471_("inFrame"));
        tick(5);
        assertFalse(data(target).m_128471_("inFrame"));
        assertEquals(775, cf(steve).CursedEnegry); // 75 + 150
        assertEquals(15, cf(steve).abilitycooldown4, 1.5);
    }

    @Test
    void frameGrabThrowCostsNothingWhileTheLastThrowFlies() {
        // NoCooldown lets the second punch and grab go off at once; the cooldowns written by the
        // first pair would otherwise block them.
        CursedfateModVariables.MapVariables.get(level).NoCooldown = true;
        LivingEntity first = stand(0, 2);
        press(113);
        tick(1);
        press(116);
        // 22 ticks keep the first target in the air; the second grab, pressed during that flight,
        // charges nothing, so 700 = 1000 - 75 - 75 - 150 covers two punches and one grab.
        tick(22);
        LivingEntity second = stand(0, 2);
        press(113);
        press(116);
        assertTrue(data(first).m_128471_("frameThrownFlying"));
        assertFalse(data(second).m_128471_("frameThrownFlying"));
        assertEquals(700, cf(steve).CursedEnegry); // two punches and one grab
    }

    @Test
    void flowGrabThrowCrashScalesWithTheThrowersOutput() {
        cf(steve).Flow = true;
        cf(steve).Output = 30;
        // Output 30 sets the crash base to 3 + 30 / 150 = 3.2, passed through ap; the bystander
        // stands 1 block to the side at z 19, where the thrown stand comes down.
        LivingEntity thrown = stand(0, 2), bystander = stand(1, 19);
        press(116);
        // 24 ticks after the press the crash is over, so flowThrownProjectile has been cleared.
        tick(24);
        assertFalse(data(thrown).m_128471_("flowThrownProjectile"));
        assertEquals(20 - ap(3.2f), bystander.m_21223_(), 1e-3); // 3 + 30 / 150, by Steve
    }

    @Test
    void framesHoldTheTargetThenExpire() {
        Mob npc = (Mob) summon("naoyaaddon:naoya_npc", 0, 0, 2);
        press(113);
        assertTrue(npc.m_21525_(), "AI off");
        float yaw = data(npc).m_128457_("frameYRot");
        // Each tick the test turns the NPC to 90 and pushes it along x, and the frame must undo
        // both, keeping the yaw read at the press and x at 0.
        for (int i = 0; i < 5; i++) {
            npc.m_146922_(90);
            npc.m_20334_(1, 0, 0);
            tick(1);
        }
        assertEquals(yaw, npc.m_146908_()); // rotation locked
        assertEquals(0, npc.m_20185_(), 1e-6); // momentum removed
        assertTrue(npc.m_21023_(MobEffects.f_19597_));
        float held = npc.m_21223_();
        // 1 + 5 + 14 = 20 ticks after the press the frame ends by itself, restores m_21525_,
        // removes the effect and deals damage as it breaks.
        tick(14);
        assertFalse(data(npc).m_128471_("inFrame"));
        assertFalse(npc.m_21525_(), "AI back");
        assertFalse(npc.m_21023_(MobEffects.f_19597_));
        assertTrue(npc.m_21223_() < held, "the expiring frame breaks with damage");
    }

    @Test
    void aHitOnAFramedTargetShattersIt() {
        ServerPlayer alex = join("Alex");
        // Alex takes the place of a stand, 2 blocks ahead, so that a framed player can try to
        // strike back.
        alex.m_6021_(0, 0, 2);
        tick(1);
        press(113);
        assertTrue(data(alex).m_128471_("inFrame"));
        float framed = alex.m_21223_();
        alex.m_5706_(steve);
        assertEquals(20f, steve.m_21223_()); // a framed player cannot attack
        // Two ticks later Steve's hit ends the frame well before its 20 ticks are up, removing the
        // effect and dealing damage.
        tick(2);
        steve.m_5706_(alex);
        assertFalse(data(alex).m_128471_("inFrame"));
        assertFalse(alex.m_21023_(MobEffects.f_19597_));
        assertTrue(alex.m_21223_() < framed, "shatter damage");
    }

    @Test
    void shortEnergyStopsTheAbilities() {
        LivingEntity target = stand(0, 2);
        // 20 is below both the punch's 75 and the kick's 25, so each press only sends the message;
        // clearing standinMessages between them makes the second check see the kick's own message.
        cf(steve).CursedEnegry = 20; // the punch needs 75, the kick 25
        press(113);
        assertTrue(steve.standinMessages.contains("Not enough cursed energy!"));
        steve.standinMessages.clear();
        press(114);
        assertTrue(steve.standinMessages.contains("Not enough cursed energy!"));
        // 140 is 10 short of the grab; 15 ticks later nothing has been hit or moved, energy is
        // untouched and all three cooldowns are still 0, so a refused cast writes no cooldown.
        cf(steve).CursedEnegry = 140; // the grab needs 150
        press(116);
        tick(15);
        assertEquals(20f, target.m_21223_());
        assertEquals(0, steve.m_20189_());
        assertFalse(data(target).m_128471_("inFrame"));
        assertEquals(140, cf(steve).CursedEnegry);
        assertEquals(0, cf(steve).abilitycooldown1 + cf(steve).abilitycooldown2 + cf(steve).abilitycooldown4);
    }

    @Test
    void abilitiesWaitForTheirCooldownUnlessNoCooldown() {
        LivingEntity target = stand(0, 2);
        // All three slots start on a cooldown of 3, and none of the three presses fires in the 15
        // ticks after it: no hit, no cost and no movement.
        cf(steve).abilitycooldown1 = cf(steve).abilitycooldown2 = cf(steve).abilitycooldown4 = 3;
        for (int id : new int[] {113, 114, 116}) {
            press(id);
            tick(15);
        }
        assertEquals(20f, target.m_21223_());
        assertEquals(1000, cf(steve).CursedEnegry);
        assertEquals(0, steve.m_20189_());
        // With NoCooldown set, the punch fires despite cooldown1 and writes no new value, so
        // cooldown1 stays below the 3 set above instead of becoming 5.
        CursedfateModVariables.MapVariables.get(level).NoCooldown = true;
        press(113);
        assertTrue(data(target).m_128471_("inFrame"));
        assertTrue(cf(steve).abilitycooldown1 < 3, "no cooldown written");
    }

    @Test
    void flowVariants() {
        // Flow stays on for all three parts, so each press below takes its Flow variant.
        cf(steve).Flow = true;
        // Flow Follow Up Kick: the target is framed, shattered at once and sent flying
        LivingEntity kicked = stand(0, 6);
        press(114);
        // Two ticks after the press the stand has taken ap(10f), its frame has already shattered,
        // and it flies as a projectile at more than 3 along z.
        tick(2);
        assertEquals(20 - ap(10f), kicked.m_21223_(), 1e-3);
        assertFalse(data(kicked).m_128471_("inFrame"));
        assertTrue(data(kicked).m_128471_("flowThrownProjectile"));
        assertTrue(kicked.m_20184_().f_82481_ > 3);
        // Flow Frame Punch: a lunge, and the frame shatters by itself after 15 ticks
        steve.m_6021_(20, 0, 0);
        LivingEntity punched = stand(20, 2);
        press(113);
        // The lunge sets a z speed of 3.5 on the press tick; one tick later Steve is past z 3,
        // beyond the stand at z 2.
        assertEquals(3.5, steve.m_20184_().f_82481_, 1e-6);
        tick(1);
        assertTrue(steve.m_20189_() > 3);
        assertTrue(data(punched).m_128471_("inFrame"));
        tick(14);
        assertFalse(data(punched).m_128471_("inFrame"));
        assertEquals(20 - ap(3.5f) - ap(8f), punched.m_21223_(), 1e-3); // Flow shatter: 6 + 2 at output 100
        // Flow Grab Throw: the target becomes a crash projectile that hits what is near its landing
        steve.m_6021_(40, 0, 0);
        LivingEntity thrown = stand(40, 2), bystander = stand(41, 19);
        press(116);
        // After the press and 14 ticks the stand is still a projectile and the bystander at (41,
        // 19) is untouched; 10 ticks later the landing crash has reached it.
        tick(14);
        assertTrue(data(thrown).m_128471_("flowThrownProjectile"));
        assertEquals(20f, bystander.m_21223_());
        tick(10);
        assertFalse(data(thrown).m_128471_("flowThrownProjectile"));
        assertTrue(bystander.m_21223_() < 20f, "crash damage around the landing");
    }
}
