// Stand-in for Forge's EntityMountEvent: an entity mounts or dismounts another; cancelable.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class EntityMountEvent extends EntityEvent {
    /**
     * Only the mounting entity is kept; Forge exposes all four.
     */
    public EntityMountEvent(Entity mounting, Entity beingMounted, Level level, boolean isMounting) { super(mounting); }
}
