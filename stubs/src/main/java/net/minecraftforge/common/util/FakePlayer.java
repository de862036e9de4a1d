// Stand-in for Forge's FakePlayer: a server player that is not connected (used as a command's entity when none is given).
package net.minecraftforge.common.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Forge's version overrides ServerPlayer behaviour such as damage; this one keeps all of it.
 */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, String name) { super(level.m_7654_(), level, name); }
}
