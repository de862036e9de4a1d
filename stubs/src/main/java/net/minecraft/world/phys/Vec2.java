// Stand-in for Minecraft's Vec2: two floats (a rotation: x pitch, y yaw).
package net.minecraft.world.phys;

public class Vec2 {
    public final float f_82470_, f_82471_;
    public Vec2(float x, float y) { f_82470_ = x; f_82471_ = y; }
}
