// Stand-in for Minecraft's AvoidEntityGoal: run straight away from the nearest matching entity.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob f_25015_;
    private final Class<T> type;
    private final Predicate<LivingEntity> avoid, also;
    private final float maxDist;
    private final double walkSpeed, sprintSpeed;
    protected T f_25016_;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> type, Predicate<LivingEntity> avoid, float maxDist, double walkSpeed, double sprintSpeed, Predicate<LivingEntity> also) {
        f_25015_ = mob; this.type = type; this.avoid = avoid; this.maxDist = maxDist; this.walkSpeed = walkSpeed; this.sprintSpeed = sprintSpeed; this.also = also;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    public boolean m_8036_() {
        f_25016_ = f_25015_.m_9236_().m_6443_(type, f_25015_.m_20191_().m_82377_(maxDist, 3.0, maxDist), e -> e != f_25015_ && e.m_6084_() && avoid.test(e) && also.test(e)).stream().min(Comparator.comparingDouble(f_25015_::m_20280_)).orElse(null);
        return f_25016_ != null;
    }

    public boolean m_8045_() { return !f_25015_.m_21573_().m_26571_(); }

    public void m_8056_() { flee(walkSpeed); }

    public void m_8041_() { f_25016_ = null; }

    public void m_8037_() { if (f_25016_ != null && f_25015_.m_20280_(f_25016_) < 49.0) flee(sprintSpeed); }

    private void flee(double speed) {
        // Flees in a straight line for 16 blocks, while Minecraft picks a random reachable spot
        // away from the threat and does not start fleeing if it finds none.
        Vec3 away = f_25015_.m_20182_().m_82546_(f_25016_.m_20182_()).m_82541_().m_82490_(16.0);
        f_25015_.m_21573_().m_26519_(f_25015_.m_20185_() + away.f_82479_, f_25015_.m_20186_(), f_25015_.m_20189_() + away.f_82481_, speed);
    }
}
