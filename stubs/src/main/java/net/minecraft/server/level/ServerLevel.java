// Stand-in for Minecraft's ServerLevel: the one flat overworld of the stand-in server; ticks its entities (riders with their vehicles) and keeps saved data.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final RandomSource random = RandomSource.m_216327_();

    public ServerLevel(MinecraftServer server) { super(false); this.server = server; }

    @Override
    public MinecraftServer m_7654_() { return server; }

    public ServerLevel m_6018_() { return this; }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    public Entity m_8791_(UUID uuid) { return m_8583_().stream().filter(e -> e.m_20148_().equals(uuid)).findFirst().orElse(null); }

    @Override
    public List<ServerPlayer> m_6907_() { return m_6443_(ServerPlayer.class, new net.minecraft.world.phys.AABB(-3.0E7, -1.0E4, -3.0E7, 3.0E7, 1.0E4, 3.0E7), p -> true); }

    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return count; }

    public void m_8793_() {
        gameTime++;
        for (Entity e : m_8583_()) if (!e.m_20159_() && !e.m_213877_()) { e.m_8119_(); tickPassengers(e); }
        entities.values().removeIf(Entity::m_213877_);
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity p : List.copyOf(vehicle.m_20197_())) if (!p.m_213877_() && p.m_20202_() == vehicle) { p.m_6083_(); tickPassengers(p); }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Entity spawnNaturally(EntityType<?> type, BlockPos pos) {
        SpawnPlacementRegisterEvent.Placement rule = SpawnPlacementRegisterEvent.PLACEMENTS.get(type);
        if (rule != null && !((SpawnPlacements.SpawnPredicate) rule.predicate()).m_217080_(type, this, MobSpawnType.NATURAL, pos, random)) return null;
        Entity entity = type.m_20615_(this);
        if (entity == null) return null;
        entity.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        return m_7967_(entity) ? entity : null;
    }
}
