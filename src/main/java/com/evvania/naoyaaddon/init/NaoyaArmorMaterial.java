/*
 * Defines the single NAOYA armor material from constants. m_266425_ multiplies a per-slot base by
 * 12, m_7366_ gives per-slot points, m_6646_ gives 15, the repair ingredient is
 * ModItems.ARROGANT_SORCERER_FABRIC, and both float getters return 0.
 */
package com.evvania.naoyaaddon.init;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

public enum NaoyaArmorMaterial implements ArmorMaterial {
	// Zen'in robes: between leather and iron, light cloth
	NAOYA;

	@Override
	public int m_266425_(ArmorItem.Type type) {
		// Worked values: chestplate 12 * 16 = 192, leggings 180, boots 156, helmet 12 * 11 = 132.
		// The switch covers all four types, so it needs no default.
		return 12 * switch (type) {
			case BOOTS -> 13;
			case LEGGINGS -> 15;
			case CHESTPLATE -> 16;
			case HELMET -> 11;
		};
	}

	@Override
	public int m_7366_(ArmorItem.Type type) {
		return switch (type) {
			case BOOTS -> 2;
			case LEGGINGS -> 4;
			case CHESTPLATE -> 5;
			case HELMET -> 2;
		};
	}

	@Override
	public int m_6646_() {
		return 15;
	}

	@Override
	public SoundEvent m_7344_() {
		return SoundEvents.f_11678_;
	}

	@Override
	public Ingredient m_6230_() {
		return Ingredient.m_43929_(ModItems.ARROGANT_SORCERER_FABRIC.get());
	}

	@Override
	public String m_6082_() {
		return "naoyaaddon:naoya";
	}

	@Override
	public float m_6651_() {
		return 0.0F;
	}

	@Override
	public float m_6649_() {
		return 0.0F;
	}
}
