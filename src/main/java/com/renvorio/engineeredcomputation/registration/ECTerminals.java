package com.renvorio.engineeredcomputation.registration;

import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.terminal.CraftingTerminalBlock;
import com.renvorio.engineeredcomputation.terminal.CraftingTerminalBlockEntity;
import com.renvorio.engineeredcomputation.terminal.EraTerminalBlock;
import com.renvorio.engineeredcomputation.terminal.FloppyTerminalBlock;
import com.renvorio.engineeredcomputation.terminal.TeletypeBlock;
import com.renvorio.engineeredcomputation.terminal.TeletypeBlockEntity;
import com.renvorio.engineeredcomputation.terminal.TerminalDiskBlockEntity;
import com.renvorio.engineeredcomputation.terminal.TerminalFeatures;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers one terminal block and block item per era that has a terminal, plus the block entity
 * types for the floppy disk terminal, the punch card teletype and the crafting terminals.
 */
public final class ECTerminals
{
    /**
     * One properties object shared by every terminal block, whichever class the era gets.
     */
    private static final BlockBehaviour.Properties PROPERTIES =
            BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_)
                    .m_60913_(2.2F, 11.0F).m_60918_(SoundType.f_56743_).m_60955_().m_60999_();

    /**
     * These maps must stay declared above the static block: textual order initializes them first,
     * and the loop would otherwise write into null maps.
     */
    private static final Map<ComputerEra, RegistryObject<EraTerminalBlock>> BLOCKS =
            new EnumMap<>(ComputerEra.class);
    private static final Map<ComputerEra, RegistryObject<BlockItem>> ITEMS =
            new EnumMap<>(ComputerEra.class);

    /**
     * Runs when the class is first touched, which also queues the block entity registrations below
     * it, after every block.
     */
    static
    {
        // Registration follows the enum's declaration order, and so does iteration over both
        // EnumMaps.
        for (ComputerEra era : ComputerEra.values())
        {
            // Eras without a terminal get no block and no item, and block() returns null for them.
            if (!era.hasTerminal()) continue;

            // Floppy and punch card eras get their own block classes; other eras get a crafting
            // terminal if their features allow crafting, else the plain era terminal.
            RegistryObject<EraTerminalBlock> block = ECRegistrationHolder.BLOCKS.register(era.terminalName(),
                    () -> era == ComputerEra.FLOPPY ? new FloppyTerminalBlock(PROPERTIES)
                            : era == ComputerEra.PUNCHCARD ? new TeletypeBlock(PROPERTIES)
                                    : TerminalFeatures.of(era).crafting()
                            ? new CraftingTerminalBlock(era, PROPERTIES)
                            : new EraTerminalBlock(era, PROPERTIES));
            BLOCKS.put(era, block);
            // The block item is registered under the same name as its block. block.get() stays
            // inside the supplier because the block does not exist until its registry fires.
            ITEMS.put(era, ECRegistrationHolder.ITEMS.register(era.terminalName(),
                    () -> new BlockItem(block.get(), new Item.Properties())));
        }
    }

    /** Block entity of the floppy era's terminal. */
    public static final RegistryObject<BlockEntityType<TerminalDiskBlockEntity>> TERMINAL_DISKS =
            ECRegistrationHolder.BLOCK_ENTITIES.register("terminal_disks",
                    () -> BlockEntityType.Builder.m_155273_(TerminalDiskBlockEntity::new,
                            BLOCKS.get(ComputerEra.FLOPPY).get()).m_58966_(null));

    /** Block entity of the punch card era's teletype. */
    public static final RegistryObject<BlockEntityType<TeletypeBlockEntity>> TELETYPE =
            ECRegistrationHolder.BLOCK_ENTITIES.register("teletype",
                    () -> BlockEntityType.Builder.m_155273_(TeletypeBlockEntity::new,
                            BLOCKS.get(ComputerEra.PUNCHCARD).get()).m_58966_(null));

    /** One block entity type shared by every crafting-capable terminal except the floppy one. */
    public static final RegistryObject<BlockEntityType<CraftingTerminalBlockEntity>> CRAFTING_TERMINAL =
            ECRegistrationHolder.BLOCK_ENTITIES.register("crafting_terminal",
                    () -> BlockEntityType.Builder.m_155273_(CraftingTerminalBlockEntity::new,
                            BLOCKS.entrySet().stream()
                                    .filter(e -> TerminalFeatures.of(e.getKey()).crafting()
                                            && e.getKey() != ComputerEra.FLOPPY)
                                    .map(e -> e.getValue().get()).toArray(EraTerminalBlock[]::new)).m_58966_(null));

    /**
     * Static holder only.
     */
    private ECTerminals()
    {
    }

    /** No-op trigger so that the static initializer runs during mod construction. */
    public static void init()
    {
    }

    /**
     * Null for eras whose terminal flag is off.
     */
    public static RegistryObject<EraTerminalBlock> block(ComputerEra era)
    {
        return BLOCKS.get(era);
    }

    /** Terminal block item per era. */
    public static Map<ComputerEra, RegistryObject<BlockItem>> items()
    {
        // A read-only live view in enum order, not a copy.
        return Collections.unmodifiableMap(ITEMS);
    }

    /**
     * Calling this static method also initializes the class, so it has the same effect as init().
     */
    public static void register(IEventBus modEventBus)
    {
        // Blocks, items and block entities register through the deferred registers in ECRegistrationHolder.
    }
}
