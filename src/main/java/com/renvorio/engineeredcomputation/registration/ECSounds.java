/*
 * Holds this mod's own sound-event register, separate from the shared registration holder, with
 * three events whose registry names match their sound ids in the mod namespace. Entries become
 * real only after register(IEventBus) has attached the register to the mod bus before registry
 * events fire.
 */
package com.renvorio.engineeredcomputation.registration;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ECSounds {

    public static final DeferredRegister<SoundEvent> REGISTER =
            DeferredRegister.create(Registries.f_256840_, "engineered_computation");

    public static final RegistryObject<SoundEvent> BREEZE_SHOOT = register("entity.breeze.shoot");
    public static final RegistryObject<SoundEvent> DECORATED_POT_INSERT = register("block.decorated_pot.insert");
    public static final RegistryObject<SoundEvent> DECORATED_POT_INSERT_FAIL = register("block.decorated_pot.insert_fail");

    private ECSounds() {
    }

    /**
     * Uses one string as both the registry name and the sound location path, so
     * entity.breeze.shoot is registered as engineered_computation:entity.breeze.shoot.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        return REGISTER.register(name, () -> SoundEvent.m_262824_(
                ResourceLocation.fromNamespaceAndPath("engineered_computation", name)));
    }

    public static void register(IEventBus modEventBus) {
        REGISTER.register(modEventBus);
    }
}
