/*
 * Listens on the mod event bus to give the two NPC types their attribute sets and to replace their
 * spawn placement rules. Both rules share one predicate: a random roll, the standard mob check,
 * then the world config's npcSpawning switch.
 */
package com.evvania.naoyaaddon.entity;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "naoyaaddon", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModEntityEvents {

    @SubscribeEvent
    public static void onAttributeCreate(EntityAttributeCreationEvent event) {
        // Each createAttributes builder is finished with m_22265_ before being paired with its
        // type.
        event.put(ModEntities.NAOYA_NPC.get(),   NaoyaNPCEntity.createAttributes().m_22265_());
        event.put(ModEntities.NAOBITO_NPC.get(), NaobitoNPCEntity.createAttributes().m_22265_());
    }

    @SubscribeEvent
    public static void onSpawnPlacementRegister(SpawnPlacementRegisterEvent event) {
        event.register(
            ModEntities.NAOYA_NPC.get(),
            SpawnPlacements.Type.ON_GROUND,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            (entityType, level, spawnType, pos, random) ->
                random.m_188503_(20) == 0
                && Mob.m_217057_(entityType, level, spawnType, pos, random)
                && com.evvania.naoyaaddon.config.NaoyaAddonConfig.get(level.m_6018_()).npcSpawning,
            SpawnPlacementRegisterEvent.Operation.REPLACE
        );
        event.register(
            ModEntities.NAOBITO_NPC.get(),
            SpawnPlacements.Type.ON_GROUND,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            (entityType, level, spawnType, pos, random) ->
                random.m_188503_(20) == 0
                && Mob.m_217057_(entityType, level, spawnType, pos, random)
                && com.evvania.naoyaaddon.config.NaoyaAddonConfig.get(level.m_6018_()).npcSpawning,
            SpawnPlacementRegisterEvent.Operation.REPLACE
        );
    }
}
