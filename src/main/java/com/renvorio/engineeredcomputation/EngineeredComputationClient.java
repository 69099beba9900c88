/*
 * Connects the mod's client side to Forge. init adds one listener per client event to the mod bus,
 * plus a Mods-list config screen factory and a filter-card item decorator. Screen and
 * item-property registration run inside FMLClientSetupEvent work queued with enqueueWork. The two
 * block colour handlers share coverColour, so covered cables and tubes take the colour of their
 * cover. Tube glass faces instead get a dye colour or the default glass colour. During model
 * baking, the baked models of the covered cable and tube blocks are replaced with wrappers that
 * are told whether the block is the clear variant.
 */
package com.renvorio.engineeredcomputation;

import com.renvorio.engineeredcomputation.adapter.DataAdapterScreen;
import com.renvorio.engineeredcomputation.adapter.ProgramFloppyScreen;
import com.renvorio.engineeredcomputation.catalogue.CardDeckScreen;
import com.renvorio.engineeredcomputation.catalogue.CatalogueCardItem;
import com.renvorio.engineeredcomputation.catalogue.FilterCardItem;
import com.renvorio.engineeredcomputation.client.ECConfigScreen;
import com.renvorio.engineeredcomputation.client.gui.FilterCardDecorator;
import com.renvorio.engineeredcomputation.client.guide.GuideText;
import com.renvorio.engineeredcomputation.client.model.CoveredCableModel;
import com.renvorio.engineeredcomputation.client.model.CoveredTubeModel;
import com.renvorio.engineeredcomputation.client.model.SplitModelLoader;
import com.renvorio.engineeredcomputation.client.render.AnimationClock;
import com.renvorio.engineeredcomputation.client.render.CarrierRenderer;
import com.renvorio.engineeredcomputation.client.render.DriveRenderer;
import com.renvorio.engineeredcomputation.client.render.TerminalDiskRenderer;
import com.renvorio.engineeredcomputation.crafting.CraftingComputerScreen;
import com.renvorio.engineeredcomputation.crafting.DataProcessorScreen;
import com.renvorio.engineeredcomputation.crafting.Pattern;
import com.renvorio.engineeredcomputation.crafting.PatternFloppyItem;
import com.renvorio.engineeredcomputation.crafting.PatternFloppyScreen;
import com.renvorio.engineeredcomputation.multiblock.era.EraDriveScreen;
import com.renvorio.engineeredcomputation.network.CoveredCableBlock;
import com.renvorio.engineeredcomputation.network.CoveredCableBlockEntity;
import com.renvorio.engineeredcomputation.pneumatic.CoveredTubeBlock;
import com.renvorio.engineeredcomputation.pneumatic.PneumaticTubeBlock;
import com.renvorio.engineeredcomputation.pneumatic.ReceivingStationScreen;
import com.renvorio.engineeredcomputation.pneumatic.TubeStationScreen;
import com.renvorio.engineeredcomputation.power.EnergyAccepterScreen;
import com.renvorio.engineeredcomputation.registration.ECCables;
import com.renvorio.engineeredcomputation.registration.ECCatalogue;
import com.renvorio.engineeredcomputation.registration.ECCrafting;
import com.renvorio.engineeredcomputation.registration.ECMenuTypes;
import com.renvorio.engineeredcomputation.registration.ECMultiblocks;
import com.renvorio.engineeredcomputation.registration.ECPneumatics;
import com.renvorio.engineeredcomputation.registration.ECTerminals;
import com.renvorio.engineeredcomputation.terminal.TerminalScreen;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterItemDecorationsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side listeners, screen registration and renderer wiring.
 */
public final class EngineeredComputationClient {

    /**
     * All members are static, so the class is never instantiated.
     */
    private EngineeredComputationClient() {}

    /* Colour of undyed tube glass, and the tint index that receives it. */
    private static final int TUBE_GLASS = 0xF2DDB0;
    /**
     * Both tube colour handlers compare tintIndex against this value. Glass faces in the tube
     * models must use tint index 7, or they fall through to the cover colour (blocks) or -1
     * (items).
     */
    private static final int TUBE_GLASS_TINT = 7;

    /**
     * This must run before the mod bus posts these events, because a listener added after an event
     * has fired never receives it.
     */
    public static void init(IEventBus modBus, FMLJavaModLoadingContext context) {
        // Config screen reachable from the Mods list.
        context.registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(
                        (mc, parent) -> new ECConfigScreen(parent)));
        // For each method reference, addListener works out the event type from the method's single
        // parameter, so each handler runs only for its own event.
        modBus.addListener(EngineeredComputationClient::registerScreens);
        modBus.addListener(EngineeredComputationClient::registerItemProperties);
        modBus.addListener(EngineeredComputationClient::registerGeometryLoaders);
        modBus.addListener(EngineeredComputationClient::registerAdditionalModels);
        modBus.addListener(EngineeredComputationClient::registerRenderers);
        modBus.addListener(EngineeredComputationClient::registerReloadListeners);
        modBus.addListener(EngineeredComputationClient::wrapCoveredCableModels);
        modBus.addListener(EngineeredComputationClient::registerBlockColours);
        modBus.addListener(EngineeredComputationClient::registerTubeColours);
        modBus.addListener(EngineeredComputationClient::registerTubeItemColours);
        // This overload names the event class explicitly, because the lambda's parameter type
        // gives addListener nothing to infer it from.
        modBus.addListener(EventPriority.NORMAL, false, RegisterItemDecorationsEvent.class,
                event -> event.register(ECCatalogue.FILTER_CARD.get(),
                        new FilterCardDecorator()));
        // Unlike the handlers above, these two are called directly at init rather than in response
        // to a mod-bus event.
        CarrierRenderer.register();
        AnimationClock.register();
    }

    /**
     * Registers model-override predicates. Each lambda maps an item stack to a float that item
     * models can select a variant on.
     */
    private static void registerItemProperties(net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            // 0 for an empty pattern, 0.5 for a direct one, 1 otherwise.
            ItemProperties.register(ECCrafting.PATTERN_FLOPPY.get(),
                    ResourceLocation.fromNamespaceAndPath("engineered_computation", "mode"),
                    (stack, level, holder, seed) -> {
                        // Traced cases: an empty pattern gives 0, a DIRECT pattern gives 0.5, and
                        // any other mode gives 1.
                        Pattern pattern = PatternFloppyItem.pattern(stack);
                        if (pattern.isEmpty()) return 0F;
                        return pattern.mode() == Pattern.Mode.DIRECT ? 0.5F : 1F;
                    });
            // A catalogue card reads as punched (1) only when CatalogueCardItem.card finds data on
            // the stack; a null result gives 0.
            ItemProperties.register(ECCatalogue.CARD.get(),
                    ResourceLocation.fromNamespaceAndPath("engineered_computation", "punched"),
                    (stack, level, holder, seed) ->
                            CatalogueCardItem.card(stack) != null ? 1F : 0F);
            // The property name "punched" is reused here, but the registration is per item, so it
            // does not clash with the catalogue card's predicate.
            ItemProperties.register(ECCatalogue.FILTER_CARD.get(),
                    ResourceLocation.fromNamespaceAndPath("engineered_computation", "punched"),
                    (stack, level, holder, seed) ->
                            FilterCardItem.filter(stack).isEmpty() ? 0F : 1F);
        });
    }

    /** Wraps the baked model of every state of the covered cables and tubes. */
    private static void wrapCoveredCableModels(ModelEvent.ModifyBakingResult event) {
        // Both cable variants are handled in the same loop. Each wrapper is given block.isClear(),
        // so the clear and opaque variants can render differently.
        for (CoveredCableBlock block : List.of(
                ECCables.covered().get(), ECCables.clearCovered().get())) {
            for (BlockState state : block.m_49965_().m_61056_()) {
                // computeIfPresent replaces the model under its existing key and skips any state
                // whose location has no baked model, rather than inserting a wrapper around null.
                event.getModels().computeIfPresent(BlockModelShaper.m_110895_(state),
                        (location, model) -> new CoveredCableModel(model, block.isClear()));
            }
        }
        // The tube loop mirrors the cable loop above, but wraps with CoveredTubeModel for the two
        // covered tube variants.
        for (CoveredTubeBlock block : List.of(
                ECPneumatics.COVERED_TUBE.get(), ECPneumatics.CLEAR_COVERED_TUBE.get())) {
            for (BlockState state : block.m_49965_().m_61056_()) {
                event.getModels().computeIfPresent(BlockModelShaper.m_110895_(state),
                        (location, model) -> new CoveredTubeModel(model, block.isClear()));
            }
        }
    }

    /** Tints the tube glass with its dye; every other tint index takes the cover's colour. */
    private static void registerTubeColours(RegisterColorHandlersEvent.Block event) {
        // For example, tintIndex 7 on a tube yields its dye colour, or 0xF2DDB0 when tintColour
        // returns null. Tint index 0 goes to coverColour and yields the cover's colour, or -1 when
        // there is none.
        event.register((state, level, pos, tintIndex) -> tintIndex == TUBE_GLASS_TINT
                ? tubeGlass(PneumaticTubeBlock.tintColour(state))
                : coverColour(level, pos, tintIndex),
                ECPneumatics.TUBE.get(), ECPneumatics.COVERED_TUBE.get(),
                ECPneumatics.CLEAR_COVERED_TUBE.get());
    }

    /** The inventory icon has no world state to find a cover in. */
    private static void registerTubeItemColours(RegisterColorHandlersEvent.Item event) {
        // Tint index 7 yields 0xFF000000 | 0xF2DDB0 = 0xFFF2DDB0, the default glass colour with
        // the alpha byte set. Every other index returns -1, so those faces are left untinted.
        event.register((stack, tintIndex) -> tintIndex == TUBE_GLASS_TINT
                ? 0xFF000000 | tubeGlass(null) : -1, ECPneumatics.WINDOWED_TUBE_ITEM.get());
    }

    /**
     * This returns -1 (no tint) when level or pos is null, when the block entity at pos is not a
     * CoveredCableBlockEntity, or when the cover state's m_60795_ check is true. Otherwise it asks
     * the client instance's colour source for the cover state's colour at the same level, position
     * and tint index. This lets a covered block look like the block covering it.
     */
    private static int coverColour(@Nullable BlockAndTintGetter level, @Nullable BlockPos pos,
                                   int tintIndex) {
        return level != null && pos != null
                && level.m_7702_(pos) instanceof CoveredCableBlockEntity cable
                && !cable.getCover().m_60795_()
                ? Minecraft.m_91087_().m_91298_().m_92577_(cable.getCover(),
                        level, pos, tintIndex)
                : -1;
    }

    /** The glass's dye colour, or the default glass colour when undyed. */
    private static int tubeGlass(@Nullable DyeColor paint) {
        // A null paint is the undyed case, and it maps to TUBE_GLASS.
        return paint == null ? TUBE_GLASS : diffuseColour(paint);
    }

    /** A dye's diffuse colour packed as an RGB int. */
    private static int diffuseColour(DyeColor dye) {
        // Each float component is scaled by 255, rounded, and shifted into place. The shifts bind
        // tighter than the ors, so the bytes do not overlap. For example, {1.0, 0.5, 0.0} gives
        // 255<<16 | 128<<8 | 0 = 0xFF8000, since Math.round(127.5) is 128. No alpha byte is set.
        float[] rgb = dye.m_41068_();
        return Math.round(rgb[0] * 255) << 16 | Math.round(rgb[1] * 255) << 8
                | Math.round(rgb[2] * 255);
    }

    /**
     * Covered cables have no glass tint index, so every tint index on them is delegated to the
     * cover.
     */
    private static void registerBlockColours(RegisterColorHandlersEvent.Block event) {
        event.register((state, level, pos, tintIndex) ->
                        coverColour(level, pos, tintIndex),
                ECCables.covered().get(), ECCables.clearCovered().get());
    }

    private static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
        // GuideText.RELOAD is rerun on each client resource reload, so guide text follows resource
        // pack changes.
        event.registerReloadListener(GuideText.RELOAD);
    }

    private static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        // These models are registered as additional models because renderers draw them directly.
        // They are baked even though no block state points to them.
        DriveRenderer.models().forEach(event::register);
        event.register(CarrierRenderer.MODEL);
        CoveredTubeModel.models().forEach(event::register);
        TerminalDiskRenderer.models().forEach(event::register);
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Drive rendering is attached to the shared multiblock part block entity type, and
        // terminal disk rendering to the terminal disks type. Each renderer is built through its
        // constructor reference.
        event.registerBlockEntityRenderer(ECMultiblocks.PART_BLOCK_ENTITY.get(),
                DriveRenderer::new);
        event.registerBlockEntityRenderer(ECTerminals.TERMINAL_DISKS.get(),
                TerminalDiskRenderer::new);
    }

    private static void registerGeometryLoaders(ModelEvent.RegisterGeometryLoaders event) {
        // The loader is registered under the value produced from SplitModelLoader.ID, so model
        // JSON that names this loader is built by INSTANCE.
        event.register(SplitModelLoader.ID.m_135815_(), SplitModelLoader.INSTANCE);
    }

    private static void registerScreens(net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent event) {
        // Each menu type is paired with a screen constructor. A menu type opened without an entry
        // here would have no screen to show on the client.
        event.enqueueWork(() -> {
            MenuScreens.m_96206_(ECMenuTypes.ERA_DRIVE.get(),
                    (menu, inventory, title) -> new EraDriveScreen(menu, inventory, title));
            MenuScreens.m_96206_(ECMenuTypes.TERMINAL.get(),
                    (menu, inventory, title) -> new TerminalScreen(menu, inventory, title));
            MenuScreens.m_96206_(ECMenuTypes.DATA_ADAPTER.get(),
                    (menu, inventory, title) -> new DataAdapterScreen(menu, inventory, title));
            MenuScreens.m_96206_(ECMenuTypes.ENERGY_ACCEPTER.get(),
                    (menu, inventory, title) -> new EnergyAccepterScreen(menu, inventory, title));
            MenuScreens.m_96206_(ECMenuTypes.PROGRAM_FLOPPY.get(),
                    (menu, inventory, title) -> new ProgramFloppyScreen(menu, inventory, title));
            MenuScreens.m_96206_(ECMenuTypes.PATTERN_FLOPPY.get(),
                    (menu, inventory, title) -> new PatternFloppyScreen(menu, inventory, title));
            MenuScreens.m_96206_(ECMenuTypes.CRAFTING_COMPUTER.get(),
                    (menu, inventory, title) -> new CraftingComputerScreen(menu, inventory, title));
            MenuScreens.m_96206_(ECMenuTypes.DATA_PROCESSOR.get(),
                    (menu, inventory, title) -> new DataProcessorScreen(menu, inventory, title));
            MenuScreens.m_96206_(ECMenuTypes.TUBE_STATION.get(),
                    (menu, inventory, title) -> new TubeStationScreen(menu, inventory, title));
            MenuScreens.m_96206_(ECMenuTypes.CARD_DECK.get(),
                    (menu, inventory, title) -> new CardDeckScreen(menu, inventory, title));
            MenuScreens.m_96206_(ECMenuTypes.RECEIVING_STATION.get(),
                    (menu, inventory, title) -> new ReceivingStationScreen(menu, inventory, title));
        });
    }

}
