// Stand-in for Forge's RegistryObject: a named slot filled when its registry's RegisterEvent fires.
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    T value;
    RegistryObject(ResourceLocation id) { this.id = id; }
    /**
     * The slot is filled at once here, whereas Forge fills a RegistryObject only after its
     * registry's RegisterEvent.
     */
    public static <T, V extends T> RegistryObject<V> of(IForgeRegistry<T> registry, ResourceLocation id, V value) {
        registry.register(id, value);
        RegistryObject<V> r = new RegistryObject<>(id);
        r.value = value;
        return r;
    }
    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + id);
        return value;
    }
    public ResourceLocation getId() { return id; }
}
