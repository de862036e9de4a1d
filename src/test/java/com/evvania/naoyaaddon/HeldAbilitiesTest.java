package com.evvania.naoyaaddon;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class HeldAbilitiesTest extends ServerTest {
    private ServerPlayer steve;

    private LivingEntity setup(double dz) {
        steve = join("Steve");
        cf(steve).InnateMenuOpened = true;
        tick(1);
        return (LivingEntity) summon("minecraft:armor_stand", 0, 0, dz);
    }

    private void d(String s) { System.out.println("DBG " + s); }

    @Test
    void explore115() {
        LivingEntity stand = setup(2);
        d("slots " + cf(steve).AbilityNum3 + " tech " + naoya(steve).CursedfateTechnique + " cf " + cf(steve).Technique);
        ServerPlayer alex = join("Alex");
        alex.m_6034_(0, 0, 2); alex.m_146922_(180);
        cf(steve).AbilityToCast = 115; tick(2);
        d("flow " + naoya(steve).FlowBlockActive + " dur " + steve.getPersistentData().m_128457_("flowBlockDurability") + " ce " + cf(steve).CursedEnegry + " cd " + cf(steve).abilitycooldown3);
        float hp = steve.m_21223_();
        alex.m_5706_(steve);
        d("hp " + hp + "->" + steve.m_21223_() + " dur " + steve.getPersistentData().m_128457_("flowBlockDurability"));
        cf(steve).AbilityToCast = 0; tick(1);
        d("flow " + naoya(steve).FlowBlockActive);
    }

    private long frames() { int n=0; for (Entity e : level.m_8583_()) if (e instanceof com.evvania.naoyaaddon.entity.ProjectionFrameEntity) n++; return n; }

    @Test
    void explore117() {
        LivingEntity stand = setup(2);
        cf(steve).AbilityToCast = 117; tick(10);
        d("barr " + steve.getPersistentData().m_128471_("chosoBarraging") + " hp " + stand.m_21223_() + " ce " + cf(steve).CursedEnegry + " cd " + cf(steve).abilitycooldown5 + " frames " + frames());
        cf(steve).AbilityToCast = 0; tick(1);
        d("barr " + steve.getPersistentData().m_128471_("chosoBarraging") + " " + naoya(steve).ChosoBarraging);
    }

    @Test
    void explore117flow() {
        LivingEntity stand = setup(2);
        cf(steve).Flow = true;
        cf(steve).AbilityToCast = 117; tick(1); cf(steve).AbilityToCast = 0;
        d("orb " + steve.getPersistentData().m_128471_("orbitalBarrageActive") + " hp " + stand.m_21223_() + " ce " + cf(steve).CursedEnegry + " cd " + cf(steve).abilitycooldown5 + " pos " + steve.m_20182_());
        tick(5);
        d("orb " + steve.getPersistentData().m_128471_("orbitalBarrageActive") + " hp " + stand.m_21223_() + " pos " + steve.m_20182_()+ " frames " + frames());
        tick(20);
        d("orb " + steve.getPersistentData().m_128471_("orbitalBarrageActive") + " hp " + stand.m_21223_() + " pos " + steve.m_20182_());
    }

    @Test
    void explore118() {
        LivingEntity stand = setup(6);
        steve.m_20260_(true);
        cf(steve).AbilityToCast = 118; tick(1); cf(steve).AbilityToCast = 0; tick(1);
        steve.m_20260_(false);
        d("mode " + steve.getPersistentData().m_128471_("dashModeContinuous") + " msg " + steve.standinMessages);
        cf(steve).AbilityToCast = 118; tick(8);
        d("dash " + steve.getPersistentData().m_128471_("projectionDashing") + " pos " + steve.m_20182_() + " hp " + stand.m_21223_() + " ce " + cf(steve).CursedEnegry + " frames " + frames());
        cf(steve).AbilityToCast = 0; tick(1);
        d("dash " + steve.getPersistentData().m_128471_("projectionDashing") + " " + naoya(steve).ProjectionDashing + " cd " + cf(steve).abilitycooldown6);
    }

    @Test
    void exploreBurst() {
        LivingEntity stand = setup(12);
        cf(steve).AbilityToCast = 118; tick(7);
        d("map " + steve.getPersistentData().m_128471_("burstDashMappingActive") + " n " + steve.getPersistentData().m_128451_("burstDashMappedFrames"));
        cf(steve).AbilityToCast = 0; tick(1);
        d("exec " + steve.getPersistentData().m_128471_("burstDashExecutionActive") + " pos " + steve.m_20182_() + " ce " + cf(steve).CursedEnegry + " cd " + cf(steve).abilitycooldown6);
        tick(5);
        d("exec " + steve.getPersistentData().m_128471_("burstDashExecutionActive") + " pos " + steve.m_20182_() + " hp " + stand.m_21223_() + " frames " + frames());
    }

    @Test
    void exploreBlitz() {
        LivingEntity stand = setup(12);
        cf(steve).AbilityToCast = 118; tick(7);
        cf(steve).AbilityToCast = 114; tick(1); cf(steve).AbilityToCast = 0;
        d("blitz " + steve.getPersistentData().m_128471_("starBlitzActive") + " pos " + steve.m_20182_() + " hp " + stand.m_21223_());
        tick(30);
        d("blitz " + steve.getPersistentData().m_128471_("starBlitzActive") + " pos " + steve.m_20182_() + " hp " + stand.m_21223_() + " " + stand.getPersistentData() + " cd " + cf(steve).abilitycooldown2);
    }
}
