/*
 * Gives GeckoLib the Naoya NPC's merged animation file, geometry and texture under the naoyaaddon
 * namespace. Only the texture varies per entity: a getTexture() value of x resolves to
 * textures/entity/x.png.
 */
package com.evvania.naoyaaddon.entity.client;

import com.evvania.naoyaaddon.entity.NaoyaNPCEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class NaoyaNPCModel extends GeoModel<NaoyaNPCEntity> {
    @Override
    public ResourceLocation getAnimationResource(NaoyaNPCEntity animatable) {
        return new ResourceLocation("naoyaaddon", "animations/npc/merged_naoyanpc.animation.json");
    }

    @Override
    public ResourceLocation getModelResource(NaoyaNPCEntity animatable) {
        return new ResourceLocation("naoyaaddon", "geo/naoyanpc.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(NaoyaNPCEntity animatable) {
        return new ResourceLocation("naoyaaddon", "textures/entity/" + animatable.getTexture() + ".png");
    }
}
