/*
 * Client-side registration on the mod event bus. registerRenderers binds eight mod entity types to
 * their renderer constructors. addLayers attaches the flow-block, bruise and skull-impact layers
 * to the player renderers.
 */
package com.evvania.naoyaaddon.entity.client;

import com.evvania.naoyaaddon.entity.ModEntities;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "naoyaaddon", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ModEntityRenderers {

	@SubscribeEvent
	public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(ModEntities.PROJECTION_FRAME.get(), ProjectionFrameRenderer::new);
		event.registerEntityRenderer(ModEntities.PROJECTION_SHOT.get(), ProjectionShotRenderer::new);
		event.registerEntityRenderer(ModEntities.NAOYA_NPC.get(), NaoyaNPCRenderer::new);
		event.registerEntityRenderer(ModEntities.NAOBITO_NPC.get(), NaobitoNPCRenderer::new);
		event.registerEntityRenderer(ModEntities.WORM_HEAD.get(), WormHeadRenderer::new);
		event.registerEntityRenderer(ModEntities.WORM_SEGMENT.get(), WormSegmentRenderer::new);
		event.registerEntityRenderer(ModEntities.COUNTER_CUTSCENE.get(), CounterCutsceneRenderer::new);
		event.registerEntityRenderer(ModEntities.FLOW_BLOCK_FRAME.get(), FlowBlockFrameRenderer::new);
	}

	@SubscribeEvent
	public static void addLayers(EntityRenderersEvent.AddLayers event) {
		// Both player skin variants get the same three layers in this order, and a variant whose
		// renderer is null is skipped. Each variant has its own FlowBlockLayer instance, but both
		// share that class's static per-player maps.
		for (String skin : new String[] { "default", "slim" }) {
			PlayerRenderer renderer = event.getSkin(skin);
			if (renderer != null) {
				renderer.m_115326_(new FlowBlockLayer(renderer));
				renderer.m_115326_(new com.evvania.naoyaaddon.client.BruiseRenderLayer(renderer));
				renderer.m_115326_(new com.evvania.naoyaaddon.client.SkullImpactRenderLayer(renderer));
			}
		}
	}
}
