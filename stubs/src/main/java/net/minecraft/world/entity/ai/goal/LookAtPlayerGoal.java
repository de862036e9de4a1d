// Stand-in for Minecraft's LookAtPlayerGoal: now and then look at the nearest entity of a class for a while.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    protected final Mob f_25512_;
    private final Class<? extends LivingEntity> type;
    private final float distance;
    private LivingEntity lookAt;
    private int time;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> type, float distance) { f_25512_ = mob; this.type = type; this.distance = distance; m_7021_(EnumSet.of(Flag.LOOK)); }

    public boolean m_8036_() {
        if (f_25512_.m_217043_().m_188501_() >= 0.02F) return false;
        // The mob's own target is not preferred here as in Minecraft, so only the nearest living
        // entity of the class is chosen.
        lookAt = f_25512_.m_9236_().m_6443_(type, f_25512_.m_20191_().m_82400_(distance), e -> e != f_25512_ && e.m_6084_()).stream().min(Comparator.comparingDouble(f_25512_::m_20280_)).orElse(null);
        return lookAt != null;
    }

    public boolean m_8045_() { return lookAt.m_6084_() && f_25512_.m_20280_(lookAt) <= distance * distance && time > 0; }

    public void m_8056_() { time = 40 + f_25512_.m_217043_().m_188503_(40); }

    public void m_8041_() { lookAt = null; }

    public void m_8037_() { f_25512_.m_21563_().m_24960_(lookAt, 10.0F, 40.0F); time--; }
}
