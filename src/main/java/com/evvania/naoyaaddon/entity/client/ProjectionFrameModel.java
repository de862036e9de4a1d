/*
 * Points GeckoLib at the projection frame's geometry, texture and animation files in the
 * naoyaaddon namespace. Each getter ignores the entity passed in and builds the same fixed path,
 * so every frame shares one look.
 */
package com.evvania.naoyaaddon.entity.client;

import com.evvania.naoyaaddon.entity.ProjectionFrameEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ProjectionFrameModel extends GeoModel<ProjectionFrameEntity> {
    @Override
    public ResourceLocation getModelResource(ProjectionFrameEntity animatable) {
        return new ResourceLocation("naoyaaddon", "geo/projection_frame.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ProjectionFrameEntity animatable) {
        return new ResourceLocation("naoyaaddon", "textures/entity/projection_frame.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ProjectionFrameEntity animatable) {
        return new ResourceLocation("naoyaaddon", "animations/projection_frame.animation.json");
    }
}
