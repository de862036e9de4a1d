// Stand-in for Minecraft's EntityType: a factory and size per entity kind, built by EntityType.Builder.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> f_20532_ = Builder.<Player>m_20704_(null, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("player");
    public static final EntityType<ArmorStand> f_20529_ = Builder.<ArmorStand>m_20704_(ArmorStand::new, MobCategory.MISC).m_20699_(0.5F, 1.975F).m_20712_("armor_stand");
    public static final EntityType<ItemEntity> f_20461_ = Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("item");
    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final String name;

    public EntityType(EntityFactory<T> factory, EntityDimensions dimensions, String name) { this.factory = factory; this.dimensions = dimensions; this.name = name; }

    public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }

    public EntityDimensions m_20680_() { return dimensions; }

    public String m_20675_() { return name; }

    public String toString() { return name; }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }

        public Builder<T> m_20699_(float width, float height) { dimensions = EntityDimensions.m_20395_(width, height); return this; }

        /**
         * The range is ignored in this stub, unlike Minecraft, which stores it as the client
         * tracking range.
         */
        public Builder<T> m_20702_(int range) { return this; }

        /**
         * The interval is ignored in this stub, unlike Minecraft, which stores it as the update
         * interval.
         */
        public Builder<T> m_20717_(int interval) { return this; }

        public Builder<T> m_20719_() { return this; }

        public Builder<T> m_20698_() { return this; }

        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, dimensions, id.contains(":") ? id.substring(id.indexOf(':') + 1) : id); }
    }

    static {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("player"), f_20532_);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("armor_stand"), f_20529_);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("item"), f_20461_);
    }
}
