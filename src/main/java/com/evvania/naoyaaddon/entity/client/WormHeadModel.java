/*
 * Supplies the worm head's GeckoLib files, then overrides bone rotations each frame from the
 * entity's own fields. The body bone's X rotation follows the pitch interpolated between
 * smoothPitchO and m_146909_(). Both arm bones take back and side angles interpolated from the
 * entity's previous and current swing values. Every angle is held in degrees and converted to
 * radians before it is set.
 */
package com.evvania.naoyaaddon.entity.client;

import com.evvania.naoyaaddon.entity.WormHeadEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class WormHeadModel extends GeoModel<WormHeadEntity> {
    /**
     * pi / 180 as a float, so 90 degrees becomes about 1.5708 radians.
     */
    private static final float DEG_TO_RAD = 0.017453292F;

    @Override
    public ResourceLocation getModelResource(WormHeadEntity object) {
        return new ResourceLocation("naoyaaddon", "geo/worm_head.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WormHeadEntity object) {
        return new ResourceLocation("naoyaaddon", "textures/entity/worm_curse.png");
    }

    @Override
    public ResourceLocation getAnimationResource(WormHeadEntity animatable) {
        return new ResourceLocation("naoyaaddon", "animations/worm_head.animation.json");
    }

    @Override
    public void setCustomAnimations(WormHeadEntity animatable, long instanceId, AnimationState<WormHeadEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        float partialTick = animationState.getPartialTick();
        float pitch = Mth.m_14179_(partialTick, animatable.smoothPitchO, animatable.m_146909_());
        // The pitch is negated, so a positive entity pitch turns the body the other way about X.
        // setRotX sets the angle rather than adding to it.
        this.getBone("body").ifPresent(body -> body.setRotX(-pitch * DEG_TO_RAD));

        // The arms trail behind and sway with the turn (springs simulated in WormHeadEntity)
        float back = Mth.m_14179_(partialTick, animatable.prevHandBackSwing, animatable.handBackSwing);
        float side = Mth.m_14179_(partialTick, animatable.prevHandSideSwing, animatable.handSideSwing);
        // Both arms receive identical angles, so they move together rather than mirrored.
        // ifPresent skips a bone silently if the model has no bone with that name.
        this.getBone("ArmR").ifPresent(arm -> {
            arm.setRotX(back * DEG_TO_RAD);
            arm.setRotZ(side * DEG_TO_RAD);
        });
        this.getBone("ArmL").ifPresent(arm -> {
            arm.setRotX(back * DEG_TO_RAD);
            arm.setRotZ(side * DEG_TO_RAD);
        });
    }
}
