/*
 * Stops Naoya and Naobito NPCs from breaking blocks through the mob griefing check when the
 * per-level config has npcBlockDestruction off. When it is on, or the entity is not in a server
 * level, the event result is left as it was.
 */
package com.evvania.naoyaaddon.events;

import com.evvania.naoyaaddon.config.NaoyaAddonConfig;
import com.evvania.naoyaaddon.entity.NaobitoNPCEntity;
import com.evvania.naoyaaddon.entity.NaoyaNPCEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class NpcGriefingListener {
	@SubscribeEvent
	public static void onMobGriefing(EntityMobGriefingEvent event) {
		if (event.getEntity() instanceof NaoyaNPCEntity || event.getEntity() instanceof NaobitoNPCEntity) {
			if (event.getEntity().m_9236_() instanceof ServerLevel sl) {
				if (!NaoyaAddonConfig.get(sl).npcBlockDestruction) {
					event.setResult(Event.Result.DENY);
				}
			}
		}
	}
}
