// Stand-in for Minecraft's PathNavigation: walks straight toward a point or an entity (no path finding).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class PathNavigation {
    protected final Mob f_26494_;
    private Entity targetEntity;
    private double x, y, z, speed;
    private boolean active;

    public PathNavigation(Mob mob) { f_26494_ = mob; }

    /**
     * Always reports success here; Minecraft returns false when no path can be found.
     */
    public boolean m_26519_(double x, double y, double z, double speed) { this.x = x; this.y = y; this.z = z; this.speed = speed; targetEntity = null; active = true; return true; }

    public boolean m_5624_(Entity entity, double speed) { m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed); targetEntity = entity; return true; }

    public boolean m_26571_() { return !active; }

    public void m_26573_() { active = false; targetEntity = null; }

    public void m_7638_() {
        if (!active) return;
        if (targetEntity != null) { if (!targetEntity.m_6084_()) { m_26573_(); return; } x = targetEntity.m_20185_(); y = targetEntity.m_20186_(); z = targetEntity.m_20189_(); }
        double dx = x - f_26494_.m_20185_(), dz = z - f_26494_.m_20189_();
        double reach = Math.max(0.5, f_26494_.m_20205_() / 2.0);
        if (dx * dx + dz * dz < reach * reach) { m_26573_(); return; }
        f_26494_.m_21566_().m_6849_(x, y, z, speed);
    }
}
