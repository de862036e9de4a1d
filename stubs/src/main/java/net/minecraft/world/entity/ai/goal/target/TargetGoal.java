// Stand-in for Minecraft's TargetGoal: keeps the mob's target while it stays alive and within follow range.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    protected final Mob f_26135_;
    protected final boolean f_26136_;
    protected LivingEntity f_26137_;

    public TargetGoal(Mob mob, boolean mustSee) { f_26135_ = mob; f_26136_ = mustSee; }

    protected double m_7623_() { return f_26135_.m_21133_(Attributes.f_22277_); }

    /**
     * f_26136_ is never read here; Minecraft drops a must-see target once it has stayed unseen for
     * a while.
     */
    public boolean m_8045_() {
        LivingEntity target = f_26135_.m_5448_() != null ? f_26135_.m_5448_() : f_26137_;
        if (target == null || !target.m_6084_() || !f_26135_.m_6779_(target)) return false;
        if (f_26135_.m_20280_(target) > m_7623_() * m_7623_()) return false;
        f_26135_.m_6710_(target);
        return true;
    }

    public void m_8041_() { f_26135_.m_6710_(null); f_26137_ = null; }
}
