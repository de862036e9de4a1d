// Stand-in for Minecraft's EntityRendererProvider: makes a renderer from the client's renderer context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);
    /**
     * Carries only a dispatcher, item renderer and model set, fewer than Minecraft's context.
     */
    class Context {
        public final EntityRenderDispatcher entityRenderDispatcher;
        public final ItemRenderer itemRenderer;
        public final EntityModelSet modelSet;
        public Context(EntityRenderDispatcher entityRenderDispatcher, ItemRenderer itemRenderer, EntityModelSet modelSet) {
            this.entityRenderDispatcher = entityRenderDispatcher; this.itemRenderer = itemRenderer; this.modelSet = modelSet;
        }
    }
}
