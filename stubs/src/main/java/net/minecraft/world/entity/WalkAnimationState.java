// Stand-in for Minecraft's WalkAnimationState: limb swing speed and position.
package net.minecraft.world.entity;

public class WalkAnimationState {
    public float f_267389_;
    public float f_267490_;
    private float position;

    public void m_267771_(float speed) { f_267490_ = speed; }

    public float m_267731_() { return f_267490_; }

    public float m_267756_() { return position; }

    /**
     * Smoothing is fixed at 0.4, while Minecraft passes it in.
     */
    public void update(float speed) { f_267389_ = f_267490_; f_267490_ += (speed - f_267490_) * 0.4F; position += f_267490_; }
}
