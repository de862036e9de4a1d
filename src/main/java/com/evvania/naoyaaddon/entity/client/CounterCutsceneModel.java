/*
 * Supplies GeckoLib with the cutscene entity's geometry, texture and animation files. Each method
 * returns a fixed path whatever entity instance is passed in, so every cutscene entity shares one
 * model, and the renderer swaps in player skins bone by bone over the vanilla texture.
 */
package com.evvania.naoyaaddon.entity.client;

import com.evvania.naoyaaddon.entity.CounterCutsceneEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class CounterCutsceneModel extends GeoModel<CounterCutsceneEntity> {
    @Override
    public ResourceLocation getModelResource(CounterCutsceneEntity animatable) {
        return new ResourceLocation("naoyaaddon", "geo/hr_cutscene.geo.json");
    }
    @Override
    public ResourceLocation getTextureResource(CounterCutsceneEntity animatable) {
        return new ResourceLocation("minecraft", "textures/entity/steve.png"); 
    }
    @Override
    public ResourceLocation getAnimationResource(CounterCutsceneEntity animatable) {
        return new ResourceLocation("naoyaaddon", "animations/player/hr_cutscene.animation.json");
    }
}
