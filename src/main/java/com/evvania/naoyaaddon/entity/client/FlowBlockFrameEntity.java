/*
 * Projection frame entity whose getAlpha always returns 1.0, fully opaque, with a constructor that
 * only passes type and level to the parent.
 */
package com.evvania.naoyaaddon.entity.client;

import com.evvania.naoyaaddon.entity.ProjectionFrameEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FlowBlockFrameEntity extends ProjectionFrameEntity {
    public FlowBlockFrameEntity(EntityType<? extends ProjectionFrameEntity> type, Level level) {
        super(type, level);
    }
    @Override
    public float getAlpha() { return 1.0f; } 
}
