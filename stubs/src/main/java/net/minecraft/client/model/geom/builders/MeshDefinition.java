// Stand-in for Minecraft's MeshDefinition: the root part definition of a model.
package net.minecraft.client.model.geom.builders;

public class MeshDefinition {
    public final PartDefinition root = new PartDefinition(0, 0, 0);
}
