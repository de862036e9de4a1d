/*
 * Tool tier built from constants and exposed as the single INSTANCE, since the constructor is
 * private. The getters return 300, 7.0, 2.0, 2 and 14, and the repair ingredient is Items.f_42416_
 * alone.
 */
package com.evvania.naoyaaddon.item;

import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

public class TantoTier implements Tier {
    // A short blade of iron-grade steel
    public static final TantoTier INSTANCE = new TantoTier();

    private TantoTier() {
    }

    @Override
    public int m_6609_() {
        return 300;
    }

    @Override
    public float m_6624_() {
        return 7.0F;
    }

    @Override
    public float m_6631_() {
        return 2.0F;
    }

    @Override
    public int m_6604_() {
        return 2;
    }

    @Override
    public int m_6601_() {
        return 14;
    }

    @Override
    public Ingredient m_6282_() {
        return Ingredient.m_43929_(Items.f_42416_);
    }
}
