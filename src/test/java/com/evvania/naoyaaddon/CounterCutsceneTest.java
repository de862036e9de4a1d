package com.evvania.naoyaaddon;

import static org.junit.jupiter.api.Assertions.*;

import com.evvania.naoyaaddon.entity.CounterCutsceneEntity;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.ArmorStand;

import org.junit.jupiter.api.Test;

class CounterCutsceneTest extends ServerTest {
    private List<CounterCutsceneEntity> cutscenes() {
        return level.m_8583_().stream().filter(e -> e instanceof CounterCutsceneEntity).map(e -> (CounterCutsceneEntity) e).toList();
    }

    private ServerPlayer dasher(String name, int x) {
        ServerPlayer p = join(name);
        console("/tp " + name + " " + x + " 0 0");
        p.getPersistentData().m_128379_("dashModeContinuous", true);
        cf(p).AbilityToCast = 118;
        return p;
    }

    @Test
    void explore() {
        ServerPlayer maki = join("Maki");
        cf(maki).Technique = "HeavenlyRestriction";
        console("/tp Maki -30 0 0");
        ServerPlayer naoya = dasher("Naoya", 0);
        tick(2);
        System.out.println("tech " + cf(naoya).Technique + " dashing " + naoya(naoya).ProjectionDashing + " out " + naoya.getPersistentData().m_128459_("dashOutput") + " pos " + naoya.m_20189_());
        cf(maki).AbilityToCast = 57;
        tick(1);
        cf(maki).AbilityToCast = 0;
        System.out.println("punch " + maki.getPersistentData().m_128454_("lastImmensePunchTick") + " now " + level.m_46467_());
        float h = naoya.m_21223_();
        maki.m_5706_(naoya);
        System.out.println("cutscenes " + cutscenes().size() + " health " + h + "->" + naoya.m_21223_() + " hidden " + naoya.m_20145_() + maki.m_20145_());
        tick(1);
        System.out.println("vehicle " + naoya.m_20202_() + " " + maki.m_20202_() + " tick " + cutscenes().get(0).getAnimTick());
    }
}
