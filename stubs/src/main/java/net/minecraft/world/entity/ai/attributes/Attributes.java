// Stand-in for Minecraft's Attributes: the vanilla attributes the mod and the stand-in use, registered under minecraft ids.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
/**
 * Only nine attributes exist here, while Minecraft also defines others such as luck and flying
 * speed.
 */
public class Attributes {
    public static final Attribute f_22276_ = new Attribute("attribute.name.generic.max_health", 20.0, 1.0, 1024.0);
    public static final Attribute f_22277_ = new Attribute("attribute.name.generic.follow_range", 32.0, 0.0, 2048.0);
    public static final Attribute f_22278_ = new Attribute("attribute.name.generic.knockback_resistance", 0.0, 0.0, 1.0);
    public static final Attribute f_22279_ = new Attribute("attribute.name.generic.movement_speed", 0.7, 0.0, 1024.0);
    public static final Attribute f_22281_ = new Attribute("attribute.name.generic.attack_damage", 2.0, 0.0, 2048.0);
    public static final Attribute f_22282_ = new Attribute("attribute.name.generic.attack_knockback", 0.0, 0.0, 5.0);
    public static final Attribute f_22283_ = new Attribute("attribute.name.generic.attack_speed", 4.0, 0.0, 1024.0);
    public static final Attribute f_22284_ = new Attribute("attribute.name.generic.armor", 0.0, 0.0, 30.0);
    public static final Attribute f_22285_ = new Attribute("attribute.name.generic.armor_toughness", 0.0, 0.0, 20.0);

    static {
        // These are registered only when this class loads, while Minecraft registers them at
        // bootstrap.
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("generic.max_health"), f_22276_);
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("generic.follow_range"), f_22277_);
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("generic.knockback_resistance"), f_22278_);
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("generic.movement_speed"), f_22279_);
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("generic.attack_damage"), f_22281_);
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("generic.attack_knockback"), f_22282_);
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("generic.attack_speed"), f_22283_);
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("generic.armor"), f_22284_);
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("generic.armor_toughness"), f_22285_);
    }
}
