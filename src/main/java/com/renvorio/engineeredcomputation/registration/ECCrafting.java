/*
 * Registers the pattern floppy item through ECRegistrationHolder.ITEMS when the class initializes;
 * init() triggers that, and register() does nothing with its bus.
 */
package com.renvorio.engineeredcomputation.registration;

import com.renvorio.engineeredcomputation.crafting.PatternFloppyItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.RegistryObject;

/** The crafting topic's content: the pattern floppy. */
public final class ECCrafting {
    private ECCrafting() {}

    public static final RegistryObject<PatternFloppyItem> PATTERN_FLOPPY =
            ECRegistrationHolder.ITEMS.register("pattern_floppy",
                    () -> new PatternFloppyItem(new Item.Properties().m_41487_(1)));

    public static void init() {}

    public static void register(IEventBus modEventBus) {}
}
