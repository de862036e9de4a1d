/*
 * Hides world chunks on the client while a cutscene runs and the f_91074_ entity is its victim or
 * attacker, but only during the cutscene's animation-tick window. It reads static cutscene state
 * from CameraEvents on every chunk-layer draw and can cancel the renderer's method before any of
 * its own work runs.
 */
package com.evvania.naoyaaddon.mixin;

import com.evvania.naoyaaddon.events.CameraEvents;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public class MixinLevelRenderer {

    /**
     * Runs at the head of every renderChunkLayer call, once per render type, so cancelling here
     * skips that layer entirely; outside the window the original method runs unchanged.
     */
    @Inject(
            method = "renderChunkLayer",
            at = @At("HEAD"),
            cancellable = true
    )
    private void onRenderChunkLayer(RenderType type, PoseStack stack, double camX, double camY, double camZ, Matrix4f projection, CallbackInfo ci) {
        // Check if we're in the hide fight (animTick 480-690)
        if (CameraEvents.isCutsceneActive && CameraEvents.activeCutscene != null) {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91074_ != null) {
                UUID playerUUID = minecraft.f_91074_.m_20148_();
                // Any UUID that matches neither participant leaves chunk rendering untouched.
                boolean isPlayerInCutscene = playerUUID.equals(CameraEvents.activeCutscene.victimId) ||
                                            playerUUID.equals(CameraEvents.activeCutscene.attackerId);

                if (isPlayerInCutscene) {
                    int animTick = CameraEvents.activeCutscene.getAnimTick();
                    // Hide fight starts at 480 and blackness ends at 690
                    if (animTick >= 480 && animTick < 690) {
                        // Cancel all chunk rendering during the hide fight
                        ci.cancel();
                    }
                }
            }
        }
    }
}
