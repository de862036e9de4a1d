// Stand-in for Minecraft's MobEffects: the vanilla effects the mod uses (speed/slowness/weakness with their modifiers), registered under minecraft ids.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffects {
    public static final MobEffect f_19596_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0x33EBFF).m_19472_(Attributes.f_22279_, "91AEAA56-376B-4498-935B-2F7F68070635", 0.2, AttributeModifier.Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19597_ = new MobEffect(MobEffectCategory.HARMFUL, 0x8BAFE0).m_19472_(Attributes.f_22279_, "7107DE5E-7CE8-4030-940E-514C1F160890", -0.15, AttributeModifier.Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19604_ = new MobEffect(MobEffectCategory.HARMFUL, 0x551D4A);
    public static final MobEffect f_19606_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0x9146F0);
    public static final MobEffect f_19613_ = new MobEffect(MobEffectCategory.HARMFUL, 0x484D48).m_19472_(Attributes.f_22281_, "22653B89-116E-49DC-9B6B-9971489B5BE5", -4.0, AttributeModifier.Operation.ADDITION);
    public static final MobEffect f_19620_ = new MobEffect(MobEffectCategory.HARMFUL, 0xCEFFFF);

    static {
        // These are registered only when this class loads, unlike Minecraft, which registers every
        // vanilla effect at bootstrap.
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("speed"), f_19596_);
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("slowness"), f_19597_);
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("nausea"), f_19604_);
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("resistance"), f_19606_);
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("weakness"), f_19613_);
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("levitation"), f_19620_);
    }
}
