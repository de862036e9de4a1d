/*
 * Checks the add-on's player variables and the technique life cycle around them: NBT save and
 * load, copying on respawn, syncing to clients, the login and innate-menu handlers, reroll, and
 * the projection style packet. Each test edits capability fields through naoya and cf. It then
 * drives the server by ticking, by posting Forge events, by cloning players through the player
 * list, or by sending a packet from a connected client. Finally it reads back both the server copy
 * and the client copy of the variables.
 */
package com.evvania.naoyaaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvania.naoyaaddon.network.NaoyaAddonVariables;
import com.evvania.naoyaaddon.network.ToggleProjectionStylePacket;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

/** Jobs 9, 10, 11 (technique life cycle), 28 (player variables) and 29 (projection style button). */
class PlayerVariablesTest extends ServerTest {

    /** Job 28: the variables are saved with the player's NBT and read back into a new player. */
    @Test
    void variablesAreSavedWithThePlayer() {
        ServerPlayer steve = join("Steve");
        NaoyaAddonVariables.PlayerVariables v = naoya(steve);
        v.NewTechnique = "Vengeful_spirit";
        v.HasSupremeInstinct = true;
        v.JaronaProjectionStyle = true;
        v.FlowBlockActive = true;
        v.CursedfateAbilityToCast = 117;
        v.Cursedfateinnatemenuopened = "true";

        // The player is written to a new tag and read into a new player of the same name, so every
        // value must survive the trip through NBT.
        CompoundTag saved = steve.m_20240_(new CompoundTag());
        ServerPlayer loaded = new ServerPlayer(server, level, "Steve");
        loaded.m_20258_(saved);

        NaoyaAddonVariables.PlayerVariables l = naoya(loaded);
        assertEquals("Vengeful_spirit", l.NewTechnique);
        assertTrue(l.HasSupremeInstinct);
        assertTrue(l.JaronaProjectionStyle);
        // NaobitoProjectionStyle was never set, so it is still false after loading.
        assertFalse(l.NaobitoProjectionStyle);
        assertTrue(l.FlowBlockActive);
        // CursedfateAbilityToCast is a double, hence 117.0.
        assertEquals(117.0, l.CursedfateAbilityToCast);
        assertEquals("true", l.Cursedfateinnatemenuopened);
    }

    /** Job 28: a death keeps only the choices and traits; another clone (end portal return) keeps everything. */
    @Test
    void respawnKeepsChoicesOnDeathAndAllOnOtherClones() {
        ServerPlayer steve = join("Steve");
        // One tick lets the login handling copy ProjectionSorcery into CursedfateTechnique before
        // the clones.
        tick(1);
        NaoyaAddonVariables.PlayerVariables v = naoya(steve);
        v.NewTechnique = "Vengeful_spirit";
        v.HasSupremeInstinct = true;
        v.NaobitoProjectionStyle = true;
        v.WormSkinPalleteStyle = true;
        v.FlowBlockActive = true;
        v.ParryStanceActive = true;
        v.TextureOveride = true;
        assertEquals("ProjectionSorcery", v.CursedfateTechnique);

        // true is a clone that is not a death, such as returning from the End; every field is
        // copied.
        ServerPlayer returned = server.m_6846_().m_11236_(steve, true);
        NaoyaAddonVariables.PlayerVariables r = naoya(returned);
        assertEquals("Vengeful_spirit", r.NewTechnique);
        assertTrue(r.HasSupremeInstinct && r.NaobitoProjectionStyle && r.WormSkinPalleteStyle);
        assertTrue(r.FlowBlockActive && r.ParryStanceActive && r.TextureOveride);
        assertEquals("ProjectionSorcery", r.CursedfateTechnique);

        // false is a death: NewTechnique and the three style traits are kept, the active flags and
        // TextureOveride are reset, and CursedfateTechnique becomes empty.
        ServerPlayer respawned = server.m_6846_().m_11236_(returned, false);
        NaoyaAddonVariables.PlayerVariables d = naoya(respawned);
        assertEquals("Vengeful_spirit", d.NewTechnique);
        assertTrue(d.HasSupremeInstinct && d.NaobitoProjectionStyle && d.WormSkinPalleteStyle);
        assertFalse(d.FlowBlockActive || d.ParryStanceActive || d.TextureOveride);
        assertEquals("", d.CursedfateTechnique);
    }

    /** Job 28: a change is sent to the player's own client and to the client of a player tracking him. */
    @Test
    void changesReachOwnAndTrackingClients() {
        ServerPlayer steve = join("Steve");
        ServerPlayer alex = join("Alex");
        // Each client holds its own copy of the capability, which does not see server changes
        // until syncPlayerVariables is called.
        Minecraft steveClient = Minecraft.connect(steve);
        Minecraft alexClient = Minecraft.connect(alex);
        try {
            naoya(steve).HasSupremeInstinct = true;
            naoya(steve).JaronaProjectionStyle = true;
            // Before the sync, Alex's view of Steve, looked up by entity id in Alex's client
            // level, still has the default.
            assertFalse(naoya(alexClient.f_91073_.m_6815_(steve.m_19879_())).JaronaProjectionStyle);
            naoya(steve).syncPlayerVariables(steve);

            NaoyaAddonVariables.PlayerVariables seenByAlex = naoya(alexClient.f_91073_.m_6815_(steve.m_19879_()));
            assertTrue(seenByAlex.JaronaProjectionStyle && seenByAlex.HasSupremeInstinct);
            assertTrue(naoya(steveClient.f_91074_).JaronaProjectionStyle);
            // Alex's own copy is untouched
            assertFalse(naoya(alexClient.f_91074_).JaronaProjectionStyle);
        } finally {
            // Disconnecting in finally means a failed assertion does not leave the clients
            // connected.
            steveClient.disconnect();
            alexClient.disconnect();
        }
    }

    /** Job 9: login gives the add-on technique to a player without one; a returning user gets the texture override. */
    @Test
    void loginGivesTechniqueAndTextureOverride() {
        ServerPlayer steve = join("Steve");
        ServerPlayer alex = join("Alex");
        // Joining alone sets Cursed Fate's technique to ProjectionSorcery; the add-on's
        // CursedfateTechnique is filled in on the next tick.
        assertEquals("ProjectionSorcery", cf(steve).Technique);
        tick(1);
        assertEquals("ProjectionSorcery", naoya(steve).CursedfateTechnique);
        assertFalse(naoya(steve).TextureOveride);

        // Alex is moved to Limitless to show that the login handling does not touch other
        // techniques.
        command(alex, "/cursedfate Datapack SetVariable @s Technique Limitless");
        tick(1);
        Minecraft steveClient = Minecraft.connect(steve);
        try {
            // logging in again, with the technique already read: the ability textures are overridden
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(steve));
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(alex));
            assertTrue(naoya(steve).TextureOveride);
            assertTrue(naoya(steveClient.f_91074_).TextureOveride);
            assertEquals("Limitless", cf(alex).Technique);
            assertFalse(naoya(alex).TextureOveride);
            // the server clears the one-shot flag on its next tick, and tells the client
            tick(1);
            assertFalse(naoya(steve).TextureOveride);
            assertFalse(naoya(steveClient.f_91074_).TextureOveride);
        } finally {
            steveClient.disconnect();
        }
    }

    /** Job 10: opening the innate menu names slots 1-6 with the add-on abilities; other techniques are left alone. */
    @Test
    void innateMenuOpenSetsTheSixAbilities() {
        ServerPlayer steve = join("Steve");
        ServerPlayer alex = join("Alex");
        command(alex, "/cursedfate Datapack SetVariable @s Technique Limitless");
        tick(1);
        // Setting InnateMenuOpened is the request; the next tick's handler answers it for
        // ProjectionSorcery and leaves Limitless untouched.
        cf(steve).InnateMenuOpened = true;
        cf(alex).InnateMenuOpened = true;
        tick(1);

        CursedfateModVariables.PlayerVariables v = cf(steve);
        // Slots 1 to 6 get ability ids 113 to 118 in order, the same ids the description procedure
        // is checked with.
        assertEquals(113.0, v.AbilityNum1);
        assertEquals(114.0, v.AbilityNum2);
        assertEquals(115.0, v.AbilityNum3);
        assertEquals(116.0, v.AbilityNum4);
        assertEquals(117.0, v.AbilityNum5);
        assertEquals(118.0, v.AbilityNum6);
        assertEquals("Frame §9Punch", v.AbilityMenuDescribsion1);
        assertEquals("Follow Up §9Kick§r", v.AbilityMenuDescribsion2);
        assertEquals("Frame §9Block", v.AbilityMenuDescribsion3);
        assertEquals("Grab §9Throw", v.AbilityMenuDescribsion4);
        assertEquals("Tickle §9Monster", v.AbilityMenuDescribsion5);
        assertEquals("Dont you have a §9heart?", v.AbilityMenuDescribsion6);
        // The request flag is cleared, the menu is switched to Innate and TextureOveride is set.
        assertFalse(v.InnateMenuOpened);
        assertEquals("Innate", v.Menu);
        assertTrue(naoya(steve).TextureOveride);

        // For Limitless nothing is written, and the request flag stays set.
        assertEquals(0.0, cf(alex).AbilityNum1);
        assertTrue(cf(alex).InnateMenuOpened);
    }

    /** Job 11: a reroll request is cleared and the add-on technique set. */
    @Test
    void techniqueRerollSetsTheAddonTechnique() {
        ServerPlayer steve = join("Steve");
        command(steve, "/cursedfate Datapack SetVariable @s Technique Limitless");
        tick(1);
        assertEquals("Limitless", cf(steve).Technique);
        // RerollCustomCT is a request consumed on the next tick, which replaces Limitless with
        // ProjectionSorcery.
        cf(steve).RerollCustomCT = true;
        tick(1);
        assertFalse(cf(steve).RerollCustomCT);
        assertEquals("ProjectionSorcery", cf(steve).Technique);
    }

    /** Job 29: the style button's message cycles Naoya → Naobito → Jarona → Naoya, and the client learns each style. */
    @Test
    void projectionStyleToggleCycles() {
        ServerPlayer steve = join("Steve");
        Minecraft client = Minecraft.connect(steve);
        try {
            // Each row is {NaobitoProjectionStyle, JaronaProjectionStyle} after one more press;
            // starting from Naoya with both flags false, the presses give Naobito, Jarona, Naoya,
            // then Naobito.
            boolean[][] expected = { { true, false }, { false, true }, { false, false }, { true, false } };
            for (boolean[] style : expected) {
                // The packet is sent from within the client's context, and the checks that follow
                // expect it handled and synced back by the time sendToServer returns.
                client.runAs(() -> NaoyaAddon.PACKET_HANDLER.sendToServer(new ToggleProjectionStylePacket()));
                assertEquals(style[0], naoya(steve).NaobitoProjectionStyle);
                assertEquals(style[1], naoya(steve).JaronaProjectionStyle);
                assertEquals(style[0], naoya(client.f_91074_).NaobitoProjectionStyle);
                assertEquals(style[1], naoya(client.f_91074_).JaronaProjectionStyle);
            }
        } finally {
            client.disconnect();
        }
    }
}
