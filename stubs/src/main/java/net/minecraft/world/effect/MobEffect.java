// Stand-in for Minecraft's MobEffect: an effect kind with optional attribute modifiers applied while active.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private final Map<Attribute, AttributeModifier> modifiers = new LinkedHashMap<>();

    public MobEffect(MobEffectCategory category, int color) {}

    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) { modifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), "effect", amount, operation)); return this; }

    public void m_6742_(LivingEntity entity, int amplifier) {}

    /**
     * Always false, so m_6742_ never runs here, unlike Minecraft, where built-in effects such as
     * regeneration and poison tick through these methods.
     */
    public boolean m_6584_(int duration, int amplifier) { return false; }

    public void m_6385_(LivingEntity entity, int amplifier) {
        modifiers.forEach((a, m) -> { AttributeInstance i = entity.m_21051_(a); i.m_22120_(m.m_22209_()); i.m_22118_(new AttributeModifier(m.m_22209_(), "effect", m.m_22218_() * (amplifier + 1), m.m_22217_())); });
    }

    public void m_6386_(LivingEntity entity, int amplifier) { modifiers.forEach((a, m) -> entity.m_21051_(a).m_22120_(m.m_22209_())); }
}
