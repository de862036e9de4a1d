package com.evvania.naoyaaddon.init;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

public enum NaoyaArmorMaterial implements ArmorMaterial {
	// Zen'in robes: between leather and iron, light cloth
	NAOYA("naoyaaddon:naoya", 12, 2, 4, 5, 2, 15, 0.0F, 0.0F,
			() -> Ingredient.m_43929_(ModItems.ARROGANT_SORCERER_FABRIC.get()));

	private final String name;
	private final int durabilityMultiplier;
	private final int bootsDefense, leggingsDefense, chestplateDefense, helmetDefense;
	private final int enchantmentValue;
	private final float toughness;
	private final float knockbackResistance;
	private final Supplier<Ingredient> repairIngredient;

	NaoyaArmorMaterial(String name, int durabilityMultiplier, int bootsDefense, int leggingsDefense,
			int chestplateDefense, int helmetDefense, int enchantmentValue, float toughness, float knockbackResistance,
			Supplier<Ingredient> repairIngredient) {
		this.name = name;
		this.durabilityMultiplier = durabilityMultiplier;
		this.bootsDefense = bootsDefense;
		this.leggingsDefense = leggingsDefense;
		this.chestplateDefense = chestplateDefense;
		this.helmetDefense = helmetDefense;
		this.enchantmentValue = enchantmentValue;
		this.toughness = toughness;
		this.knockbackResistance = knockbackResistance;
		this.repairIngredient = repairIngredient;
	}

	@Override
	public int m_266425_(ArmorItem.Type type) {
		int base = switch (type) {
			case BOOTS -> 13;
			case LEGGINGS -> 15;
			case CHESTPLATE -> 16;
			case HELMET -> 11;
		};
		return base * this.durabilityMultiplier;
	}

	@Override
	public int m_7366_(ArmorItem.Type type) {
		return switch (type) {
			case BOOTS -> this.bootsDefense;
			case LEGGINGS -> this.leggingsDefense;
			case CHESTPLATE -> this.chestplateDefense;
			case HELMET -> this.helmetDefense;
		};
	}

	@Override
	public int m_6646_() {
		return this.enchantmentValue;
	}

	@Override
	public SoundEvent m_7344_() {
		return SoundEvents.f_11678_;
	}

	@Override
	public Ingredient m_6230_() {
		return this.repairIngredient.get();
	}

	@Override
	public String m_6082_() {
		return this.name;
	}

	@Override
	public float m_6651_() {
		return this.toughness;
	}

	@Override
	public float m_6649_() {
		return this.knockbackResistance;
	}
}
