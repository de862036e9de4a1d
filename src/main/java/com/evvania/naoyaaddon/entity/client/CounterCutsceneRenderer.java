/*
 * Draws the cutscene entity as two player figures in one GeckoLib model. Bones whose name contains
 * "2" belong to the victim and the rest to the attacker, and each is skinned from the player whose
 * UUID the entity holds. renderRecursively hides clothing bones and picks the skin for each bone.
 * For animation ticks 490 to 679 it also forces full light and rebuilds the victim's head2 as a
 * skeleton skull under the skin. renderCubesOfBone asks isBoneCoveredByArmor whether that real
 * player's matching equipment slot is filled, and if so shrinks the bone so armor drawn by the
 * added layer sits outside it.
 */
package com.evvania.naoyaaddon.entity.client;

import com.evvania.naoyaaddon.entity.CounterCutsceneEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class CounterCutsceneRenderer extends GeoEntityRenderer<CounterCutsceneEntity> {
    
    /**
     * Layers run in the order they are added here, so each frame the afterimage comes first, then
     * the skull layer, then the armor layer.
     */
    public CounterCutsceneRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new CounterCutsceneModel());
        // A zero shadow radius means no ground shadow is drawn under the figures.
        this.f_114477_ = 0f; 
        
        this.addRenderLayer(new com.evvania.naoyaaddon.entity.client.CutsceneAfterimageLayer(this));
        
        com.evvania.naoyaaddon.entity.client.CutsceneSkullLayer skullLayer = new com.evvania.naoyaaddon.entity.client.CutsceneSkullLayer(this);
        this.addRenderLayer(skullLayer);

        this.addRenderLayer(new com.evvania.naoyaaddon.entity.client.CutsceneArmorLayer<>(this)); 
    }
    
    /**
     * Always returning true means the entity is drawn whatever the camera frustum and position
     * arguments say.
     */
    @Override
    public boolean m_5523_(CounterCutsceneEntity pLivingEntity, net.minecraft.client.renderer.culling.Frustum camera, double camX, double camY, double camZ) {
        return true;
    }
    
    @Override
    public void m_7392_(CounterCutsceneEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // This push is paired with the pop after super, so the extra yaw rotation does not leak
        // into whatever is rendered next from the same stack.
        poseStack.m_85836_();
        
        // Rotates about the Y axis by 180 minus the yaw: yaw 90 gives a 90 degree turn and yaw 0
        // gives a half turn.
        poseStack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(180.0F - entityYaw));

        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        
        poseStack.m_85849_();
    }
    
    @Override
    public void renderRecursively(com.mojang.blaze3d.vertex.PoseStack poseStack, CounterCutsceneEntity animatable, software.bernie.geckolib.cache.object.GeoBone bone, net.minecraft.client.renderer.RenderType renderType, net.minecraft.client.renderer.MultiBufferSource bufferSource, com.mojang.blaze3d.vertex.VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        
        // Lower-casing makes the clothing match case-insensitive, so "LeftBoot" and "leftboot2"
        // are both hidden.
        String boneNameLower = bone.getName().toLowerCase();
        boolean isGear = boneNameLower.contains("coat") || 
                         boneNameLower.contains("hakama") || 
                         boneNameLower.contains("sandal") || 
                         boneNameLower.contains("shoe") || 
                         boneNameLower.contains("boot") ||
                         boneNameLower.contains("robe") ||
                         boneNameLower.contains("cloth") ||
                         boneNameLower.contains("belt") ||
                         boneNameLower.contains("armor") ||
                         boneNameLower.contains("mustache");

        // The hidden flag stays on the bone, so renderCubesOfBone skips it too. Returning here
        // also skips the bone's children.
        if (isGear) {
             bone.setHidden(true);
             return;
        }

        int anim = animatable.getAnimTick();
        // The window is 190 ticks long: tick 490 counts as cutscene and tick 680 does not. The
        // afterimage layer repeats these bounds, so both must change together.
        boolean isCutscene = anim >= 490 && anim < 680;
        if (isCutscene) {
            // This is the maximum packed block and sky light, so both figures are fully lit during
            // the window whatever the world light is. The value flows on to cubes, children and
            // the head2 path below.
            packedLight = 15728880; 
        }

        // Resolve the victim's modified skin up front
        if (animatable.victimId != null) {
             net.minecraft.world.entity.Entity vic = animatable.m_9236_().m_46003_(animatable.victimId);
             if (vic instanceof net.minecraft.client.player.AbstractClientPlayer avc) {
                 com.evvania.naoyaaddon.client.SkinModifierUtil.getModifiedSkin(avc); 
             }
        }

        // Any bone name containing the digit 2 counts as the victim's, for example "head2" or
        // "rightarm2". isBoneCoveredByArmor and the afterimage layer use the same rule, so renamed
        // bones must keep to it.
        boolean isVictim = bone.getName().contains("2");
        net.minecraft.resources.ResourceLocation targetSkin = null;
        
        if (!isVictim) {
             // --- ATTACKER (Main Model) ---
             if (animatable.attackerId != null) {
                 // The level lookup by UUID comes first. If it misses, the local player is used
                 // when its UUID matches. Otherwise the skin stays null and the default skin is
                 // used below.
                 net.minecraft.world.entity.player.Player attacker = animatable.m_9236_().m_46003_(animatable.attackerId);
                 if (attacker == null && net.minecraft.client.Minecraft.m_91087_().f_91074_ != null && animatable.attackerId.equals(net.minecraft.client.Minecraft.m_91087_().f_91074_.m_20148_())) {
                     attacker = net.minecraft.client.Minecraft.m_91087_().f_91074_;
                 }
                 if (attacker != null && attacker instanceof net.minecraft.client.player.AbstractClientPlayer acp) {
                     targetSkin = acp.m_108560_();
                 }
             }
        } else {
             // --- VICTIM (Secondary Model) ---
             if (animatable.victimId != null) {
                 net.minecraft.world.entity.player.Player victim = animatable.m_9236_().m_46003_(animatable.victimId);
                 
                 // Fallback: the local player
                 if (victim == null && net.minecraft.client.Minecraft.m_91087_().f_91074_ != null && animatable.victimId.equals(net.minecraft.client.Minecraft.m_91087_().f_91074_.m_20148_())) {
                      victim = net.minecraft.client.Minecraft.m_91087_().f_91074_;
                 }

                 if (victim instanceof net.minecraft.client.player.AbstractClientPlayer apc) {
                      // Only inside the window does the victim get the modified skin. If that
                      // lookup returns null, their normal skin is used instead.
                      if (isCutscene) {
                          // During the cutscene, prefer the modified skin
                           targetSkin = com.evvania.naoyaaddon.client.SkinModifierUtil.getModifiedSkin(apc);
                           if (targetSkin == null) targetSkin = apc.m_108560_();
                      } else {
                          // Outside Cutscene, use their own skin (normal behavior)
                          targetSkin = apc.m_108560_();
                      }
                 }
             }
        }

        // Fallback to the default skin
        if (targetSkin == null) targetSkin = net.minecraft.client.resources.DefaultPlayerSkin.m_118626_();

        // Apply Skin
        net.minecraft.client.renderer.RenderType skinRenderType = this.getRenderType(animatable, targetSkin, bufferSource, partialTick);
        // The skin render type replaces the incoming buffer, so this bone's cubes, and through
        // super its children, are written with this bone's own skin rather than the model's
        // default texture.
        if (skinRenderType != null) {
             buffer = bufferSource.m_6299_(skinRenderType);
        }



        // --- SPECIAL HANDLING FOR HEAD2 WITH SKULL MODEL ---
        if (!isReRender && isVictim && isCutscene) {
            // Check if bone is head2 (Victim's head)
            if (bone.getName().equalsIgnoreCase("head2")) {
                // Only the first pass for the victim's head2 during the window takes this custom
                // path; re-render passes fall through to the normal path. This push is popped just
                // before the return.
                poseStack.m_85836_();
                // Applies head2's own transform so the cubes below sit where the model's head is.
                software.bernie.geckolib.util.RenderUtils.prepMatrixForBone(poseStack, bone);

                    // --- 1. SKULL OVERLAY ---
                    poseStack.m_85836_();
                    
                    // Pivots are in model pixels, and dividing by 16 gives blocks: a pivot Y of 24
                    // becomes 1.5.
                    float pX = bone.getPivotX() / 16f;
                    float pY = bone.getPivotY() / 16f;
                    float pZ = bone.getPivotZ() / 16f;
                    
                    // Shrink slightly around the pivot
                    float scale = 0.92f; 
                    
                    // Translating to the pivot, scaling, then translating back shrinks the skull
                    // to 92% around the head's pivot rather than around the model origin.
                    poseStack.m_252880_(pX, pY, pZ);
                    poseStack.m_85841_(scale, scale, scale);
                    poseStack.m_252880_(-pX, -pY, -pZ);
                    
                    // The skull texture comes from SkinModifierUtil through its own buffer,
                    // separate from the skin buffer.
                    com.mojang.blaze3d.vertex.VertexConsumer skullConsumer = bufferSource.m_6299_(net.minecraft.client.renderer.RenderType.m_110458_(com.evvania.naoyaaddon.client.SkinModifierUtil.getSkeleton64()));
                    
                    for (software.bernie.geckolib.cache.object.GeoCube cube : bone.getCubes()) {
                          // Only cubes with inflate up to 0.05 count as the base head. Inflated
                          // hat-layer cubes, such as an overlay inflated by 0.25, are skipped in
                          // both passes.
                          if (cube.inflate() <= 0.05) { // Filter out extra hair/armor parts to prevent Z-fighting
                              poseStack.m_85836_();
                              renderCube(poseStack, cube, skullConsumer, packedLight, packedOverlay, 1f, 1f, 1f, 1f);
                              poseStack.m_85849_();
                          }
                     }
                     // This pops only the skull's pivot scale, so the base head below is drawn at
                     // full size around the skull.
                     poseStack.m_85849_();

                     // --- 2. BASE HEAD (Victim Skin) ---
                     net.minecraft.resources.ResourceLocation finalSkin = (targetSkin != null) ? targetSkin : net.minecraft.client.resources.DefaultPlayerSkin.m_118626_();
                     // The head's render type is built straight from the skin, not from the
                     // getRenderType result used for other bones.
                     net.minecraft.client.renderer.RenderType headSkinType = net.minecraft.client.renderer.RenderType.m_110473_(finalSkin);
                     
                     if (headSkinType != null) {
                          com.mojang.blaze3d.vertex.VertexConsumer skinConsumer = bufferSource.m_6299_(headSkinType);
                          for (software.bernie.geckolib.cache.object.GeoCube cube : bone.getCubes()) {
                               // Render only the non-inflated cubes
                               if (cube.inflate() <= 0.05) { 
                                   poseStack.m_85836_();
                                   // The skin cubes keep the caller's colour and alpha, while the
                                   // skull above always uses opaque white.
                                   renderCube(poseStack, cube, skinConsumer, packedLight, packedOverlay, red, green, blue, alpha);
                                   poseStack.m_85849_();
                               }
                          }
                     }
                         
                     // Children are visited by hand because this path returns before super. They
                     // receive the bone-level skinRenderType and buffer and stay inside head2's
                     // matrix.
                     if (!bone.isHidingChildren()) {
                  for (software.bernie.geckolib.cache.object.GeoBone child : bone.getChildBones()) {
                       renderRecursively(poseStack, animatable, child, skinRenderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
                  }
            }
                // The return after this pop skips super, so head2 is not drawn a second time.
                poseStack.m_85849_();
                return;
            }
        }
        
        // All other bones go through GeckoLib's usual traversal with this bone's skin render type
        // and buffer.
        super.renderRecursively(poseStack, animatable, bone, skinRenderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    @Override
    public void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
    // Bones hidden in renderRecursively, such as clothing, also stop here, including when a layer
    // calls this method.
    if (bone.isHidden()) return;
    
    // Shrinks bones covered by armor so the armor shows over them
    boolean covered = isBoneCoveredByArmor(bone);
    
    // Covered bones are shrunk around their pivot on each axis. An arm, for example, becomes 72%
    // wide, 94% tall and 86% deep, so the armor drawn over it is not cut through by skin.
    if (covered) {
        String lower = bone.getName().toLowerCase();
        poseStack.m_85836_();
        
        float px = bone.getPivotX() / 16f;
        float py = bone.getPivotY() / 16f;
        float pz = bone.getPivotZ() / 16f;
        
        poseStack.m_252880_(px, py, pz);
        // The checks run in the order arm, leg, head, so a name that matches several takes the
        // first; any other name gets the last scale.
        if (lower.contains("arm")) {
             // Arms: Less inset Y/Z
             poseStack.m_85841_(0.72f, 0.94f, 0.86f); 
        } else if (lower.contains("leg")) {
             // Legs: Much closer to armor
             poseStack.m_85841_(0.86f, 0.95f, 0.86f); 
        } else if (lower.contains("head")) {
             // Head: uniform scale
             poseStack.m_85841_(0.90f, 0.90f, 0.90f); 
        } else {
             poseStack.m_85841_(0.88f, 0.94f, 0.88f); 
        }
        poseStack.m_252880_(-px, -py, -pz);
        
        // Render ONLY base cubes
        for (GeoCube cube : bone.getCubes()) {
             // Leaving out overlay cubes keeps sleeve and jacket layers from poking through the
             // armor.
             if (cube.inflate() > 0.05) continue; // Skip inflated overlay cubes
             
             poseStack.m_85836_();
             renderCube(poseStack, cube, buffer, packedLight, packedOverlay, red, green, blue, alpha);
             poseStack.m_85849_();
        }
        // Pops the pivot scale before returning, leaving the stack as the caller gave it.
        poseStack.m_85849_();
        
        return;
    }

    // Body parts remain normal
    for (GeoCube cube : bone.getCubes()) {
        // Uncovered bones draw every cube at original size, inflated overlays included.
        poseStack.m_85836_();
        renderCube(poseStack, cube, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        poseStack.m_85849_();
    }
}



    
    /**
     * Reports whether the equipment slot for a bone's body part holds an item on the real player
     * behind that bone. It reads the animatable field GeckoLib sets for the frame being drawn, so
     * its answer only applies during rendering.
     */
    private boolean isBoneCoveredByArmor(software.bernie.geckolib.cache.object.GeoBone bone) {
        // Guard: If animatable is null, return false to prevent crash
        if (this.animatable == null) return false;

        String name = bone.getName().toLowerCase();
        
        // Always treat these as decorative/hair
        if (name.startsWith("armor") || name.equals("hair") || name.startsWith("pupil") || name.startsWith("brow") || name.startsWith("bl") || name.startsWith("br") || name.startsWith("mr") || name.startsWith("ml")) return false;
        
        java.util.UUID targetUUID = null;
        // The same "2" rule as renderRecursively chooses the victim or the attacker UUID.
        if (name.contains("2")) {
            targetUUID = this.animatable.victimId;
        } else {
            targetUUID = this.animatable.attackerId;
        }
        
        if (targetUUID == null) return false;
        
        // The lookup order is the level by UUID, then the local player, then a scan of the level's
        // player list. A miss on all three means the bone is not covered.
        net.minecraft.world.entity.player.Player p = this.animatable.m_9236_().m_46003_(targetUUID);
        
        // Fallback: Check Local Player, then the level's player list
        if (p == null) {
             if (net.minecraft.client.Minecraft.m_91087_().f_91074_ != null && targetUUID.equals(net.minecraft.client.Minecraft.m_91087_().f_91074_.m_20148_())) {
                 p = net.minecraft.client.Minecraft.m_91087_().f_91074_;
             } else {
                  // Last ditch: Check client level players list
                  for (net.minecraft.world.entity.player.Player loopP : this.animatable.m_9236_().m_6907_()) {
                      if (targetUUID.equals(loopP.m_20148_())) { p = loopP; break; }
                  }
             }
        }

        if (p == null) return false;
        
        // Head bones depend on the head slot alone, and any item in it counts, not only armor.
        if (name.contains("head")) return !p.m_6844_(net.minecraft.world.entity.EquipmentSlot.HEAD).m_41619_();
        // Torso, body and arm bones all depend on the chest slot, so "leftarm" shrinks only when
        // that slot is filled.
        if (name.contains("torso") || name.contains("body") || name.contains("arm")) return !p.m_6844_(net.minecraft.world.entity.EquipmentSlot.CHEST).m_41619_();
        // Leg bones count as covered if either the legs or the feet slot is filled, so boots alone
        // shrink the whole leg bone.
        if (name.contains("leg")) return !p.m_6844_(net.minecraft.world.entity.EquipmentSlot.LEGS).m_41619_() || !p.m_6844_(net.minecraft.world.entity.EquipmentSlot.FEET).m_41619_();
        
        // Any other name is treated as uncovered and drawn at full size.
        return false;
    }
}
