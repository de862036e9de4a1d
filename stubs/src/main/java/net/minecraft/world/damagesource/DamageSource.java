// Stand-in for Minecraft's DamageSource: a damage type with the causing and direct entities.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final ResourceKey<DamageType> key;
    private final Entity causing;
    private final Entity direct;

    public DamageSource(ResourceKey<DamageType> key, Entity direct, Entity causing) { this.key = key; this.direct = direct; this.causing = causing; }

    public DamageType m_269415_() { return DamageTypes.TYPES.get(key); }

    public boolean m_276093_(ResourceKey<DamageType> other) { return key.equals(other); }

    public boolean m_269533_(TagKey<DamageType> tag) { return m_269415_().tags().contains(tag); }

    public Entity m_7639_() { return causing; }

    public Entity m_7640_() { return direct; }

    /**
     * This stub has no fixed source position, unlike Minecraft, where a position set at
     * construction wins over the direct entity's.
     */
    public Vec3 m_7270_() { return direct != null ? direct.m_20182_() : null; }

    public String toString() { return "DamageSource (" + m_269415_().f_268677_() + ")"; }
}
