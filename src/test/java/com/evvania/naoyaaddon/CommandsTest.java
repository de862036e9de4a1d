/*
 * Drives the addon's admin commands as an operator player would type them, then checks the player
 * state, chat reply, config flag or world effect each command controls. Each test joins players
 * through the shared ServerTest base, sends commands through the dispatcher, and steps the server
 * with tick so per-tick handlers run before the assertions. config() reads the level's config
 * after a command so the flag it changed can be checked.
 */
package com.evvania.naoyaaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvania.naoyaaddon.config.NaoyaAddonConfig;
import com.evvania.naoyaaddon.entity.ModEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Jobs 2-5 (and the NPCs' natural spawn rule): the admin commands, typed by an op player through the dispatcher. */
class CommandsTest extends ServerTest {
    /**
     * Looked up from the level on each call, so the tests need no field to hold it.
     */
    private NaoyaAddonConfig config() {
        return NaoyaAddonConfig.get(level);
    }

    @Test
    void setTechniqueGivesTheTargetTheAddonTechnique() {
        ServerPlayer admin = join("Admin");
        ServerPlayer steve = join("Steve");
        // Starting from a different technique proves the command replaced it, rather than the
        // value already being there.
        cf(steve).Technique = "Limitless";
        command(admin, "/cursedfate SetTechnique ProjectionSorcery Steve");
        assertEquals("ProjectionSorcery", cf(steve).Technique);
    }

    @Test
    void setTraitSupremeInstinctResetsTraitsBlessesAndGivesThePassive() {
        ServerPlayer admin = join("Admin");
        ServerPlayer steve = join("Steve");
        cf(steve).PerfectBody = true;
        // PerfectBody is set beforehand because it is the trait the command must clear; reading
        // false afterwards shows the reset happened.
        command(admin, "/cursedfate SetTrait SupremeInstinct Steve");
        assertFalse(cf(steve).PerfectBody);
        assertTrue(naoya(steve).HasSupremeInstinct);
        assertEquals("\u00A7fYou have been blessed with \u00A71\u00A7nSupreme Instinct\u00A7r", lastMessage(steve));
        // The passive is applied on a tick, not by the command, so one tick must pass first; the
        // expected values are the bases 0.1 and 4.0 scaled by 15 % and 10 %.
        tick(1);
        assertEquals(0.1 * 1.15, steve.m_21051_(Attributes.f_22279_).m_22135_(), 1e-9);
        assertEquals(4.0 * 1.10, steve.m_21051_(Attributes.f_22283_).m_22135_(), 1e-9);
    }

    @Test
    void projectionDestructionReportsSetsAndGovernsFlowDashBlockBreaking() {
        ServerPlayer admin = join("Admin");
        // With no argument the command only reports; destruction starts as true here.
        command(admin, "/projectiondestruction");
        assertEquals("Naoya NPC block destruction is currently true", lastMessage(admin));
        command(admin, "/projectiondestruction false");
        assertEquals("Naoya NPC block destruction set to false", lastMessage(admin));
        assertFalse(config().npcBlockDestruction);

        // A wall of stone along +z, the way a yaw-0 dash runs
        for (int z = 1; z <= 60; z++)
            level.m_7731_(new BlockPos(0, 1, z), Blocks.f_50069_.m_49966_(), 3);
        // sneak-press 118 for the continuous mode, then hold it with Flow
        admin.m_20260_(true);
        // Sneaking while 118 is pressed toggles the dash mode to continuous; the release tick that
        // follows ends that press, so the later press starts a dash instead of toggling again.
        cf(admin).AbilityToCast = 118;
        tick(1);
        cf(admin).AbilityToCast = 0;
        tick(1);
        admin.m_20260_(false);
        // Flow is set before the second press so the dash is the Flow variant, the one whose block
        // breaking the flag governs.
        cf(admin).Flow = true;
        cf(admin).AbilityToCast = 118;
        // Nine ticks carry the dash past z=2 into the wall, which starts at z=1, so a dash that
        // broke blocks despite the flag would show here.
        tick(9);
        assertTrue(admin.getPersistentData().m_128471_("projectionDashing"));
        assertTrue(admin.m_20189_() > 2, "the dash runs forward");
        assertEquals(0, countBroken(), "no block broken while destruction is off");

        command(admin, "/projectiondestruction true");
        assertTrue(config().npcBlockDestruction);
        // The press is still held, so the same dash keeps running, now with the flag on.
        tick(9);
        assertTrue(countBroken() > 0, "the Flow dash breaks blocks once destruction is on");
    }

    /**
     * Counts the cells of the wall placed at x=0, y=1, z=1..60 whose state passes the check; 0
     * means the wall is whole.
     */
    private int countBroken() {
        int broken = 0;
        for (int z = 1; z <= 60; z++)
            if (level.m_8055_(new BlockPos(0, 1, z)).m_60795_())
                broken++;
        return broken;
    }

    @Test
    void projectionNpcSpawnReportsSetsAndGovernsNaturalSpawning() {
        ServerPlayer admin = join("Admin");
        // Turned off first, so the report that follows reads back the value just set.
        command(admin, "/projectionnpcspawn false");
        assertEquals("NPC Spawning set to false", lastMessage(admin));
        command(admin, "/projectionnpcspawn");
        assertEquals("NPC Spawning is currently false", lastMessage(admin));
        List<EntityType<?>> npcs = List.of(ModEntities.NAOYA_NPC.get(), ModEntities.NAOBITO_NPC.get());
        // Two hundred positions per type: if the flag were ignored, the 1-in-20 roll would fail
        // every time with odds of (19/20)^200, about 0.00004, so all nulls show the flag blocks
        // spawning.
        for (EntityType<?> type : npcs)
            for (int i = 0; i < 200; i++)
                assertNull(level.spawnNaturally(type, new BlockPos(i, 0, 40)));

        command(admin, "/projectionnpcspawn true");
        assertTrue(config().npcSpawning);
        // the rule also rolls 1 in 20: try positions until one spawns (bounded)
        for (EntityType<?> type : npcs) {
            Entity spawned = null;
            // Up to 1000 tries, stopping at the first spawn; with the 1-in-20 roll the chance of
            // none is (19/20)^1000, so a failure points to the flag rather than luck.
            for (int i = 0; i < 1000 && spawned == null; i++)
                spawned = level.spawnNaturally(type, new BlockPos(i, 0, 40));
            // Also checks the spawned entity has the requested type, not just that something
            // spawned.
            assertTrue(spawned != null && spawned.m_6095_() == type);
        }
    }
}
