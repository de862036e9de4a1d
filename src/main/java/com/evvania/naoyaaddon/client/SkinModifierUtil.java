package com.evvania.naoyaaddon.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.jetbrains.annotations.Nullable;

/**
 * Skins for the counter cutscene: the victim's skin with a see-through head (the skull is drawn beneath it),
 * and the 64x64 skeleton texture for the skull itself.
 */
public class SkinModifierUtil {
    private static final ResourceLocation SKELETON_64 = new ResourceLocation("naoyaaddon", "textures/entity/skeleton_64.png");

    // Original skin -> registered modified skin
    private static final Map<ResourceLocation, ResourceLocation> MODIFIED_SKINS = new HashMap<>();
    // Skins that cannot be read (downloaded skins are not resources); not retried
    private static final Set<ResourceLocation> UNAVAILABLE = new HashSet<>();

    public static ResourceLocation getSkeleton64() {
        return SKELETON_64;
    }

    /** The modified skin of the player, made on first use; null when the skin cannot be read. */
    @Nullable
    public static ResourceLocation getModifiedSkin(AbstractClientPlayer player) {
        ResourceLocation skin = player.m_108560_();
        if (skin == null || UNAVAILABLE.contains(skin)) return null;

        ResourceLocation cached = MODIFIED_SKINS.get(skin);
        if (cached != null) return cached;

        NativeImage modified = createModifiedSkin(skin);
        if (modified == null) {
            UNAVAILABLE.add(skin);
            return null;
        }
        ResourceLocation id = new ResourceLocation("naoyaaddon", "modified_skin/" + skin.m_135827_() + "/" + skin.m_135815_());
        Minecraft.m_91087_().m_91097_().m_118495_(id, new DynamicTexture(modified));
        MODIFIED_SKINS.put(skin, id);
        return id;
    }

    @Nullable
    private static NativeImage createModifiedSkin(ResourceLocation skin) {
        Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(skin);
        if (resource.isEmpty()) return null;

        try (InputStream in = resource.get().m_215507_(); NativeImage source = NativeImage.m_85058_(in)) {
            if (source.m_84982_() != 64 || source.m_85084_() != 64) return null;
            NativeImage out = new NativeImage(64, 64, true);
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    out.m_84988_(x, y, source.m_84985_(x, y));
                }
            }

            // Head (0..32) half see-through so the skull shows; hat layer (32..64) removed
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 64; x++) {
                    int color = out.m_84985_(x, y);
                    int alpha = (color >>> 24) * 3 / 5;
                    out.m_84988_(x, y, x < 32 ? (color & 0x00FFFFFF) | (alpha << 24) : 0);
                }
            }
            return out;
        } catch (IOException e) {
            return null;
        }
    }
}
