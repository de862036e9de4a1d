// Stand-in for Minecraft's Blocks: air, stone (the ground) and water, registered under minecraft ids.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    public static final Block f_50016_ = new Block(0.0F, true, null);
    public static final Block f_50069_ = new Block(1.5F, false, null);
    public static final Block f_49990_ = new Block(100.0F, false, Fluids.f_76193_);

    static {
        // These are registered only when this class loads, unlike Minecraft's bootstrap.
        ForgeRegistries.BLOCKS.register(new ResourceLocation("air"), f_50016_);
        ForgeRegistries.BLOCKS.register(new ResourceLocation("stone"), f_50069_);
        ForgeRegistries.BLOCKS.register(new ResourceLocation("water"), f_49990_);
    }
}
