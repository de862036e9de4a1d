/*
 * Checks, on a fresh server for each test, how the add-on changes three Cursed Fate procedures:
 * the trait text, the ability description and the cursed shards right-click. Each test sets fields
 * on the two player-variable capabilities through cf and naoya. It then calls the procedure
 * directly and compares the returned text, or the variables and chat messages that result.
 */
package com.evvania.naoyaaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvania.naoyaaddon.init.ModItems;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.AbilityReturnDescrisionProcedure;
import cursedfate.procedures.CursedShardsRightclickedProcedure;
import cursedfate.procedures.RemoveAllTraitsProcedure;
import cursedfate.procedures.ReturnTraitTextProcedure;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The mixins woven into Cursed Fate's procedures (the stand-ins play Cursed Fate; no server path reaches them). */
class MixinTest extends ServerTest {
    @Test
    void traitTextShowsSupremeInstinctUntilTraitsAreRemoved() {
        ServerPlayer steve = join("Steve");
        cf(steve).PerfectBody = true;
        // With HasSupremeInstinct still false, the returned text is Cursed Fate's own trait name.
        assertEquals("Perfect Body", ReturnTraitTextProcedure.execute(steve)); // without it, Cursed Fate's own text

        naoya(steve).HasSupremeInstinct = true;
        cf(steve).Technique = "Limitless";
        // The technique decides the wording: under Limitless only the speed and attack speed
        // clauses appear, and under ProjectionSorcery the 11.5% dodge clause is inserted before
        // them.
        assertEquals("§1Supreme Instinct§r: passive §b+15% Speed§r and §c+10% Atk Speed§r.", ReturnTraitTextProcedure.execute(steve));
        cf(steve).Technique = "ProjectionSorcery";
        String text = ReturnTraitTextProcedure.execute(steve);
        assertEquals("§1Supreme Instinct§r: §111.5% Dodge chance§r, passive §b+15% Speed§r and §c+10% Atk Speed§r.", text);
        // Removing each § together with the character after it checks the readable wording apart
        // from the colour codes.
        assertEquals("Supreme Instinct: 11.5% Dodge chance, passive +15% Speed and +10% Atk Speed.", text.replaceAll("§.", ""));

        // Removing all traits must clear the add-on's flag too, after which no trait is set and
        // the text is empty.
        RemoveAllTraitsProcedure.execute(steve);
        assertFalse(naoya(steve).HasSupremeInstinct);
        assertEquals("", ReturnTraitTextProcedure.execute(steve));
    }

    @Test
    void innateMenuDescribesTheProjectionAbilities() {
        ServerPlayer steve = join("Steve");
        CursedfateModVariables.PlayerVariables vars = cf(steve);
        vars.Technique = "ProjectionSorcery";
        vars.Menu = "Innate";
        String[] names = {"§bFrame Punch§r", "Follow Up §9Kick§r", "Frame §9Block§r", "§bGrab Throw§r",
                "§bHigh-Speed Barrage (Hold)§r", "§bProjection Dash (Hold)§r"};
        // Names are looked up by id - 113, so id 113 maps to names[0], Frame Punch, and 118 to
        // names[5], Projection Dash; for every id, slot 9 must describe nothing.
        for (int id = 113; id <= 118; id++) {
            vars.AbilityToBind = id;
            assertEquals(names[id - 113], AbilityReturnDescrisionProcedure.execute(steve, 1));
            assertEquals("", AbilityReturnDescrisionProcedure.execute(steve, 9));
        }
        // Slot 7 is checked once after the loop, while AbilityToBind is still 118.
        assertEquals("§cHeart Punch§r: Attack at speed (lc while running)", AbilityReturnDescrisionProcedure.execute(steve, 7));

        vars.Menu = "Main"; // outside the innate menu, or for another technique, Cursed Fate describes it
        assertEquals("", AbilityReturnDescrisionProcedure.execute(steve, 1));
        vars.Menu = "Innate";
        vars.Technique = "Limitless";
        assertEquals("", AbilityReturnDescrisionProcedure.execute(steve, 1));
    }

    /** The mixin rolls Math.random() (not seedable from here): shards are used until both branches have been seen, bounded. */
    @Test
    void cursedShardsGrantSupremeInstinctOnItsRollElseCursedFateRolls() {
        ServerPlayer steve = join("Steve");
        boolean won = false, lost = false;
        // At most 500 uses, stopping as soon as both outcomes have been seen; every pass resets
        // the traits, the flag and the messages, so each roll is judged on its own.
        for (int i = 0; i < 500 && !(won && lost); i++) {
            naoya(steve).HasSupremeInstinct = true;
            cf(steve).PerfectBody = true;
            cf(steve).FleshArms = false;
            steve.standinMessages.clear();
            ItemStack shards = new ItemStack(ModItems.TANTO.get(), 3);
            CursedShardsRightclickedProcedure.execute(steve, shards);
            assertEquals(2, shards.m_41613_()); // one shard used either way, never two
            if (naoya(steve).HasSupremeInstinct) {
                won = true;
                assertFalse(cf(steve).PerfectBody || cf(steve).FleshArms); // other traits removed, Cursed Fate's roll skipped
                assertEquals("§fYou have been blessed with §1§nSupreme Instinct§r", lastMessage(steve));
            } else {
                lost = true;
                // Exclusive-or: exactly one of PerfectBody and FleshArms must be set after Cursed
                // Fate's roll, even though PerfectBody was true before it.
                assertTrue(cf(steve).PerfectBody ^ cf(steve).FleshArms); // Cursed Fate's own roll gave one trait
                assertTrue(steve.standinMessages.isEmpty());
            }
        }
        // If 500 uses were not enough, the message shows which branch was never seen.
        assertTrue(won && lost, "won " + won + ", lost " + lost);
    }
}
