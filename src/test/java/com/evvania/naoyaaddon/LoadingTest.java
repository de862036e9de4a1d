/*
 * Checks that the addon registers with the mod loader, adds its entity types, items, sounds,
 * creative-tab entries and commands, and that one server tick runs its tick handlers.
 */
package com.evvania.naoyaaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvania.naoyaaddon.init.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

import org.junit.jupiter.api.Test;

/** Job 1: the mod loads in the stand-in server and one tick runs its tick handlers. */
class LoadingTest extends ServerTest {
    /**
     * Counts only entries whose key matches MODID through m_135827_, so entries from vanilla and
     * other mods are left out.
     */
    private static <V> long count(IForgeRegistry<V> registry) {
        return registry.getValues().stream().filter(v -> registry.getKey(v).m_135827_().equals(NaoyaAddon.MODID)).count();
    }

    @Test
    void loadingRegistersEverythingAndTicks() {
        assertTrue(standin.ModLoader.MODS.containsKey(NaoyaAddon.MODID));
        // Exact counts of 8 entity types, 12 items and 2 sounds: adding or removing a registration
        // means changing these numbers.
        assertEquals(8, count(ForgeRegistries.ENTITY_TYPES));
        assertEquals(12, count(ForgeRegistries.ITEMS));
        assertEquals(2, count(ForgeRegistries.SOUND_EVENTS));
        assertTrue(standin.ModLoader.CREATIVE_TABS.get("minecraft:spawn_eggs").contains(ModItems.NAOYA_SPAWN_EGG.get()));
        assertTrue(standin.ModLoader.CREATIVE_TABS.get("cursedfate:craft_kaisen_weapons").contains(ModItems.TANTO.get()));
        // Commands are found as nodes in the dispatcher tree; SetTechnique is looked up as a child
        // node under cursedfate.
        assertNotNull(server.m_129892_().m_82094_().getRoot().getChild("projectiondestruction"));
        assertNotNull(server.m_129892_().m_82094_().getRoot().getChild("wormcurse"));
        assertNotNull(server.m_129892_().m_82094_().getRoot().getChild("cursedfate").getChild("SetTechnique"));

        ServerPlayer steve = join("Steve");
        naoya(steve).HasSupremeInstinct = true;
        // One tick so the per-tick handler applies the passive.
        tick(1);
        // PlayerTicksProcedure, a Forge-bus subscriber, gives the Supreme Instinct passive: +15 % speed
        assertEquals(0.1 * 1.15, steve.m_21051_(Attributes.f_22279_).m_22135_(), 1e-9);
    }
}
