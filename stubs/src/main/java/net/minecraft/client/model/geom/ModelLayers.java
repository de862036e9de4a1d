// Stand-in for Minecraft's ModelLayers: the model layer ids the mod names.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation f_171240_ = new ModelLayerLocation(new ResourceLocation("minecraft", "skeleton_skull"), "main");
}
