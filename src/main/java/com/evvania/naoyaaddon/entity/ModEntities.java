/*
 * Registers the addon's eight entity types under the naoyaaddon namespace through one deferred
 * register. Each entry builds its type from a factory, a category, a width and height, and the
 * values 64 and 1 passed to m_20702_ and m_20717_. Six types use MISC and the two NPC types use
 * MONSTER; the NPC types get their attributes and spawn rules in ModEntityEvents.
 */
package com.evvania.naoyaaddon.entity;

import com.evvania.naoyaaddon.entity.client.FlowBlockFrameEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEntities {

    /**
     * Entries are given as suppliers, so each builder runs only when the register fires, and get()
     * on a RegistryObject before that fails.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "naoyaaddon");

    /**
     * Calls m_20719_ and m_20698_ on top of the shared settings; FLOW_BLOCK_FRAME has the same
     * pair, while the shot and both worm types add only m_20719_.
     */
    public static final RegistryObject<EntityType<ProjectionFrameEntity>> PROJECTION_FRAME =
            ENTITY_TYPES.register("projection_frame", () -> EntityType.Builder
                    .<ProjectionFrameEntity>m_20704_(ProjectionFrameEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f)
                    .m_20702_(64).m_20717_(1)
                    .m_20719_()
                    .m_20698_()
                    .m_20712_(new ResourceLocation("naoyaaddon", "projection_frame").toString())
            );

    /**
     * A tiny 0.1 by 0.1 box with none of the extra builder calls; CounterCutsceneEntity grows its
     * m_6921_ box by 200 on its own.
     */
    public static final RegistryObject<EntityType<CounterCutsceneEntity>> COUNTER_CUTSCENE =
        ENTITY_TYPES.register("counter_cutscene", () -> EntityType.Builder
                .<CounterCutsceneEntity>m_20704_(CounterCutsceneEntity::new, MobCategory.MISC)
                .m_20699_(0.1f, 0.1f)
                .m_20702_(64).m_20717_(1)
                .m_20712_(new ResourceLocation("naoyaaddon", "counter_cutscene").toString())
        );
    public static final RegistryObject<EntityType<ProjectionShotEntity>> PROJECTION_SHOT =
    ENTITY_TYPES.register("projection_shot", () -> EntityType.Builder
            .<ProjectionShotEntity>m_20704_(ProjectionShotEntity::new, MobCategory.MISC)
            .m_20699_(0.5f, 0.5f)
            .m_20702_(64).m_20717_(1)
            .m_20719_()
            .m_20712_(new ResourceLocation("naoyaaddon", "projection_shot").toString())
    );

    public static final RegistryObject<EntityType<FlowBlockFrameEntity>> FLOW_BLOCK_FRAME =
            ENTITY_TYPES.register("flow_block_frame", () -> 
                EntityType.Builder.<FlowBlockFrameEntity>m_20704_(
                        FlowBlockFrameEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f)
                    .m_20702_(64).m_20717_(1)
                    .m_20719_()
                    .m_20698_()
                    .m_20712_(new ResourceLocation("naoyaaddon", "flow_block_frame").toString())
            );

    /**
     * Both NPC types are MONSTER category and the same 0.6 by 1.8 size, with attributes and spawn
     * placement supplied in ModEntityEvents.
     */
    public static final RegistryObject<EntityType<NaoyaNPCEntity>> NAOYA_NPC =
            ENTITY_TYPES.register("naoya_npc", () -> EntityType.Builder
                    .<NaoyaNPCEntity>m_20704_(NaoyaNPCEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.8f)
                    .m_20702_(64).m_20717_(1)
                    .m_20712_(new ResourceLocation("naoyaaddon", "naoya_npc").toString())
            );

    public static final RegistryObject<EntityType<NaobitoNPCEntity>> NAOBITO_NPC =
            ENTITY_TYPES.register("naobito_npc", () -> EntityType.Builder
                    .<NaobitoNPCEntity>m_20704_(NaobitoNPCEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.8f)
                    .m_20702_(64).m_20717_(1)
                    .m_20712_(new ResourceLocation("naoyaaddon", "naobito_npc").toString())
            );

    /**
     * The worm head's 1.5 box is larger than each segment's 1.2.
     */
    public static final RegistryObject<EntityType<WormHeadEntity>> WORM_HEAD =
            ENTITY_TYPES.register("worm_head", () -> EntityType.Builder
                    .<WormHeadEntity>m_20704_(WormHeadEntity::new, MobCategory.MISC)
                    .m_20699_(1.5f, 1.5f)
                    .m_20702_(64).m_20717_(1)
                    .m_20719_()
                    .m_20712_(new ResourceLocation("naoyaaddon", "worm_head").toString())
            );

    public static final RegistryObject<EntityType<WormSegmentEntity>> WORM_SEGMENT =
            ENTITY_TYPES.register("worm_segment", () -> EntityType.Builder
                    .<WormSegmentEntity>m_20704_(WormSegmentEntity::new, MobCategory.MISC)
                    .m_20699_(1.2f, 1.2f)
                    .m_20702_(64).m_20717_(1)
                    .m_20719_()
                    .m_20712_(new ResourceLocation("naoyaaddon", "worm_segment").toString())
            );
}
