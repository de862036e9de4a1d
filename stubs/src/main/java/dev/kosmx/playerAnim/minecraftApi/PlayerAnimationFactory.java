// Stand-in for PlayerAnimator's PlayerAnimationFactory: registered per-player layer factories, by id and priority.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface PlayerAnimationFactory {
    FactoryHolder ANIMATION_DATA_FACTORY = new FactoryHolder();
    @Nullable
    IAnimation invoke(AbstractClientPlayer player);
    final class FactoryHolder {
        private record Entry(ResourceLocation id, int priority, PlayerAnimationFactory factory) {}
        private final List<Entry> factories = new ArrayList<>();
        public void registerFactory(ResourceLocation id, int priority, PlayerAnimationFactory factory) { factories.add(new Entry(id, priority, factory)); }
        Map<ResourceLocation, IAnimation> build(AbstractClientPlayer player) {
            Map<ResourceLocation, IAnimation> layers = new LinkedHashMap<>();
            // Each layer is only kept in a map, whereas PlayerAnimator also adds each one to the
            // player's animation stack at this priority.
            factories.stream().sorted(Comparator.comparingInt(Entry::priority)).forEach(e -> { IAnimation a = e.factory.invoke(player); if (a != null) layers.put(e.id, a); });
            return layers;
        }
    }
}
