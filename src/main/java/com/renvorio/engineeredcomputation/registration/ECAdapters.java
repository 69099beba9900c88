/*
 * Registers the data adapter blocks and their items for each era whose AdapterSpeed.of result is
 * not empty. It then registers one block entity type built from all of those blocks, and the
 * program floppy item. Every entry goes through ECRegistrationHolder's deferred registers while
 * the class initializes, but the suppliers run later, so blocks are read with get() only inside
 * suppliers. BLOCKS holds the per-era, per-kind lookup that of() returns and that the block entity
 * supplier flattens. ITEMS holds every adapter item in registration order.
 */
package com.renvorio.engineeredcomputation.registration;

import com.renvorio.engineeredcomputation.adapter.AdapterKind;
import com.renvorio.engineeredcomputation.adapter.AdapterSpeed;
import com.renvorio.engineeredcomputation.adapter.DataAdapterBlock;
import com.renvorio.engineeredcomputation.adapter.DataAdapterBlockEntity;
import com.renvorio.engineeredcomputation.adapter.ProgramFloppyItem;
import com.renvorio.engineeredcomputation.era.ComputerEra;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.RegistryObject;

/**
 * The data adapters: one block (and item) per adapter kind for every era that has adapter
 * speeds, plus the shared block entity and the program floppy. Eras without speeds register
 * no adapters. {@link #of(ComputerEra)} returns an era's adapter blocks by kind.
 */
public final class ECAdapters {
    private ECAdapters() {}

    /**
     * This one Properties instance is handed to every adapter block. Its per-state lambda yields 3
     * while the state's DataAdapterBlock.ACTIVE property is true and 0 otherwise.
     */
    private static final BlockBehaviour.Properties PROPERTIES = BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283906_)
            .m_60913_(2.2F, 11.0F).m_60918_(SoundType.f_56743_).m_60955_().m_60999_()
            .m_60953_(state -> state.m_61143_(DataAdapterBlock.ACTIVE) ? 3 : 0);

    /**
     * Both collections sit above the static block because it fills them. Being EnumMaps, they
     * iterate in enum declaration order.
     */
    private static final Map<ComputerEra, Map<AdapterKind, RegistryObject<DataAdapterBlock>>> BLOCKS =
            new EnumMap<>(ComputerEra.class);
    private static final List<RegistryObject<BlockItem>> ITEMS = new ArrayList<>();

    static {
        for (ComputerEra era : ComputerEra.values()) {
            // An era with an empty speed result gets no entry in BLOCKS at all, which is why of()
            // falls back to an empty map.
            if (AdapterSpeed.of(era).isEmpty()) continue;
            Map<AdapterKind, RegistryObject<DataAdapterBlock>> kinds = new EnumMap<>(AdapterKind.class);
            for (AdapterKind kind : AdapterKind.values()) {
                // The block and its item share this name, made of era.m_7912_() and kind.m_7912_()
                // joined by an underscore, so each era-kind pair needs a distinct result or the
                // registrations collide.
                String name = era.m_7912_() + "_" + kind.m_7912_();
                RegistryObject<DataAdapterBlock> block = ECRegistrationHolder.BLOCKS.register(name,
                        () -> new DataAdapterBlock(era, kind, PROPERTIES));
                kinds.put(kind, block);
                // block.get() sits inside the supplier, so the block is looked up only when the
                // item is built, not during class initialization.
                ITEMS.add(ECRegistrationHolder.ITEMS.register(name,
                        () -> new BlockItem(block.get(), new Item.Properties())));
            }
            BLOCKS.put(era, kinds);
        }
    }

    /**
     * One block entity type serving every adapter block, built without a datafixer type.
     */
    public static final RegistryObject<BlockEntityType<DataAdapterBlockEntity>> BLOCK_ENTITY =
            ECRegistrationHolder.BLOCK_ENTITIES.register("data_adapter", () ->
                    BlockEntityType.Builder.m_155273_(DataAdapterBlockEntity::new,
                            BLOCKS.values().stream()
                                    .flatMap(m -> m.values().stream())
                                    .map(RegistryObject::get)
                                    .toArray(DataAdapterBlock[]::new)
                    ).m_58966_(null));

    public static final RegistryObject<ProgramFloppyItem> PROGRAM_FLOPPY =
            ECRegistrationHolder.ITEMS.register("program_floppy",
                    () -> new ProgramFloppyItem(new Item.Properties().m_41487_(1)));

    /**
     * Returns the era's live EnumMap, or an immutable empty Map.of() for an era skipped above, so
     * callers never get null.
     */
    public static Map<AdapterKind, RegistryObject<DataAdapterBlock>> of(ComputerEra era) {
        return BLOCKS.getOrDefault(era, Map.of());
    }

    /**
     * Returns the list itself, ordered by era and then by kind within each era, as the static
     * block added them.
     */
    public static List<RegistryObject<BlockItem>> items() {
        return ITEMS;
    }

    /**
     * Calling this forces class initialization, which runs every register call in this class.
     */
    public static void init() {}

    /**
     * Does nothing with the bus, since every entry here goes through ECRegistrationHolder's
     * registers.
     */
    public static void register(IEventBus modEventBus) {}
}
