// Stand-in for Minecraft's SkullBlock: only its skull kinds.
package net.minecraft.world.level.block;

public class SkullBlock {
    public interface Type {
    }

    public enum Types implements Type {
        SKELETON, WITHER_SKELETON, PLAYER, ZOMBIE, CREEPER, PIGLIN, DRAGON
    }
}
