/*
 * Defines the single NAOBITO armor material, shaped like NaoyaArmorMaterial. It differs in the
 * multiplier of 14, leggings and chestplate points of 5 and 6, 12 from m_6646_,
 * OLD_SORCERER_FABRIC as repair ingredient and 0.5 from m_6651_.
 */
package com.evvania.naoyaaddon.item.armor;

import com.evvania.naoyaaddon.init.ModItems;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

public enum NaobitoArmorMaterial implements ArmorMaterial {
	// Old sorcerer's coat and hakama: heavier cloth, close to iron
	NAOBITO;

	@Override
	public int m_266425_(ArmorItem.Type type) {
		// Worked values: chestplate 14 * 16 = 224, leggings 210, boots 182, helmet 14 * 11 = 154.
		// The switch covers every type.
		return 14 * switch (type) {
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
			case LEGGINGS -> 5;
			case CHESTPLATE -> 6;
			case HELMET -> 2;
		};
	}

	@Override
	public int m_6646_() {
		return 12;
	}

	@Override
	public SoundEvent m_7344_() {
		return SoundEvents.f_11678_;
	}

	@Override
	public Ingredient m_6230_() {
		return Ingredient.m_43929_(ModItems.OLD_SORCERER_FABRIC.get());
	}

	@Override
	public String m_6082_() {
		return "naoyaaddon:naobito";
	}

	@Override
	public float m_6651_() {
		return 0.5F;
	}

	@Override
	public float m_6649_() {
		return 0.0F;
	}
}
