/*
 * Extends the cursedfate main menu screen in three places: a style toggle widget added once the
 * screen is initialised, a trait icon drawn after the screen renders, and an extra icon drawn just
 * before the menu border. Each hook reads the player's capabilities afresh on every call, so what
 * appears follows the capability values at that moment.
 */
package com.evvania.naoyaaddon.mixin;

import com.evvania.naoyaaddon.NaoyaAddon;
import com.evvania.naoyaaddon.network.NaoyaAddonVariables;
import com.evvania.naoyaaddon.network.ToggleProjectionStylePacket;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import cursedfate.client.gui.MainMenuScreen;
import cursedfate.network.CursedfateModVariables;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MainMenuScreen.class, remap = false)
public abstract class MixinMainMenuScreen extends Screen {

    private static final ResourceLocation SUPREME_INSTINCT_ICON = new ResourceLocation("naoyaaddon", "textures/screens/supreme_instinct_trait.png");

    protected MixinMainMenuScreen(Component component) {
        super(component);
    }

    /**
     * Injected at the end of m_7856_, so the widget is registered after the screen's own widgets;
     * nothing is added if there is no f_91074_ entity.
     */
    @Inject(method = "m_7856_", at = @At("TAIL"), remap = false)
    private void addProjectionStyleButton(CallbackInfo ci) {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;

        String technique = this.f_96541_.f_91074_.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).map(v -> v.Technique).orElse("");

        if (technique != null && technique.contains("Projection")) {
            int buttonWidth = 50;
            int buttonHeight = 10;
            // The position depends on screen size; for example, with f_96543_ of 400 and f_96544_
            // of 300 the widget sits at x 319, y 219.
            int x = this.f_96543_ / 2 + 119;
            int y = (this.f_96544_ - 166) / 2 + 152;
            
            AbstractWidget projToggleButton = new AbstractWidget(x, y, buttonWidth, buttonHeight, Component.m_237119_()) {
                @Override
                public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
                    boolean naobitoStyle = false;
                    boolean jaronaStyle = false;
                    
                    if (Minecraft.m_91087_().f_91074_ != null) {
                        naobitoStyle = Minecraft.m_91087_().f_91074_.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).map(v -> v.NaobitoProjectionStyle).orElse(false);
                        jaronaStyle = Minecraft.m_91087_().f_91074_.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).map(v -> v.JaronaProjectionStyle).orElse(false);
                    }
                    
                    graphics.m_280163_(new ResourceLocation("cursedfate:textures/screens/rctbar.png"), m_252754_(), m_252907_(), 0, 0, this.f_93618_, this.f_93619_, this.f_93618_, this.f_93619_);

                    String text = "Style: Naoya";
                    int textColor = 0xFF00AAFF;
                    // Naobito is checked first, so if both flags are true the Naobito label and
                    // grey colour take precedence over Jarona.
                    if (naobitoStyle) {
                        text = "Style: Naobito";
                        textColor = 0xFFAAAAAA;
                    } else if (jaronaStyle) {
                        text = "Style: Jarona";
                        textColor = 0xFFAA00FF;
                    }
                    
                    // Bounds are inclusive, so the right and bottom border pixels also count as
                    // hovering and turn the label white.
                    boolean isHovered = mouseX >= m_252754_() && mouseX <= m_252754_() + this.f_93618_ &&
                                        mouseY >= m_252907_() && mouseY <= m_252907_() + this.f_93619_;
                    if (isHovered) {
                        textColor = 0xFFFFFFFF;
                    }

                    PoseStack pose = graphics.m_280168_();
                    // Pushed before scaling so the half-size transform affects only the label and
                    // is undone by the matching pop.
                    pose.m_85836_();
                    float scale = 0.5f;
                    pose.m_85841_(scale, scale, scale);
                    
                    int textWidth = Minecraft.m_91087_().f_91062_.m_92895_(text);
                    
                    // Centring is done in unscaled space using half the text width and half of an
                    // 8-pixel line; e.g. a 60-wide string in the 50-wide widget gives an offset of
                    // (50 - 30) / 2 = 10.
                    float scaledX = (this.m_252754_() + (this.f_93618_ - textWidth * scale) / 2);
                    float scaledY = (this.m_252907_() + (this.f_93619_ - 8 * scale) / 2);
                    
                    // Dividing by the scale converts back into the halved space: with the widget
                    // left edge at 319, the label starts at (319 + 10) / 0.5 = 658 and appears at
                    // 329 on screen.
                    graphics.m_280056_(Minecraft.m_91087_().f_91062_, text, (int) (scaledX / scale), (int) (scaledY / scale), textColor, false);
                    
                    pose.m_85849_();
                }

                @Override
                public void m_5716_(double mouseX, double mouseY) {
                    // Only the request is sent here; the label changes once the capability values
                    // read in the render method change.
                    NaoyaAddon.PACKET_HANDLER.sendToServer(new ToggleProjectionStylePacket());
                    if (Minecraft.m_91087_().f_91074_ != null) {
                        Minecraft.m_91087_().f_91074_.m_6330_(SoundEvents.f_12490_.get(), SoundSource.MASTER, 1.0f, 1.0f);
                    }
                }

                @Override
                protected void m_168797_(NarrationElementOutput narrationOutput) {
                }
            };
            this.m_142416_(projToggleButton);
        }
    }

    /**
     * Runs after m_88315_ finishes, so the icon is drawn over everything the screen drew.
     */
    @Inject(method = "m_88315_", at = @At("TAIL"), remap = false)
    private void renderSupremeInstinctTrait(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;
        boolean hasSupremeInstinct = this.f_96541_.f_91074_.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).map(v -> v.HasSupremeInstinct).orElse(false);
        if (!hasSupremeInstinct) return;

        // The cast through Object gives this mixin, which extends Screen, access to getGuiLeft and
        // getGuiTop; it requires the target to be an AbstractContainerScreen at runtime.
        AbstractContainerScreen<?> containerScreen = (AbstractContainerScreen<?>) (Object) this;
        int guiLeft = containerScreen.getGuiLeft();
        int guiTop = containerScreen.getGuiTop();

        RenderSystem.enableBlend();

        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        
        // Move the origin to the icon's center point
        pose.m_252880_(guiLeft + 124 + 12, guiTop + 8 + 12, 0);
        
        float scale = 0.75f;
        // Scaling after the translation shrinks the icon around its centre, so the 24-pixel image
        // covers 18 pixels, from guiLeft + 127 to guiLeft + 145.
        pose.m_85841_(scale, scale, 1.0f);
        
        // Centered around the translated origin
        guiGraphics.m_280163_(SUPREME_INSTINCT_ICON, -12, -12, 0, 0, 24, 24, 24, 24);
        
        pose.m_85849_();

        RenderSystem.disableBlend();
    }

    /**
     * Every m_280163_ call inside m_7286_ is routed through this method with its original
     * arguments.
     */
    @Redirect(method = "m_7286_", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;m_280163_(Lnet/minecraft/resources/ResourceLocation;IIFFIIII)V"), remap = false)
    private void interceptBlit(GuiGraphics instance, ResourceLocation location, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        if (location.toString().equals("cursedfate:textures/screens/menuborder.png")) {
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                String technique = this.f_96541_.f_91074_.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).map(vars -> vars.Technique).orElse("");
                String menu = this.f_96541_.f_91074_.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).map(vars -> vars.Menu).orElse("");
                
                // Both conditions must hold: a technique containing Projection and a Menu value of
                // exactly Innate.
                if (technique.contains("Projection") && "Innate".equals(menu)) {
                    AbstractContainerScreen<?> containerScreen = (AbstractContainerScreen<?>) (Object) this;
                    int guiLeft = containerScreen.getGuiLeft();
                    int guiTop = containerScreen.getGuiTop();
                    // Draw the icon alongside the menu border
                    instance.m_280163_(new ResourceLocation("naoyaaddon:textures/screens/naoyaicon.png"), guiLeft - 154, guiTop - 93, 0, (float)0, 67, 67, 67, 67);
                }
            }
        }
        // Every intercepted call still performs its original blit; because the extra icon is drawn
        // first, the border is drawn over it where they overlap.
        instance.m_280163_(location, x, y, u, v, width, height, textureWidth, textureHeight);
    }
}
