// Stand-in for Forge's IForgeRegistry: ids to objects and back, in registration order; all() lists the registries in creation order.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/**
 * A concrete class here, whereas Forge declares IForgeRegistry as an interface.
 */
public class IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    private static final Map<ResourceLocation, IForgeRegistry<?>> ALL = new LinkedHashMap<>();
    private IForgeRegistry(ResourceLocation name) { this.name = name; }
    @SuppressWarnings("unchecked")
    static synchronized <V> IForgeRegistry<V> named(ResourceLocation name) { return (IForgeRegistry<V>) ALL.computeIfAbsent(name, IForgeRegistry::new); }
    public static synchronized List<IForgeRegistry<?>> all() { return List.copyOf(ALL.values()); }
    public synchronized void register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + name);
        byId.put(id, value);
        byValue.put(value, id);
    }
    public synchronized V getValue(ResourceLocation id) { return byId.get(id); }
    public synchronized ResourceLocation getKey(V value) { return byValue.get(value); }
    public synchronized Collection<V> getValues() { return List.copyOf(byId.values()); }
}
