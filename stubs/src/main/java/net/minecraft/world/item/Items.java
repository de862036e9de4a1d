// Stand-in for Minecraft's Items: the vanilla items the mod names, registered under minecraft ids.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    public static final Item f_41852_ = new Item(new Item.Properties());
    public static final Item f_42416_ = new Item(new Item.Properties());
    /**
     * Unlike Minecraft's honey bottle, this one has no food properties and leaves no bottle.
     */
    public static final Item f_42787_ = new Item(new Item.Properties().m_41487_(16));

    static {
        ForgeRegistries.ITEMS.register(new ResourceLocation("air"), f_41852_);
        ForgeRegistries.ITEMS.register(new ResourceLocation("iron_ingot"), f_42416_);
        ForgeRegistries.ITEMS.register(new ResourceLocation("honey_bottle"), f_42787_);
    }
}
