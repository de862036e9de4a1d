// Stand-in for Minecraft's CubeDeformation: how much a model's cubes are grown.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
    public final float grow;
    public CubeDeformation(float grow) { this.grow = grow; }
}
