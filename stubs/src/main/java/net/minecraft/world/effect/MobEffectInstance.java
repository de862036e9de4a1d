// Stand-in for Minecraft's MobEffectInstance: an effect with duration and amplifier, ticked down.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) { this(effect, duration, amplifier, ambient, visible, visible); }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) { this.effect = effect; this.duration = duration; this.amplifier = amplifier; }

    public MobEffect m_19544_() { return effect; }

    public int m_19557_() { return duration; }

    public int m_19564_() { return amplifier; }

    public boolean m_19552_(LivingEntity entity, Runnable onChange) {
        if (duration > 0 && effect.m_6584_(duration, amplifier)) effect.m_6742_(entity, amplifier);
        // A duration of -1 ends the effect at once here, unlike Minecraft, where -1 means an
        // infinite effect that never counts down.
        if (duration > 0) duration--;
        return duration > 0;
    }

    public String toString() { return effect + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
