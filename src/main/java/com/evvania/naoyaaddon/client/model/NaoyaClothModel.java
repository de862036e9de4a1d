/*
 * Supplies GeckoLib with fixed geometry, texture and animation files for NaoyaClothItem; no method
 * looks at the animatable, so every piece gets the same three resources.
 */
package com.evvania.naoyaaddon.client.model;

import com.evvania.naoyaaddon.item.NaoyaClothItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class NaoyaClothModel extends GeoModel<NaoyaClothItem> {
    @Override
    public ResourceLocation getModelResource(NaoyaClothItem animatable) {
        return new ResourceLocation("naoyaaddon", "geo/naoya_cloth.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(NaoyaClothItem animatable) {
        return new ResourceLocation("naoyaaddon", "textures/models/armor/naoya_cloth.png");
    }

    @Override
    public ResourceLocation getAnimationResource(NaoyaClothItem animatable) {
        // The same animation file is used by OldSorcererClothModel.
        return new ResourceLocation("naoyaaddon", "animations/armor.animation.json");
    }
}
