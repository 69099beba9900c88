/*
 * Owns a separate deferred menu-type register under the engineered_computation namespace and
 * declares eleven menu types, each built with IForgeMenuType.create. On the client, Forge calls
 * these factories to rebuild a menu from the window id, the player inventory and the extra buffer
 * the server sends when opening it. register() attaches the register to the mod event bus. Because
 * it is a static method of this class, calling it first initializes every field above, so all
 * eleven entries exist before the attachment.
 */
package com.renvorio.engineeredcomputation.registration;

import com.renvorio.engineeredcomputation.adapter.DataAdapterMenu;
import com.renvorio.engineeredcomputation.adapter.ProgramFloppyMenu;
import com.renvorio.engineeredcomputation.catalogue.CardDeckMenu;
import com.renvorio.engineeredcomputation.crafting.CraftingComputerMenu;
import com.renvorio.engineeredcomputation.crafting.DataProcessorMenu;
import com.renvorio.engineeredcomputation.crafting.PatternFloppyMenu;
import com.renvorio.engineeredcomputation.multiblock.era.EraDriveMenu;
import com.renvorio.engineeredcomputation.pneumatic.ReceivingStationMenu;
import com.renvorio.engineeredcomputation.pneumatic.TubeStationMenu;
import com.renvorio.engineeredcomputation.power.EnergyAccepterMenu;
import com.renvorio.engineeredcomputation.terminal.TerminalMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Entries here go into REGISTER below rather than ECRegistrationHolder, so this register must be
 * attached to the mod bus on its own.
 */
public final class ECMenuTypes {
    private ECMenuTypes() {}

    /**
     * The DeferredRegister's type parameter ties Registries.f_256798_ to menu types, and the
     * namespace string prefixes every registry name declared below.
     */
    public static final DeferredRegister<MenuType<?>> REGISTER =
            DeferredRegister.create(Registries.f_256798_, "engineered_computation");

    /**
     * Uses the static EraDriveMenu.fromNetwork factory rather than a constructor. Like the
     * constructor references below, it must accept the window id, inventory and buffer that the
     * IForgeMenuType.create factory receives.
     */
    public static final RegistryObject<MenuType<EraDriveMenu>> ERA_DRIVE =
            REGISTER.register("era_drive", () -> IForgeMenuType.create(EraDriveMenu::fromNetwork));
    public static final RegistryObject<MenuType<TerminalMenu>> TERMINAL =
            REGISTER.register("terminal", () -> IForgeMenuType.create(TerminalMenu::new));

    public static final RegistryObject<MenuType<EnergyAccepterMenu>> ENERGY_ACCEPTER =
            REGISTER.register("energy_accepter", () -> IForgeMenuType.create(EnergyAccepterMenu::new));

    public static final RegistryObject<MenuType<DataAdapterMenu>> DATA_ADAPTER =
            REGISTER.register("data_adapter", () -> IForgeMenuType.create(DataAdapterMenu::new));
    public static final RegistryObject<MenuType<ProgramFloppyMenu>> PROGRAM_FLOPPY =
            REGISTER.register("program_floppy", () -> IForgeMenuType.create(ProgramFloppyMenu::new));

    public static final RegistryObject<MenuType<PatternFloppyMenu>> PATTERN_FLOPPY =
            REGISTER.register("pattern_floppy", () -> IForgeMenuType.create(PatternFloppyMenu::new));
    public static final RegistryObject<MenuType<CraftingComputerMenu>> CRAFTING_COMPUTER =
            REGISTER.register("crafting_computer", () -> IForgeMenuType.create(CraftingComputerMenu::new));

    public static final RegistryObject<MenuType<DataProcessorMenu>> DATA_PROCESSOR =
            REGISTER.register("data_processor", () -> IForgeMenuType.create(DataProcessorMenu::new));

    public static final RegistryObject<MenuType<TubeStationMenu>> TUBE_STATION =
            REGISTER.register("tube_station", () -> IForgeMenuType.create(TubeStationMenu::new));
    public static final RegistryObject<MenuType<ReceivingStationMenu>> RECEIVING_STATION =
            REGISTER.register("receiving_station", () -> IForgeMenuType.create(ReceivingStationMenu::new));

    public static final RegistryObject<MenuType<CardDeckMenu>> CARD_DECK =
            REGISTER.register("card_deck", () -> IForgeMenuType.create(CardDeckMenu::new));

    /**
     * This only initializes the class and does not attach REGISTER to any bus; only register()
     * does that.
     */
    public static void init() {}

    public static void register(IEventBus modEventBus) {
        // Forge adds the deferred entries only if this is called before its registry events fire;
        // otherwise the menu types never reach the registry.
        REGISTER.register(modEventBus);
    }
}
