// Stand-in for Minecraft's ParticleTypes: the particle kinds the mod shows, as plain objects with ids.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    public static final SimpleParticleType f_123759_ = new SimpleParticleType(new ResourceLocation("poof"));
    public static final SimpleParticleType f_123762_ = new SimpleParticleType(new ResourceLocation("smoke"));
    public static final SimpleParticleType f_123777_ = new SimpleParticleType(new ResourceLocation("campfire_cosy_smoke"));
    public static final SimpleParticleType f_123796_ = new SimpleParticleType(new ResourceLocation("cloud"));
    public static final SimpleParticleType f_123797_ = new SimpleParticleType(new ResourceLocation("crit"));
    public static final SimpleParticleType f_123808_ = new SimpleParticleType(new ResourceLocation("enchanted_hit"));
    public static final SimpleParticleType f_123810_ = new SimpleParticleType(new ResourceLocation("end_rod"));
    public static final SimpleParticleType f_123813_ = new SimpleParticleType(new ResourceLocation("explosion"));
}
