package com.evvania.naoyaaddon.procedures;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Swaps two cursedfate screen textures for this addon's own while keeping the cursedfate
 * locations. Anything that binds the original path then draws the replacement.
 */
public class AbilityTexturesProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		
		// Only run on client side
		if (world.m_5776_()) {
			TextureManager textureManager = Minecraft.m_91087_().m_91097_();
			
			// Original textures to replace
			ResourceLocation originalAbilities = new ResourceLocation("cursedfate", "textures/screens/abilities.png");
			ResourceLocation originalTechIcon = new ResourceLocation("cursedfate", "textures/screens/customtechicon.png");
			
			// Your custom textures
			ResourceLocation customAbilities = new ResourceLocation("naoyaaddon", "textures/screens/abilities.png");
			ResourceLocation customTechIcon = new ResourceLocation("naoyaaddon", "textures/screens/customtechniqueicon.png");
			
			// Force replace abilities texture
			forceReplaceTexture(textureManager, originalAbilities, customAbilities);
			
			// Force replace tech icon texture
			forceReplaceTexture(textureManager, originalTechIcon, customTechIcon);
		}
	}
	
	/**
	 * Edits the texture manager's map directly. If any step throws, it falls back to the manager's
	 * own calls on the same key.
	 */
	private static void forceReplaceTexture(TextureManager textureManager, ResourceLocation original, ResourceLocation replacement) {
		try {
			// Try the obfuscated and the mapped field name for the texture map
			Field textureMapField;
			
			try {
				// If neither field name exists, the exception reaches the outer catch and the
				// fallback runs.
				textureMapField = TextureManager.class.getDeclaredField("f_118464_");
			} catch (NoSuchFieldException e1) {
				// If this one fails too, the fallback below is used
				textureMapField = TextureManager.class.getDeclaredField("byPath");
			}
			
			textureMapField.setAccessible(true);
			@SuppressWarnings("unchecked")
			Map<ResourceLocation, AbstractTexture> textureMap = 
				(Map<ResourceLocation, AbstractTexture>) textureMapField.get(textureManager);
			
			// Release the original texture
			AbstractTexture originalTexture = textureMap.remove(original);
			// The removed texture is closed only if one was registered. An absent entry is not an
			// error.
			if (originalTexture != null) {
				originalTexture.close();
			}
			
			// Put your custom texture under the original location
			SimpleTexture customTexture = new SimpleTexture(replacement);
			// Registered under the original key, so lookups of the cursedfate path return the
			// addon texture.
			textureMap.put(original, customTexture);
			
			// Load the new texture
			customTexture.m_6704_(Minecraft.m_91087_().m_91098_());
			
		} catch (Exception e) {
			// If reflection fails, try the simple fallback approach
			try {
				// Also reached when loading the new texture throws, after the map has already been
				// changed.
				textureManager.m_118513_(original);
				textureManager.m_118495_(original, new SimpleTexture(replacement));
			} catch (Exception fallbackException) {
				// Texture replacement may not work
				fallbackException.printStackTrace();
			}
		}
	}
}
