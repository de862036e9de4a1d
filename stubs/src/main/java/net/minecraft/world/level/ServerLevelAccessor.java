// Stand-in for Minecraft's ServerLevelAccessor: a level accessor that can name its ServerLevel (given to spawn rules).
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel m_6018_();
}
