// Stand-in for Minecraft's MoveControl: faces the wanted position and sets the forward input to walk there.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl {
    protected final Mob f_24974_;
    private double wantedX, wantedZ, speedModifier;
    private boolean moving;

    public MoveControl(Mob mob) { f_24974_ = mob; }

    public void m_6849_(double x, double y, double z, double speed) { wantedX = x; wantedZ = z; speedModifier = speed; moving = true; }

    public void m_8126_() {
        if (!moving) { f_24974_.f_20902_ = 0.0F; return; }
        moving = false;
        double dx = wantedX - f_24974_.m_20185_(), dz = wantedZ - f_24974_.m_20189_();
        if (dx * dx + dz * dz < 2.5E-7) { f_24974_.f_20902_ = 0.0F; return; }
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        // The turn is instant here, while Minecraft limits it to 90 degrees per tick.
        f_24974_.m_146922_(yaw);
        f_24974_.m_5618_(yaw);
        f_24974_.f_20902_ = (float) speedModifier;
    }
}
