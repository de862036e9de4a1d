package com.evvania.naoyaaddon;

import static org.junit.jupiter.api.Assertions.*;

import com.evvania.naoyaaddon.entity.NaobitoNPCEntity;
import com.evvania.naoyaaddon.entity.NaoyaNPCEntity;
import com.evvania.naoyaaddon.init.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class NpcTest extends ServerTest {
    @Test
    void explore() {
        ServerPlayer steve = join("Steve");
        cf(steve).Technique = "HeavenlyRestriction";
        NaoyaNPCEntity naoya = (NaoyaNPCEntity) summon("naoyaaddon:naoya_npc", 3, 0, 0);
        for (int i = 0; i < 400; i++) {
            tick(1);
            String s = naoya.getPersistentData().m_128461_("npcState");
            if (i % 10 == 0 || !s.equals("idle"))
                System.out.println("T" + i + " state=" + s + " target=" + naoya.m_5448_() + " hp=" + steve.m_21223_() + " npc=" + naoya.m_20182_() + " yrot=" + naoya.m_146908_());
            if (!steve.m_6084_()) break;
        }
    }
}
