// Stand-in for Forge's EntityMobGriefingEvent: DENY/ALLOW override the mobGriefing rule for this entity, DEFAULT keeps it.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

@Event.HasResult
public class EntityMobGriefingEvent extends EntityEvent {
    public EntityMobGriefingEvent(Entity entity) { super(entity); }
}
