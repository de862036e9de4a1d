/*
 * Turns a player into the rider of a worm head entity. spawnWorm creates a head at the player's
 * position and rotation, adds it to the level and hides the player. It then forces the player to
 * ride the head and asks the head for 10 segments. isWorm reports a player as a worm when riding
 * such a head or when the persistent-data tag is true.
 */
package com.evvania.naoyaaddon.events;

import com.evvania.naoyaaddon.entity.ModEntities;
import com.evvania.naoyaaddon.entity.WormHeadEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class WormEvents {

	/**
	 * The persistent-data boolean key that isWorm reads; the other tags use the same prefix.
	 */
	public static final String WORM_TAG = "naoya_worm";
	public static final String ALLOW_DISMOUNT_TAG = "naoya_wormAllowDismount";
	private static final String RESPAWN_CD_TAG = "naoya_wormRespawnCd";

	private static final boolean ENABLED = false;

	public static boolean isWorm(Player player) {
		return player.m_20202_() instanceof WormHeadEntity || player.getPersistentData().m_128471_(WORM_TAG);
	}

	public static void spawnWorm(ServerPlayer player) {
		ServerLevel level = player.m_284548_();
		WormHeadEntity head = ModEntities.WORM_HEAD.get().m_20615_(level);
		// Stops if the entity type fails to create an instance, before anything is added to the
		// level or the player is changed.
		if (head == null) return;
		head.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
		head.m_146922_(player.m_146908_());
		head.m_146926_(player.m_146909_());
		level.m_7967_(head);

		player.m_6842_(true);
		// Riding starts only after the head is in the level, and the true argument forces the
		// mount.
		player.m_7998_(head, true);

		// Segments are requested last, once the head is already in the level.
		head.spawnSegments(10);
	}

	@SubscribeEvent
	public static void onMount(EntityMountEvent event) {
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
	}

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
	}

	@SubscribeEvent
	public static void onClone(PlayerEvent.Clone event) {
	}
}
