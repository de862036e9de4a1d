// Stand-in for Minecraft's LevelData: the level's game time.
package net.minecraft.world.level.storage;

public interface LevelData {
    long m_6793_();
}
