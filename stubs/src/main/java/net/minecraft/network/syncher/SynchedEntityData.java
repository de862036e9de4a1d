// Stand-in for Minecraft's SynchedEntityData: an entity's synced values kept in a map (one process, nothing sent).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) {}

    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) { return new EntityDataAccessor<>(IDS.getAndIncrement(), serializer); }

    /**
     * Minecraft throws on a duplicate definition; this stub keeps the first value silently.
     */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) { values.putIfAbsent(key.f_135010_(), value); }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) { return (T) values.get(key.f_135010_()); }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) { values.put(key.f_135010_(), value); }
}
