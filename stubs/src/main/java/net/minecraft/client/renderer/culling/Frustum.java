// Stand-in for Minecraft's Frustum: a type only, nothing is culled.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
