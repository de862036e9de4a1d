// Stand-in for Minecraft's TargetingConditions: range, selector and line-of-sight checks for picking targets.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class TargetingConditions {
    private double range = -1.0;
    private Predicate<LivingEntity> selector;
    private boolean checkLineOfSight = true;

    public static TargetingConditions m_148352_() { return new TargetingConditions(); }

    public TargetingConditions m_26883_(double range) { this.range = range; return this; }

    public TargetingConditions m_26888_(Predicate<LivingEntity> selector) { this.selector = selector; return this; }

    public TargetingConditions m_26893_() { checkLineOfSight = false; return this; }

    public boolean m_26885_(LivingEntity attacker, LivingEntity target) {
        if (attacker == target || !target.m_6084_() || target.m_5833_()) return false;
        if (attacker != null && !attacker.m_6779_(target)) return false;
        if (selector != null && !selector.test(target)) return false;
        // The range is compared unscaled here; Minecraft shrinks it by the target's visibility,
        // for example when it is invisible or sneaking.
        if (attacker != null && range > 0 && attacker.m_20280_(target) > range * range) return false;
        return attacker == null || !checkLineOfSight || !(attacker instanceof Mob) || attacker.m_142582_(target);
    }
}
