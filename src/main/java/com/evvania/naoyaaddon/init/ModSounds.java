/*
 * Registers two sound events whose registry path matches their ResourceLocation path, so each
 * resolves to naoyaaddon:projection_dash or naoyaaddon:hr_cutscene.
 */
package com.evvania.naoyaaddon.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {
    /**
     * Entries exist only after this register is attached to a mod event bus; calling
     * RegistryObject.get() before that throws.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "naoyaaddon");
    public static final RegistryObject<SoundEvent> PROJECTION_DASH = SOUND_EVENTS.register("projection_dash", () -> SoundEvent.m_262824_(new ResourceLocation("naoyaaddon", "projection_dash")));
    
    // Cutscene sound
    public static final RegistryObject<SoundEvent> HR_CUTSCENE = SOUND_EVENTS.register("hr_cutscene", 
            () -> SoundEvent.m_262824_(new ResourceLocation("naoyaaddon", "hr_cutscene")));
}
