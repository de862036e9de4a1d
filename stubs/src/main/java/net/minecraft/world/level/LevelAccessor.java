// Stand-in for Minecraft's LevelAccessor (with the BlockGetter/EntityGetter/LevelReader/LevelWriter members the mod calls): what procedures get as "world".
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

public interface LevelAccessor {
    boolean m_5776_();

    MinecraftServer m_7654_();

    LevelData m_6106_();

    BlockState m_8055_(BlockPos pos);

    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    boolean m_46961_(BlockPos pos, boolean drop);

    boolean m_46859_(BlockPos pos);

    BlockHitResult m_45547_(ClipContext context);

    boolean m_7967_(Entity entity);

    List<Entity> m_45933_(Entity except, AABB box);

    <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter);

    /**
     * Spectators match too, while Minecraft's version filters them out.
     */
    default <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    List<? extends Player> m_6907_();

    Player m_46003_(UUID uuid);

    Player m_45924_(double x, double y, double z, double distance, boolean creativeToo);

    void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

    void m_46796_(int type, BlockPos pos, int data);
}
