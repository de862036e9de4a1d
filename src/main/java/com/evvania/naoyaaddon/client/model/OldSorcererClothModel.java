/*
 * Chooses GeckoLib resources for OldSorcererClothItem by the armor type from m_266204_(), so one
 * model class serves every piece.
 */
package com.evvania.naoyaaddon.client.model;

import com.evvania.naoyaaddon.item.OldSorcererClothItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;

import software.bernie.geckolib.model.GeoModel;

public class OldSorcererClothModel extends GeoModel<OldSorcererClothItem> {
    @Override
    public ResourceLocation getModelResource(OldSorcererClothItem animatable) {
        // Only HELMET gets its own geometry; every other type shares naobito_armor.geo.json and is
        // told apart by texture alone.
        if (animatable.m_266204_() == ArmorItem.Type.HELMET) {
            return new ResourceLocation("naoyaaddon", "geo/naobito_mustache.geo.json");
        }
        return new ResourceLocation("naoyaaddon", "geo/naobito_armor.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(OldSorcererClothItem animatable) {
        // HELMET, LEGGINGS and BOOTS each have their own texture, and any other type, including
        // the chestplate, falls through to naobito_armor.png. For example, BOOTS yields
        // naobito_armor.geo.json with naobito_armor_boots.png.
        if (animatable.m_266204_() == ArmorItem.Type.HELMET) {
            return new ResourceLocation("naoyaaddon", "textures/models/armor/naobito_mustache.png");
        } else if (animatable.m_266204_() == ArmorItem.Type.LEGGINGS) {
            return new ResourceLocation("naoyaaddon", "textures/models/armor/naobito_armor_leggings.png");
        } else if (animatable.m_266204_() == ArmorItem.Type.BOOTS) {
            return new ResourceLocation("naoyaaddon", "textures/models/armor/naobito_armor_boots.png");
        }
        return new ResourceLocation("naoyaaddon", "textures/models/armor/naobito_armor.png");
    }

    @Override
    public ResourceLocation getAnimationResource(OldSorcererClothItem animatable) {
        return new ResourceLocation("naoyaaddon", "animations/armor.animation.json");
    }
}
