/*
 * Mod entry point. It sets up a creative tab whose items are listed in a fixed order, era by era.
 * The constructor registers the server config, hooks the three deferred registers and each content
 * class onto the mod event bus, and loads client-only setup only on the client. Every content
 * class's init call runs before any of the register calls.
 */
package com.renvorio.engineeredcomputation;

import com.mojang.logging.LogUtils;
import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.network.ECPayloads;
import com.renvorio.engineeredcomputation.network.StorageNetwork;
import com.renvorio.engineeredcomputation.registration.ECAdapters;
import com.renvorio.engineeredcomputation.registration.ECBridges;
import com.renvorio.engineeredcomputation.registration.ECCables;
import com.renvorio.engineeredcomputation.registration.ECCatalogue;
import com.renvorio.engineeredcomputation.registration.ECContent;
import com.renvorio.engineeredcomputation.registration.ECCrafting;
import com.renvorio.engineeredcomputation.registration.ECMenuTypes;
import com.renvorio.engineeredcomputation.registration.ECMultiblocks;
import com.renvorio.engineeredcomputation.registration.ECPneumatics;
import com.renvorio.engineeredcomputation.registration.ECPower;
import com.renvorio.engineeredcomputation.registration.ECRegistrationHolder;
import com.renvorio.engineeredcomputation.registration.ECSounds;
import com.renvorio.engineeredcomputation.registration.ECTerminals;
import com.renvorio.engineeredcomputation.storage.ECDataCells;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

@Mod(EngineeredComputation.MODID)
public class EngineeredComputation {
    public static final String MODID = "engineered_computation";
    public static final Logger LOGGER = LogUtils.getLogger();
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MODID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.f_279569_, MODID);
    /**
     * The icon and the item list are passed as lambdas, so the RegistryObject.get() calls inside
     * them don't run while this field initialises. The icon reads the FLOPPY entry of
     * ECTerminals.items(), so that map needs a FLOPPY terminal.
     */
    public static final RegistryObject<CreativeModeTab> ENGINEERED_COMPUTATION_TAB = CREATIVE_MODE_TABS.register("engineered_computation_tab", () -> CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.engineered_computation")).withTabsBefore(CreativeModeTabs.f_256797_).m_257737_(() -> ECTerminals.items().get(ComputerEra.FLOPPY
            ).get().m_7968_()).m_257501_((parameters, output) -> {
        // The wrench comes first in the tab, ahead of all era content.
        output.m_246326_(ECContent.ASSEMBLY_WRENCH.get());
        // The network itself: cables, bridges and power.
        output.m_246326_(ECCables.item().get());
        output.m_246326_(ECBridges.item().get());
        output.m_246326_(ECPower.ITEM.get());
        // Each era's guide, casing and component together, then its terminal if it has one.
        for (ComputerEra era : ComputerEra.values()) {
            output.m_246326_(ECContent.guide(era).get());
            output.m_246326_(ECContent.casingItem(era).get());
            output.m_246326_(ECContent.component(era).get());
            if (era.hasTerminal()) {
                output.m_246326_(ECTerminals.items().get(era
                ).get());
            }
            ECAdapters.of(era).values().forEach(adapter -> output.m_246326_(adapter.get()));
            // The pneumatic items and the card catalogue appear only in the PUNCHCARD section,
            // after that era's adapters and before its data cells.
            if (era == ComputerEra.PUNCHCARD) {
                ECPneumatics.items().forEach(item -> output.m_246326_(item.get()));
                output.m_246326_(ECCatalogue.CARD.get());
                ECCatalogue.decks().forEach(deck -> output.m_246326_(deck.get()));
                output.m_246326_(ECCatalogue.FILTER_CARD.get());
                output.m_246326_(ECCatalogue.PROGRAM_DECK.get());
            }
            ECDataCells.cellsOf(era).forEach(cell -> output.m_246326_(cell.get()));
            // The terminal disks, program floppy, pattern floppy and processor casing go after the
            // FLOPPY era's own cells.
            if (era == ComputerEra.FLOPPY) {
                ECDataCells.terminalDisks().forEach(disk -> output.m_246326_(disk.get()));
                output.m_246326_(ECAdapters.PROGRAM_FLOPPY.get());
                output.m_246326_(ECCrafting.PATTERN_FLOPPY.get());
                output.m_246326_(ECContent.PROCESSOR_CASING_ITEM.get());
            }
        }
    }).m_257652_());

    public EngineeredComputation(FMLJavaModLoadingContext context) {
        final IEventBus modEventBus = context.getModEventBus();
        // Registered as a SERVER config. Until ECConfig.SPEC is loaded, ECConfig's accessors
        // return the spec's defaults instead of live values.
        context.registerConfig(ModConfig.Type.SERVER, ECConfig.SPEC);

        // The deferred registers must be attached to the mod bus, or their entries, the tab
        // included, are never added to the game registries.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);

        // Each content class's init runs before any register call, so the registers below are
        // hooked only after every init has run.
        ECContent.init();
        ECDataCells.init();
        ECMenuTypes.init();
        ECMultiblocks.init();
        ECTerminals.init();
        ECCables.init();
        ECBridges.init();
        ECPower.init();
        ECAdapters.init();
        ECCrafting.init();
        ECPneumatics.init();
        ECCatalogue.init();

        ECRegistrationHolder.register(modEventBus);
        ECMenuTypes.register(modEventBus);
        ECMultiblocks.register(modEventBus);
        ECTerminals.register(modEventBus);
        ECCables.register(modEventBus);
        ECBridges.register(modEventBus);
        ECPower.register(modEventBus);
        ECAdapters.register(modEventBus);
        ECCrafting.register(modEventBus);
        ECPneumatics.register(modEventBus);
        ECSounds.register(modEventBus);
        ECPayloads.register(modEventBus);
        // Unlike the calls above, StorageNetwork.register takes no event bus.
        StorageNetwork.register();

        // Client-only setup lives in its own class so a dedicated server never loads it.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // The check on FMLEnvironment.dist keeps the client class from loading on a dedicated
            // server.
            EngineeredComputationClient.init(modEventBus, context);
        }
    }
}
