/*
 * Gives GeckoLib fixed geo and animation resources for the flow block frame and chooses its
 * texture from the frame's owner. An owner of the NPC class counts as projection style, a player
 * is judged by a capability flag, and any other owner counts as not; the two branches currently
 * return the same path.
 */
package com.evvania.naoyaaddon.entity.client;

import com.evvania.naoyaaddon.entity.NaobitoNPCEntity;
import com.evvania.naoyaaddon.network.NaoyaAddonVariables;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import software.bernie.geckolib.model.GeoModel;

public class FlowBlockFrameModel extends GeoModel<FlowBlockFrameEntity> {
    @Override public ResourceLocation getModelResource(FlowBlockFrameEntity e) { return new ResourceLocation("naoyaaddon", "geo/flow_block.geo.json"); }
    
    @Override 
    public ResourceLocation getTextureResource(FlowBlockFrameEntity e) { 
        // Stays false when the owner is missing, is neither type, or lacks the capability.
        boolean isProjection = false;
        // Resolves the owner in the frame's own level from its stored owner id, on every texture
        // request.
        Entity owner = e.m_9236_().m_6815_(e.getOwnerId());

        if (owner instanceof NaobitoNPCEntity) {
            isProjection = true;
        } else if (owner instanceof Player player) {
            // Capability経由で設定を読み込む
            isProjection = player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .map(vars -> vars.NaobitoProjectionStyle)
                    .orElse(false);
        }

        // 現在はどちらも同じテクスチャ
        if (isProjection) {
            return new ResourceLocation("naoyaaddon", "textures/entity/projection_frame.png");
        } else {
            return new ResourceLocation("naoyaaddon", "textures/entity/projection_frame.png");
        }
    }
    
    @Override public ResourceLocation getAnimationResource(FlowBlockFrameEntity e) { return new ResourceLocation("naoyaaddon", "animations/projection_frame.animation.json"); }
}
