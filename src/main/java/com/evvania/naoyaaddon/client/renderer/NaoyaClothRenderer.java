/*
 * GeckoLib armor renderer that binds NaoyaClothItem to a new NaoyaClothModel and adds nothing
 * else.
 */
package com.evvania.naoyaaddon.client.renderer;

import com.evvania.naoyaaddon.client.model.NaoyaClothModel;
import com.evvania.naoyaaddon.item.NaoyaClothItem;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

public class NaoyaClothRenderer extends GeoArmorRenderer<NaoyaClothItem> {
    public NaoyaClothRenderer() {
        super(new NaoyaClothModel());
    }
}
