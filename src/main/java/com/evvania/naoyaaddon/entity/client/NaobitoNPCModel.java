/*
 * Gives GeckoLib the Naobito NPC's animation, geometry and texture locations under the naoyaaddon
 * namespace. Only the texture varies per entity: a getTexture() value of x resolves to
 * textures/entity/x.png.
 */
package com.evvania.naoyaaddon.entity.client;

import com.evvania.naoyaaddon.entity.NaobitoNPCEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class NaobitoNPCModel extends GeoModel<NaobitoNPCEntity> {
    @Override
    public ResourceLocation getAnimationResource(NaobitoNPCEntity animatable) {
        return new ResourceLocation("naoyaaddon", "animations/npc/naobito.animation.json");
    }

    @Override
    public ResourceLocation getModelResource(NaobitoNPCEntity animatable) {
        return new ResourceLocation("naoyaaddon", "geo/naobitonpc.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(NaobitoNPCEntity animatable) {
        return new ResourceLocation("naoyaaddon", "textures/entity/" + animatable.getTexture() + ".png");
    }
}
