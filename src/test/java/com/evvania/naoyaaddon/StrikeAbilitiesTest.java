package com.evvania.naoyaaddon;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class StrikeAbilitiesTest extends ServerTest {
    private ServerPlayer steve;

    private LivingEntity setup(double dz) {
        steve = join("Steve");
        cf(steve).InnateMenuOpened = true;
        tick(20);
        return (LivingEntity) summon("minecraft:armor_stand", 0, 0, dz);
    }

    private void press(int id, int hold) {
        cf(steve).AbilityToCast = id;
        tick(hold);
        cf(steve).AbilityToCast = 0;
    }

    @Test
    void explore() {
        LivingEntity stand = setup(2);
        System.out.println("slots " + cf(steve).AbilityNum1 + " " + cf(steve).AbilityNum4 + " tech " + naoya(steve).CursedfateTechnique + " hp " + stand.m_21223_());
        press(113, 1);
        System.out.println("hp " + stand.m_21223_() + " data " + stand.getPersistentData() + " cd " + cf(steve).abilitycooldown1 + " ce " + cf(steve).CursedEnegry + " msgs " + steve.standinMessages);
        tick(25);
        System.out.println("hp " + stand.m_21223_() + " data " + stand.getPersistentData());
    }

    String st(LivingEntity e) { return String.format("pos %.2f %.2f %.2f v %s hp %.2f data %s", e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_20184_(), e.m_21223_(), e.getPersistentData()); }

    @Test
    void exploreKick() {
        LivingEntity stand = setup(6);
        press(114, 1);
        for (int i = 0; i < 12; i++) { System.out.println("K" + i + " steve " + String.format("%.2f %.2f %.2f", steve.m_20185_(), steve.m_20186_(), steve.m_20189_()) + " stand " + st(stand)); tick(1); }
        System.out.println("cd2 " + cf(steve).abilitycooldown2 + " ce " + cf(steve).CursedEnegry + " frames " + level.m_6443_(com.evvania.naoyaaddon.entity.ProjectionFrameEntity.class, steve.m_20191_().m_82400_(20), e -> true).size());
    }

    @Test
    void exploreGrab() {
        LivingEntity stand = setup(2);
        press(116, 1);
        for (int i = 0; i < 40; i++) { System.out.println("G" + i + " steve " + st(steve) + "\n   stand " + st(stand)); tick(1); }
        System.out.println("cd4 " + cf(steve).abilitycooldown4 + " ce " + cf(steve).CursedEnegry);
    }

    @Test
    void exploreFrameGrab() {
        LivingEntity stand = setup(2);
        press(113, 1);
        tick(2);
        press(116, 1);
        for (int i = 0; i < 30; i++) { System.out.println("F" + i + " stand " + st(stand)); tick(1); }
        System.out.println("cd4 " + cf(steve).abilitycooldown4 + " ce " + cf(steve).CursedEnegry);
    }
}
