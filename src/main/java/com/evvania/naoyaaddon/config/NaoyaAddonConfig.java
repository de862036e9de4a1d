/*
 * Keeps two world-wide switches for the addon's NPCs, block destruction and spawning, in saved
 * data so they survive restarts. get reaches the store through the level's server, passing the tag
 * constructor for saved copies and the no-argument one for defaults, and m_7176_ writes both under
 * the same keys.
 */
package com.evvania.naoyaaddon.config;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class NaoyaAddonConfig extends SavedData {

    public boolean npcBlockDestruction = true;
    public boolean npcSpawning = true;

    public static NaoyaAddonConfig get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(NaoyaAddonConfig::new, NaoyaAddonConfig::new, "naoyaaddon_config");
    }

    public NaoyaAddonConfig() {}

    /**
     * A key missing from the tag leaves that field at its default of true, so a save written
     * without it loads with the toggle on.
     */
    public NaoyaAddonConfig(CompoundTag nbt) {
        if (nbt.m_128441_("npcBlockDestruction"))
            npcBlockDestruction = nbt.m_128471_("npcBlockDestruction");
        if (nbt.m_128441_("npcSpawning"))
            npcSpawning = nbt.m_128471_("npcSpawning");
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("npcBlockDestruction", npcBlockDestruction);
        tag.m_128379_("npcSpawning", npcSpawning);
        return tag;
    }
}
