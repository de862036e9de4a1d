// Stand-in for Forge's SpawnPlacementRegisterEvent (mod bus): natural-spawn rules per entity type, kept in PLACEMENTS for the server.
package net.minecraftforge.event.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;

public class SpawnPlacementRegisterEvent extends Event {
    public enum Operation { REPLACE }
    public record Placement(SpawnPlacements.Type type, Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<?> predicate) {}
    public static final Map<EntityType<?>, Placement> PLACEMENTS = new ConcurrentHashMap<>();
    /**
     * Forge applies this to spawn rules; the stub only keeps the latest per type in PLACEMENTS.
     */
    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacements.Type placementType, Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        PLACEMENTS.put(entityType, new Placement(placementType, heightmap, predicate));
    }
}
