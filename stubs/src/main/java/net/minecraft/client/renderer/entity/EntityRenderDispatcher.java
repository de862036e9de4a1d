// Stand-in for Minecraft's EntityRenderDispatcher: renderers by entity type (from EntityRenderersEvent on the mod bus, made on first use) and player renderers by skin model.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class EntityRenderDispatcher {
    private final Minecraft minecraft;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<String, PlayerRenderer> playerRenderers = new HashMap<>();
    private EntityRenderer<Entity> fallback;
    public EntityRenderDispatcher(Minecraft minecraft) { this.minecraft = minecraft; }
    /**
     * Renderers are built once, on first lookup, not on each resource reload as in Minecraft.
     */
    private void load() {
        if (fallback != null) return;
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, minecraft.m_91291_(), minecraft.m_167973_());
        fallback = new EntityRenderer<>(context) {};
        Map<EntityType<?>, EntityRendererProvider<?>> providers = new HashMap<>();
        FMLJavaModLoadingContext.get().getModEventBus().post(new EntityRenderersEvent.RegisterRenderers(providers));
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        playerRenderers.put("default", new PlayerRenderer(context, false));
        playerRenderers.put("slim", new PlayerRenderer(context, true));
        FMLJavaModLoadingContext.get().getModEventBus().post(new EntityRenderersEvent.AddLayers(playerRenderers));
    }
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        load();
        if (entity instanceof AbstractClientPlayer player) return (EntityRenderer<? super T>) (EntityRenderer<?>) playerRenderers.get(player.m_108564_());
        // A type with no registered provider falls back to a renderer that draws nothing.
        return (EntityRenderer<? super T>) renderers.getOrDefault(entity.m_6095_(), fallback);
    }
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        pose.m_85836_();
        // Only translates: unlike Minecraft, there is no render offset, shadow, flames or hitbox.
        pose.m_85837_(x, y, z);
        renderer.m_7392_(entity, yaw, partialTick, pose, buffers, light);
        pose.m_85849_();
    }
}
