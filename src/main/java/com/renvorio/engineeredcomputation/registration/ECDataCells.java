/*
 * Registers every data-cell item through the shared item register and keeps the deferred entries
 * in two places: era tiers in a per-era map and 3.5" disks in a flat list. The static block runs
 * once, when the class is first used, which init() brings about. Each tier or disk call appends in
 * the order written, so every list is ordered exactly as the calls appear. Readers only get
 * unmodifiable views of these collections.
 */
package com.renvorio.engineeredcomputation.registration;

import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.storage.cell.EraDataCell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * All the data cells — seventeen era tiers, plus one 3.5&quot; disk per
 * personal-terminal capacity step.
 */
public final class ECDataCells {

    /**
     * An era gets its list only when its first tier is added, so an era without tiers has no key
     * here at all.
     */
    private static final Map<ComputerEra, List<DeferredItem<EraDataCell>>> CELLS = new EnumMap<>(ComputerEra.class);
    private static final List<DeferredItem<EraDataCell>> TERMINAL_DISKS = new ArrayList<>();

    static {
        // Drum tiers, named explicitly.
        tier(ComputerEra.DRUM, "256b", 512, 8, 8);
        // These names are passed in directly, so the size-derived suffix that the four-argument
        // overload computes is not used for drum cells.
        tier(ComputerEra.DRUM, "512b", 1024, 8, 12);
        tier(ComputerEra.DRUM, "1k", 2048, 8, 16);
        tier(ComputerEra.DRUM, "2k", 4096, 8, 24);

        // Tape: large capacity, two types each.
        tier(ComputerEra.TAPE, 524288, 8, 2);
        // These names come from the byte count: 524288 gives 512k, and the next three give 1m, 2m
        // and 4m.
        tier(ComputerEra.TAPE, 1048576, 8, 2);
        tier(ComputerEra.TAPE, 2097152, 8, 2);
        tier(ComputerEra.TAPE, 4194304, 8, 2);

        // Disk tiers.
        tier(ComputerEra.DISK, 8192, 32, 32);
        tier(ComputerEra.DISK, 16384, 32, 96);
        tier(ComputerEra.DISK, 24576, 32, 128);
        tier(ComputerEra.DISK, 32768, 32, 256);

        // Floppy tiers.
        tier(ComputerEra.FLOPPY, "16k", 16384, 128, 32);
        tier(ComputerEra.FLOPPY, "32k", 32768, 256, 40);
        tier(ComputerEra.FLOPPY, "64k", 65536, 512, 50);
        tier(ComputerEra.FLOPPY, "128k", 131072, 1024, 63);
        tier(ComputerEra.FLOPPY, "512k", 524288, 4096, 63);

        // 3.5" disks for the personal terminal — fixed sizes, registered under the floppy era.
        terminalDisk(1024, 8, 4);     // 1k
        terminalDisk(2048, 16, 6);    // 2k
        terminalDisk(4096, 32, 8);    // 4k
        terminalDisk(8192, 64, 10);   // 8k
    }

    private ECDataCells() {}

    /** Forces class loading so the cells are registered. */
    public static void init() {}

    /** Cells of every tier for an era, ascending. */
    public static List<DeferredItem<EraDataCell>> cellsOf(ComputerEra era) {
        // An era missing from the map yields an empty list. For the others the view reads the live
        // backing list.
        return Collections.unmodifiableList(CELLS.getOrDefault(era, List.of()));
    }

    /** 3.5" portable disks, ascending by capacity. */
    public static List<DeferredItem<EraDataCell>> terminalDisks() {
        // This wraps the same list that terminalDisk appends to, so the order is that of the calls
        // in the static block.
        return Collections.unmodifiableList(TERMINAL_DISKS);
    }

    private static void terminalDisk(int totalBytes, int bytesPerType, int totalTypes) {
        // The name uses floored kibibytes, so 8192 gives floppy_35_cell_8k and a size under 1024
        // would give 0k. The trailing true sets the extra EraDataCell argument that the era tiers
        // leave out.
        TERMINAL_DISKS.add(ECRegistrationHolder.ITEMS.register("floppy_35_cell_" + (totalBytes / 1024) + "k",
                () -> new EraDataCell(new Item.Properties(), ComputerEra.FLOPPY, totalBytes, bytesPerType, totalTypes, true)));
    }

    private static void tier(ComputerEra era, int totalBytes, int bytesPerType, int totalTypes) {
        // The suffix is plain bytes below 1024, floored kibibytes below 1048576, and floored
        // mebibytes from there up. For example, 24576 gives 24k, 2097152 gives 2m and 1536 would
        // give 1k.
        tier(era,
                totalBytes < 1024 ? totalBytes + "b"
                : totalBytes < 1024 * 1024 ? (totalBytes / 1024) + "k"
                : (totalBytes / (1024 * 1024)) + "m",
                totalBytes, bytesPerType, totalTypes);
    }

    private static void tier(ComputerEra era, String size, int totalBytes, int bytesPerType, int totalTypes) {
        // The supplier builds the item only when the register creates it. The registry name is
        // memoryName() plus _cell_ plus the suffix, so two tiers of one era with the same suffix
        // would ask for the same name.
        DeferredItem<EraDataCell> item = ECRegistrationHolder.ITEMS.register(
                era.memoryName() + "_cell_" + size,
                () -> new EraDataCell(new Item.Properties(), era, totalBytes, bytesPerType, totalTypes));
        CELLS.computeIfAbsent(era, e -> new ArrayList<>()).add(item);
    }
}
