/*
 * Registers the mod's items in one deferred register: three Naoya clothing pieces, a four-piece
 * old sorcerer set, two fabrics, two NPC spawn eggs and the tanto. Each entry is a supplier, so no
 * item object is built until Forge fires item registration for ITEMS. Each RegistryObject can only
 * be resolved after that point.
 */
package com.evvania.naoyaaddon.init;

import com.evvania.naoyaaddon.entity.ModEntities;
import com.evvania.naoyaaddon.item.NaoyaClothItem;
import com.evvania.naoyaaddon.item.OldSorcererClothItem;
import com.evvania.naoyaaddon.item.TantoItem;
import com.evvania.naoyaaddon.item.armor.NaobitoArmorMaterial;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
	/**
	 * Every id below lives under this namespace, so a full id reads naoyaaddon:naoya_robes, and
	 * ids must be unique within it.
	 */
	public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "naoyaaddon");

	// Armor Pieces
	public static final RegistryObject<Item> NAOYA_ROBES = ITEMS.register("naoya_robes",
			() -> new NaoyaClothItem(NaoyaArmorMaterial.NAOYA, ArmorItem.Type.CHESTPLATE, new Item.Properties()));

	/**
	 * The Naoya set covers chest, legs and feet only; no helmet slot is registered with the NAOYA
	 * material.
	 */
	public static final RegistryObject<Item> NAOYA_PANTS = ITEMS.register("naoya_pants",
			() -> new NaoyaClothItem(NaoyaArmorMaterial.NAOYA, ArmorItem.Type.LEGGINGS, new Item.Properties()));

	public static final RegistryObject<Item> NAOYA_SANDALS = ITEMS.register("naoya_sandals",
			() -> new NaoyaClothItem(NaoyaArmorMaterial.NAOYA, ArmorItem.Type.BOOTS, new Item.Properties()));

	// Sorcerer Armor Set
	public static final RegistryObject<Item> OLD_SORCERER_MUSTACHE = ITEMS.register("old_sorcerer_mustache",
			() -> new OldSorcererClothItem(NaobitoArmorMaterial.NAOBITO, ArmorItem.Type.HELMET, new Item.Properties()));

	/**
	 * Same class and material as the mustache, differing only in the ArmorItem.Type slot passed
	 * in.
	 */
	public static final RegistryObject<Item> OLD_SORCERER_COAT = ITEMS.register("old_sorcerer_coat",
			() -> new OldSorcererClothItem(NaobitoArmorMaterial.NAOBITO, ArmorItem.Type.CHESTPLATE,
					new Item.Properties()));

	public static final RegistryObject<Item> OLD_SORCERER_HAKAMA = ITEMS.register("old_sorcerer_hakama",
			() -> new OldSorcererClothItem(NaobitoArmorMaterial.NAOBITO, ArmorItem.Type.LEGGINGS,
					new Item.Properties()));

	public static final RegistryObject<Item> OLD_SORCERER_SANDALS = ITEMS.register("old_sorcerer_sandals",
			() -> new OldSorcererClothItem(NaobitoArmorMaterial.NAOBITO, ArmorItem.Type.BOOTS, new Item.Properties()));

	// Fabric items
	public static final RegistryObject<Item> ARROGANT_SORCERER_FABRIC = ITEMS.register("arrogant_sorcerer_fabric",
			() -> new Item(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)));

	/**
	 * Built with the same property chain as the arrogant fabric, so the two differ only by
	 * registry id.
	 */
	public static final RegistryObject<Item> OLD_SORCERER_FABRIC = ITEMS.register("old_sorcerer_fabric",
			() -> new Item(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)));

	// Spawn Eggs
	public static final RegistryObject<Item> NAOYA_SPAWN_EGG = ITEMS.register("naoya_npc_spawn_egg",
			() -> new ForgeSpawnEggItem(ModEntities.NAOYA_NPC, 0xFFFFFF, 0xFFFFFF, new Item.Properties()));

/**
 * Spawn egg ids carry an _npc_ part that the field names lack, so lookups by id must use the
 * string. Both colour arguments are 0xFFFFFF, as for the Naoya egg.
 */
public static final RegistryObject<Item> NAOBITO_SPAWN_EGG = ITEMS.register("naobito_npc_spawn_egg",
			() -> new ForgeSpawnEggItem(ModEntities.NAOBITO_NPC, 0xFFFFFF, 0xFFFFFF, new Item.Properties()));
			
		public static final RegistryObject<Item> TANTO = ITEMS.register("tanto",
			() -> new TantoItem(new Item.Properties().m_41487_(1))); // Stack size 1 for combat items
}
