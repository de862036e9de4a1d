// Stand-in for Minecraft's ModelManager: every model id gives one plain baked model with identity transforms.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    private final Map<ResourceLocation, BakedModel> models = new HashMap<>();
    public BakedModel getModel(ResourceLocation id) { return models.computeIfAbsent(id, k -> () -> ItemTransforms.f_111786_); }
}
