// Stand-in for ForgeMod: Forge's own attributes, present from the start and registered as forge:<name>.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ForgeMod {
    public static final RegistryObject<Attribute> STEP_HEIGHT_ADDITION = RegistryObject.of(ForgeRegistries.ATTRIBUTES, new ResourceLocation("forge", "step_height_addition"), new Attribute("forge.step_height", 0.0D, -512.0D, 512.0D));
}
