// Stand-in for Minecraft's DamageSources: makes damage sources of the known types.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) { return new DamageSource(key, direct, causing); }

    /**
     * Builds a new source on each call, while Minecraft returns one cached instance.
     */
    public DamageSource m_269264_() { return source(DamageTypes.GENERIC, null, null); }

    public DamageSource m_269515_() { return source(DamageTypes.FLY_INTO_WALL, null, null); }

    public DamageSource m_269075_(Player player) { return source(DamageTypes.PLAYER_ATTACK, player, player); }

    public DamageSource m_269333_(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob, mob); }
}
