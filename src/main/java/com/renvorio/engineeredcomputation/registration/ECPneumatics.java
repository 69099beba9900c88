/*
 * Registers the pneumatic tube, three station blocks and two covered-tube variants, together with
 * their items and block entities, then hooks up the tube network and carriers when register runs.
 * Every entry is supplier-backed, so each get() inside a supplier resolves only when its registry
 * fires, after the blocks it names exist. The covered tubes are left out of ITEMS, which holds the
 * plain tube, the windowed tube and the station items that items() hands out.
 */
package com.renvorio.engineeredcomputation.registration;

import com.renvorio.engineeredcomputation.pneumatic.AdvancedTubeStationBlock;
import com.renvorio.engineeredcomputation.pneumatic.CoveredTubeBlock;
import com.renvorio.engineeredcomputation.pneumatic.CoveredTubeBlockEntity;
import com.renvorio.engineeredcomputation.pneumatic.PneumaticTubeBlock;
import com.renvorio.engineeredcomputation.pneumatic.ReceivingStationBlock;
import com.renvorio.engineeredcomputation.pneumatic.ReceivingStationBlockEntity;
import com.renvorio.engineeredcomputation.pneumatic.TubeCarriers;
import com.renvorio.engineeredcomputation.pneumatic.TubeNetwork;
import com.renvorio.engineeredcomputation.pneumatic.TubeStationBlock;
import com.renvorio.engineeredcomputation.pneumatic.TubeStationBlockEntity;
import com.renvorio.engineeredcomputation.pneumatic.WindowedTubeItem;

import java.util.List;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.RegistryObject;

public final class ECPneumatics {

    /**
     * Used only by the plain tube block; the two covered tubes build their own properties instead.
     */
    private static final BlockBehaviour.Properties TUBE_PROPERTIES = BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283832_)
            .m_60978_(0.6F)
            .m_60918_(SoundType.f_154663_)
            .m_60955_();

    /**
     * Shared by all three station blocks, so a change here alters the tube station, the advanced
     * station and the receiving station together.
     */
    private static final BlockBehaviour.Properties STATION_PROPERTIES = BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283832_)
            .m_60913_(2.2F, 11.0F)
            .m_60918_(SoundType.f_56743_)
            .m_60999_();

    public static final RegistryObject<PneumaticTubeBlock> TUBE = ECRegistrationHolder.BLOCKS.register("pneumatic_tube", () -> new PneumaticTubeBlock(TUBE_PROPERTIES));
    public static final RegistryObject<TubeStationBlock> TUBE_STATION = ECRegistrationHolder.BLOCKS.register("tube_station", () -> new TubeStationBlock(STATION_PROPERTIES));
    public static final RegistryObject<AdvancedTubeStationBlock> ADVANCED_TUBE_STATION = ECRegistrationHolder.BLOCKS.register("advanced_tube_station",
            () -> new AdvancedTubeStationBlock(STATION_PROPERTIES));
    public static final RegistryObject<ReceivingStationBlock> RECEIVING_STATION = ECRegistrationHolder.BLOCKS.register("receiving_station",
            () -> new ReceivingStationBlock(STATION_PROPERTIES));

    // ── carrier-tube covers ──────────────
    // Two block variants sharing one block entity: opaque and see-through.
    // Covering is handled by CoveredTubeBlock.onRightClickBlock.
    public static final RegistryObject<CoveredTubeBlock> COVERED_TUBE = ECRegistrationHolder.BLOCKS.register("covered_pneumatic_tube",
            () -> new CoveredTubeBlock(false, BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283947_)
                    .m_60978_(0.6F).m_60918_(SoundType.f_154663_)));
    // the see-through variant
    public static final RegistryObject<CoveredTubeBlock> CLEAR_COVERED_TUBE = ECRegistrationHolder.BLOCKS.register("clear_covered_pneumatic_tube",
            () -> new CoveredTubeBlock(true, BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283808_)
                    .m_60978_(0.6F).m_60918_(SoundType.f_154663_)
                    // no occlusion, no redstone conduction, no suffocation,
                    // no view blocking, no spawns
                    .m_60955_()
                    .m_60924_((s, g, p) -> false)
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60922_((s, g, p, t) -> false)));

    /**
     * The plain tube's standard block item, kept private and reachable only through ITEMS.
     */
    private static final RegistryObject<BlockItem> TUBE_ITEM = ECRegistrationHolder.simpleBlockItem(TUBE);
    /**
     * A second item for the same TUBE block; TUBE.get() runs only inside the supplier, at item
     * registration, because the block is not present until block registration has run.
     */
    public static final RegistryObject<WindowedTubeItem> WINDOWED_TUBE_ITEM = ECRegistrationHolder.ITEMS.register("windowed_pneumatic_tube",
            () -> new WindowedTubeItem(TUBE.get(), new Item.Properties()));

    /**
     * List.of makes this list unmodifiable and fixes the order items() returns; the three station
     * items are created here by simpleBlockItem and held only in this list.
     */
    private static final List<RegistryObject<? extends BlockItem>> ITEMS = List.of(
            TUBE_ITEM,
            WINDOWED_TUBE_ITEM,
            ECRegistrationHolder.simpleBlockItem(TUBE_STATION),
            ECRegistrationHolder.simpleBlockItem(ADVANCED_TUBE_STATION),
            ECRegistrationHolder.simpleBlockItem(RECEIVING_STATION)
    );

    /**
     * One block-entity type serves both the basic and the advanced station, so both blocks create
     * TubeStationBlockEntity.
     */
    public static final RegistryObject<BlockEntityType<TubeStationBlockEntity>> TUBE_STATION_ENTITY =
            ECRegistrationHolder.BLOCK_ENTITIES.register("tube_station", () -> BlockEntityType.Builder.m_155273_(TubeStationBlockEntity::new,
                    TUBE_STATION.get(), ADVANCED_TUBE_STATION.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ReceivingStationBlockEntity>> RECEIVING_STATION_ENTITY =
            ECRegistrationHolder.BLOCK_ENTITIES.register("receiving_station", () -> BlockEntityType.Builder.m_155273_(ReceivingStationBlockEntity::new,
                    RECEIVING_STATION.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<CoveredTubeBlockEntity>> COVERED_TUBE_ENTITY =
            ECRegistrationHolder.BLOCK_ENTITIES.register("covered_pneumatic_tube", () -> BlockEntityType.Builder.m_155273_(CoveredTubeBlockEntity::new,
                    COVERED_TUBE.get(), CLEAR_COVERED_TUBE.get()).m_58966_(null));

    private ECPneumatics() {
    }

    public static void init() {
    }

    /**
     * Returns the shared unmodifiable list itself, not a copy.
     */
    public static List<RegistryObject<? extends BlockItem>> items() {
        return ITEMS;
    }

    public static void register(IEventBus modEventBus) {
        // The listener goes on the game-wide Forge bus, not modEventBus, and addListener takes the
        // event type from the method's parameter.
        MinecraftForge.EVENT_BUS.addListener(CoveredTubeBlock::onRightClickBlock);

        // pneumatic tube network
        TubeNetwork.register();
        // tube carriers
        TubeCarriers.register();
    }
}
