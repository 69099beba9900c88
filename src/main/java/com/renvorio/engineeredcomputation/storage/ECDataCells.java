/*
 * Registers each era's data cell items in size tiers, plus the floppy terminal disks, when the
 * class initializes, and records every registry object in lists kept in registration order. tier
 * builds the registry name from the byte capacity, and terminalDisk names disks by whole
 * kilobytes. DRUM_1K reads index 2 of the drum list, so it relies on the static block running
 * first, since Java runs static initializers in textual order. init only forces the class to load.
 */
package com.renvorio.engineeredcomputation.storage;

import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.registration.ECRegistrationHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the data cells of each era in size tiers, plus the floppy terminal disks.
 * Capacities live on the cells; the per-entry cost is {@link EraDataCell#getBytesPerType()}.
 */
public final class ECDataCells
{
    /**
     * Each era's list keeps insertion order, which is smallest first only because the tiers below
     * are declared in ascending size.
     */
    private static final Map<ComputerEra, List<RegistryObject<EraDataCell>>> CELLS =
            new EnumMap<>(ComputerEra.class);
    private static final List<RegistryObject<EraDataCell>> TERMINAL_DISKS = new ArrayList<>();

    /**
     * DRUM_1K takes drum index 2, so the drum tiers must keep 1024 in third place.
     */
    static
    {
        // tier(era, total bytes, bytes per type, total types)
        tier(ComputerEra.DRUM, 256, 8, 4);
        tier(ComputerEra.DRUM, 512, 8, 6);
        tier(ComputerEra.DRUM, 1024, 8, 8);
        tier(ComputerEra.DRUM, 2048, 8, 10);

        // Tape tiers allow only two types each; 512 * 1024 is named 512k and 1024 * 1024 is named
        // 1m.
        tier(ComputerEra.TAPE, 512 * 1024, 8, 2);
        tier(ComputerEra.TAPE, 1024 * 1024, 8, 2);
        tier(ComputerEra.TAPE, 2048 * 1024, 8, 2);
        tier(ComputerEra.TAPE, 4096 * 1024, 8, 2);

        tier(ComputerEra.DISK, 8 * 1024, 32, 32);
        tier(ComputerEra.DISK, 16 * 1024, 32, 96);
        tier(ComputerEra.DISK, 24 * 1024, 32, 128);
        tier(ComputerEra.DISK, 32 * 1024, 32, 256);

        // At 128 bytes per type, filling all 32 types of the 16 KB floppy spends 4096 bytes on the
        // catalog.
        tier(ComputerEra.FLOPPY, 16 * 1024, 128, 32);
        tier(ComputerEra.FLOPPY, 32 * 1024, 256, 40);
        tier(ComputerEra.FLOPPY, 64 * 1024, 512, 50);
        tier(ComputerEra.FLOPPY, 128 * 1024, 1024, 63);
        tier(ComputerEra.FLOPPY, 512 * 1024, 4096, 63);

        // Names divide by 1024, so 1024 becomes floppy_35_cell_1k and 8192 becomes
        // floppy_35_cell_8k.
        terminalDisk(1024, 8, 4);
        terminalDisk(2048, 16, 6);
        terminalDisk(4096, 32, 8);
        terminalDisk(8192, 64, 10);
    }

    /** The 1KB drum cell. */
    public static final RegistryObject<EraDataCell> DRUM_1K = cellsOf(ComputerEra.DRUM).get(2);

    private ECDataCells()
    {
    }

    /** No-op trigger so that the static initializers above run during mod construction. */
    public static void init()
    {
    }

    /** The era's cell sizes, smallest first. Empty for eras without cells. */
    public static List<RegistryObject<EraDataCell>> cellsOf(ComputerEra era)
    {
        // Eras never given a tier have no map entry and get an empty list; the wrapper is
        // read-only but reflects the backing list.
        return Collections.unmodifiableList(CELLS.getOrDefault(era, List.of()));
    }

    /** The floppy terminal disks, smallest first. */
    public static List<RegistryObject<EraDataCell>> terminalDisks()
    {
        return Collections.unmodifiableList(TERMINAL_DISKS);
    }

    // -------------------------------------------------------------------------

    private static void terminalDisk(int totalBytes, int bytesPerType, int totalTypes)
    {
        TERMINAL_DISKS.add(ECRegistrationHolder.ITEMS.register("floppy_35_cell_" + totalBytes / 1024 + "k",
                () -> new EraDataCell(new Item.Properties(), ComputerEra.FLOPPY, totalBytes, bytesPerType,
                        totalTypes, true)));
    }

    private static void tier(ComputerEra era, int totalBytes, int bytesPerType, int totalTypes)
    {
        // 256 gives 256b, 8 * 1024 gives 8k and 2048 * 1024 gives 2m; integer division drops any
        // remainder.
        String size = totalBytes < 1024 ? totalBytes + "b"
                : totalBytes < 1024 * 1024 ? (totalBytes / 1024) + "k" : (totalBytes / (1024 * 1024)) + "m";
        // The supplier defers building the item until the deferred register fires, but the
        // RegistryObject is stored right away.
        RegistryObject<EraDataCell> item = ECRegistrationHolder.ITEMS.register(
                era.memoryName() + "_cell_" + size,
                () -> new EraDataCell(new Item.Properties(), era, totalBytes, bytesPerType, totalTypes));
        CELLS.computeIfAbsent(era, e -> new ArrayList<>()).add(item);
    }
}
