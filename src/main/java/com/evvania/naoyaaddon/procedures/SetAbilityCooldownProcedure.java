/*
 * Looks up and changes per-ability cooldowns kept in the player's capability, which holds 22
 * numbered slot pairs of an ability number and a cooldown, read and written by reflection on the
 * field names. Both the setter and the query first check a world-wide flag through
 * areCooldownsDisabled. When the flag is set, the setter does nothing and the query reports no
 * cooldown. Only the first slot whose ability number matches is used.
 */
package com.evvania.naoyaaddon.procedures;

import cursedfate.network.CursedfateModVariables;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.world.entity.Entity;

public class SetAbilityCooldownProcedure {
	
	public static boolean areCooldownsDisabled(Entity entity) {
		// A null entity or level counts as cooldowns being enabled.
		if (entity == null || entity.m_9236_() == null)
			return false;
		return CursedfateModVariables.MapVariables.get(entity.m_9236_()).NoCooldown;
	}

	public static void setCooldownForAbility(Entity entity, double abilitynum, double newcooldown) {
		if (entity == null)
			return;

		if (areCooldownsDisabled(entity))
			return;

		entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
			CursedfateModVariables.PlayerVariables vars = capability;
			// Fields are found by name, so a slot that is missing or not a double throws and is
			// skipped silently. If no slot matches, nothing is written and nothing is synced.
			for (int i = 1; i <= 22; i++) {
				try {
					double slotAbilityNum = CursedfateModVariables.PlayerVariables.class.getDeclaredField("AbilityNum" + i).getDouble(vars);
					if (slotAbilityNum == abilitynum) {
						CursedfateModVariables.PlayerVariables.class.getDeclaredField("abilitycooldown" + i).setDouble(vars, newcooldown);
						vars.syncPlayerVariables(entity);
						return;
					}
				} catch (Exception e) {
				}
			}
		});
	}

	public static boolean isOnCooldown(Entity entity, double abilitynum) {
		if (entity == null)
			return false;

		if (areCooldownsDisabled(entity))
			return false;

		// The lambda given to ifPresent sets this holder to report back. It stays false when the
		// capability is absent or no slot matches.
		AtomicBoolean result = new AtomicBoolean(false);

		entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
			CursedfateModVariables.PlayerVariables vars = capability;
			for (int i = 1; i <= 22; i++) {
				try {
					double slotAbilityNum = CursedfateModVariables.PlayerVariables.class.getDeclaredField("AbilityNum" + i).getDouble(vars);
					if (slotAbilityNum == abilitynum) {
						double cooldown = CursedfateModVariables.PlayerVariables.class.getDeclaredField("abilitycooldown" + i).getDouble(vars);
						if (cooldown > 0) {
							result.set(true);
						}
						return;
					}
				} catch (Exception e) {
				}
			}
		});

		return result.get();
	}
}
