// Stand-in for PlayerAnimator's PlayerAnimationAccess: each client player's layers, made from the registered factories on first access.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public final class PlayerAnimationAccess {
    private static final Map<AbstractClientPlayer, PlayerAssociatedAnimationData> DATA = new WeakHashMap<>();
    /**
     * The layers are built on first lookup, whereas PlayerAnimator builds them when the client
     * player is constructed.
     */
    public static PlayerAssociatedAnimationData getPlayerAssociatedData(AbstractClientPlayer player) { return DATA.computeIfAbsent(player, p -> new PlayerAssociatedAnimationData(PlayerAnimationFactory.ANIMATION_DATA_FACTORY.build(p))); }
    public static final class PlayerAssociatedAnimationData {
        private final Map<ResourceLocation, IAnimation> layers;
        PlayerAssociatedAnimationData(Map<ResourceLocation, IAnimation> layers) { this.layers = layers; }
        @Nullable
        public IAnimation get(ResourceLocation id) { return layers.get(id); }
    }
}
