// Stand-in for Forge's ForgeRegistries: the registries the mod and the stand-in use, created (so their RegisterEvents fire) in this order.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Only six registries exist in this stub, unlike Forge's ForgeRegistries, which also declares
 * fluids, block entity types, menus and many more.
 */
public class ForgeRegistries {
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = IForgeRegistry.named(new ResourceLocation("sound_event"));
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = IForgeRegistry.named(new ResourceLocation("mob_effect"));
    public static final IForgeRegistry<Attribute> ATTRIBUTES = IForgeRegistry.named(new ResourceLocation("attribute"));
    public static final IForgeRegistry<Block> BLOCKS = IForgeRegistry.named(new ResourceLocation("block"));
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = IForgeRegistry.named(new ResourceLocation("entity_type"));
    public static final IForgeRegistry<Item> ITEMS = IForgeRegistry.named(new ResourceLocation("item"));
}
