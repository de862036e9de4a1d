// Stand-in for Minecraft's FloatGoal: swim up in water (the flat stand-in world has none unless placed).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.material.Fluids;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) { this.mob = mob; m_7021_(EnumSet.of(Flag.JUMP)); }

    /**
     * Unlike Minecraft, lava never triggers this, and the tick pushes upward directly instead of
     * jumping.
     */
    public boolean m_8036_() { return mob.m_9236_().m_8055_(mob.m_20183_()).m_60819_().m_164512_(Fluids.f_76193_); }

    public void m_8037_() { mob.m_20256_(mob.m_20184_().m_82520_(0, 0.04, 0)); }
}
