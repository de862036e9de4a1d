// Stand-in for Minecraft's SkullBlockRenderer: the render type (texture) of each skull type.
package net.minecraft.client.renderer.blockentity;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.SkullBlock;

public class SkullBlockRenderer {
    public static RenderType m_112523_(SkullBlock.Type type, GameProfile profile) {
        // The profile is ignored, and every skull except skeleton gets the default skin.
        ResourceLocation skin = type == SkullBlock.Types.SKELETON ? new ResourceLocation("textures/entity/skeleton/skeleton.png") : DefaultPlayerSkin.m_118626_();
        return RenderType.m_110458_(skin);
    }
}
