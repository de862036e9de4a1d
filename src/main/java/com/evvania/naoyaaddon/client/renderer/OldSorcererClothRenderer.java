/*
 * GeckoLib armor renderer for OldSorcererClothItem, built on OldSorcererClothModel, that changes
 * which bones show for one slot.
 */
package com.evvania.naoyaaddon.client.renderer;

import com.evvania.naoyaaddon.client.model.OldSorcererClothModel;
import com.evvania.naoyaaddon.item.OldSorcererClothItem;

import net.minecraft.world.entity.EquipmentSlot;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

public class OldSorcererClothRenderer extends GeoArmorRenderer<OldSorcererClothItem> {
    public OldSorcererClothRenderer() {
        super(new OldSorcererClothModel());
    }

    @Override
    protected void applyBoneVisibilityBySlot(EquipmentSlot slot) {
        super.applyBoneVisibilityBySlot(slot);
        // After the default per-slot visibility, the FEET slot also turns on rightLeg and leftLeg,
        // so boots drawn from the shared geometry show the leg bones too.
        if (slot == EquipmentSlot.FEET) {
            setBoneVisible(rightLeg, true);
            setBoneVisible(leftLeg, true);
        }
    }
}
