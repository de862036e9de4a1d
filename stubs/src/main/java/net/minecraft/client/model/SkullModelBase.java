// Stand-in for Minecraft's SkullModelBase: a head model posed by yaw and pitch.
package net.minecraft.client.model;

public abstract class SkullModelBase extends Model {
    public abstract void m_6251_(float animationPos, float yRot, float xRot);
}
