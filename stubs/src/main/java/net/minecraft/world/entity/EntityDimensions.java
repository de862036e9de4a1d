// Stand-in for Minecraft's EntityDimensions: width and height of an entity, scalable.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public class EntityDimensions {
    public final float f_20377_;
    public final float f_20378_;

    public EntityDimensions(float width, float height) { f_20377_ = width; f_20378_ = height; }

    public static EntityDimensions m_20395_(float width, float height) { return new EntityDimensions(width, height); }

    /**
     * Always scales, while Minecraft returns fixed dimensions unchanged.
     */
    public EntityDimensions m_20388_(float factor) { return new EntityDimensions(f_20377_ * factor, f_20378_ * factor); }

    public AABB m_20393_(double x, double y, double z) { return new AABB(x - f_20377_ / 2.0, y, z - f_20377_ / 2.0, x + f_20377_ / 2.0, y + f_20378_, z + f_20377_ / 2.0); }
}
