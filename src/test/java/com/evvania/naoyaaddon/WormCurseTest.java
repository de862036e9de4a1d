/*
 * Checks the worm form from both ways in: the /wormcurse command, and Cursed Fate's
 * SetTechniqueEvolution to Vengeful_spirit. Each path must leave a WormHeadEntity under the
 * player, set the naoya_worm flag, and place exactly one head and ten WormSegmentEntity instances
 * in the level. A second request must not add another worm, and /wormcurse off must remove it all.
 */
package com.evvania.naoyaaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvania.naoyaaddon.entity.WormHeadEntity;
import com.evvania.naoyaaddon.entity.WormSegmentEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

/** Jobs 7 and 8: the worm curse and the Vengeful Spirit evolution. */
class WormCurseTest extends ServerTest {
    /**
     * Counts the entities from level.m_8583_() that are instances of type; every head and segment
     * total below rests on it.
     */
    private long count(Class<? extends Entity> type) {
        return level.m_8583_().stream().filter(type::isInstance).count();
    }

    @Test
    void wormCurseOnRidesAHiddenTenSegmentWormAndOffUndoesIt() {
        ServerPlayer steve = join("Steve");
        command(steve, "/wormcurse on");
        WormHeadEntity head = assertInstanceOf(WormHeadEntity.class, steve.m_20202_());
        assertTrue(steve.m_20145_());
        assertTrue(steve.getPersistentData().m_128471_("naoya_worm"));
        assertEquals(1, count(WormHeadEntity.class));
        assertEquals(10, count(WormSegmentEntity.class));
        assertEquals("Transformed into Worm Curse!", lastMessage(steve));
        tick(5);
        assertEquals(head, steve.m_20202_()); // the worm lives on under its rider
        assertEquals(10, count(WormSegmentEntity.class));

        // A second on is refused with a message and must not spawn another head.
        command(steve, "/wormcurse on");
        assertEquals("You are already in worm form!", lastMessage(steve));
        assertEquals(1, count(WormHeadEntity.class));

        // Off must also drop the naoya_worm key and remove the head, leaving no head or segment; a
        // second off is then refused.
        command(steve, "/wormcurse off");
        assertNull(steve.m_20202_());
        assertFalse(steve.m_20145_());
        assertFalse(steve.getPersistentData().m_128441_("naoya_worm"));
        assertTrue(head.m_213877_());
        assertEquals(0, count(WormHeadEntity.class) + count(WormSegmentEntity.class));
        assertEquals("Returned to normal form.", lastMessage(steve));

        command(steve, "/wormcurse off");
        assertEquals("You are not in worm form.", lastMessage(steve));
    }

    @Test
    void vengefulSpiritEvolutionSetsTechniqueWormAndClearsSlots() {
        ServerPlayer steve = join("Steve");
        ServerPlayer alex = join("Alex");
        // Slots 1 to 6 get "11" + (2 + i), so slot 1 is "113" and slot 6 is "118"; slot 7 gets "5"
        // to show the evolution leaves it alone.
        for (int i = 1; i <= 6; i++) cf(alex).set("AbilityNum" + i, "11" + (2 + i));
        cf(alex).set("AbilityNum7", "5");
        // Steve types the command but names Alex, so only Alex may change; Alex also gets
        // naoya_wormByTechnique besides naoya_worm.
        command(steve, "/cursedfate SetTechniqueEvolution Vengeful_spirit Alex");
        assertEquals("Vengeful_spirit", cf(alex).Technique);
        assertInstanceOf(WormHeadEntity.class, alex.m_20202_());
        assertTrue(alex.m_20145_());
        assertTrue(alex.getPersistentData().m_128471_("naoya_worm"));
        assertTrue(alex.getPersistentData().m_128471_("naoya_wormByTechnique"));
        assertEquals(10, count(WormSegmentEntity.class));
        assertEquals(0, cf(alex).AbilityNum1);
        assertEquals(0, cf(alex).AbilityNum6);
        assertEquals(5, cf(alex).AbilityNum7); // only slots 1-6
        assertNull(steve.m_20202_()); // the target, not the one typing

        command(steve, "/cursedfate SetTechniqueEvolution Vengeful_spirit Alex"); // already a worm: no second one
        assertEquals(1, count(WormHeadEntity.class));
        assertEquals(10, count(WormSegmentEntity.class));
    }
}
