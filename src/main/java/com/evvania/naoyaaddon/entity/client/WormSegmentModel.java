/*
 * Supplies the GeckoLib model for worm segments and sets their pitch in code. Segment index 9 uses
 * the tail geometry, every other index uses the body geometry, and all of them share one texture.
 * Because no animation file is given, setCustomAnimations sets the X rotation of the body and tail
 * bones from the segment's pitch on each frame.
 */
package com.evvania.naoyaaddon.entity.client;

import com.evvania.naoyaaddon.entity.WormSegmentEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class WormSegmentModel extends GeoModel<WormSegmentEntity> {
    private static final ResourceLocation BODY = new ResourceLocation("naoyaaddon", "geo/worm_segment.geo.json");
    private static final ResourceLocation TAIL = new ResourceLocation("naoyaaddon", "geo/worm_tail.geo.json");

    @Override
    public ResourceLocation getModelResource(WormSegmentEntity object) {
        // Exactly one index is the tail; for example, index 8 still gets the body model.
        return object.getSegmentIndex() == 9 ? TAIL : BODY;
    }

    @Override
    public ResourceLocation getTextureResource(WormSegmentEntity object) {
        return new ResourceLocation("naoyaaddon", "textures/entity/worm_curse.png");
    }

    @Override
    public ResourceLocation getAnimationResource(WormSegmentEntity animatable) {
        return null;
    }

    @Override
    public void setCustomAnimations(WormSegmentEntity animatable, long instanceId, AnimationState<WormSegmentEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        float partialTick = animationState.getPartialTick();
        // Prefers the pitch that WormSegmentRenderer stored through setRenderRotation; without it,
        // pitch is lerped from f_19860_ to the current pitch by the partial tick.
        float pitch = animatable.hasRenderRotation()
            ? animatable.getRenderPitch()
            : Mth.m_14179_(partialTick, animatable.f_19860_, animatable.m_146909_());
        
        // body と tail のX軸回転を個別に制御する
        CoreGeoBone body = this.getAnimationProcessor().getBone("body");
        if (body != null) {
            // 0.017453292 is pi/180 and converts degrees to radians, and the sign is flipped, so
            // pitch 30 becomes about -0.524 rad; the null checks cover whichever of the two models
            // lacks this bone.
            body.setRotX(-pitch * 0.017453292F);
        }

        CoreGeoBone tail = this.getAnimationProcessor().getBone("tail");
        if (tail != null) {
            // bodyと同じ回転を適用
            tail.setRotX(-pitch * 0.017453292F);
        }
    }
}
