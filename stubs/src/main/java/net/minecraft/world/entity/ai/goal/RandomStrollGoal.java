// Stand-in for Minecraft's RandomStrollGoal: now and then walk to a random nearby spot.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.PathfinderMob;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob f_25725_;
    private final double speed;

    public RandomStrollGoal(PathfinderMob mob, double speed) { f_25725_ = mob; this.speed = speed; m_7021_(EnumSet.of(Flag.MOVE)); }

    public boolean m_8036_() { return f_25725_.m_217043_().m_188503_(120) == 0; }

    public boolean m_8045_() { return !f_25725_.m_21573_().m_26571_(); }

    public void m_8056_() {
        // Any spot 3 to 10 blocks away at the mob's own height, unchecked; Minecraft searches for
        // a reachable position.
        double a = f_25725_.m_217043_().m_188500_() * Math.PI * 2, d = 3 + f_25725_.m_217043_().m_188500_() * 7;
        f_25725_.m_21573_().m_26519_(f_25725_.m_20185_() + Math.cos(a) * d, f_25725_.m_20186_(), f_25725_.m_20189_() + Math.sin(a) * d, speed);
    }

    public void m_8041_() { f_25725_.m_21573_().m_26573_(); }
}
