// Stand-in for Minecraft's DefaultPlayerSkin: the default (Steve) skin location.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final ResourceLocation STEVE = new ResourceLocation("textures/entity/steve.png");
    public static ResourceLocation m_118626_() { return STEVE; }
}
