/*
 * Supplies one fixed collision layout for a multiblock four cells wide, three tall and two deep by
 * passing an EraDriveGeometry built entirely from literal data to the GenericShape constructor.
 * The map gives each of the 24 cells in that 4x3x2 footprint a shape, keyed by the cell's offset.
 * Each shape is assembled from boxes whose coordinates stay within the 0 to 16 range of a single
 * cell. Other code reaches the layout only through the GETTER instance. The map and lists built
 * here come from Map.ofEntries and List.of, so they are unmodifiable.
 */
package com.renvorio.engineeredcomputation.multiblock.shapes;

import com.renvorio.engineeredcomputation.era.EraDriveGeometry;
import com.renvorio.engineeredcomputation.era.NetworkPort;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Final, with a private constructor, so GETTER holds the only instance. The three other shape
 * classes in this package follow the same pattern with different data.
 */
public final class DrumBankShape extends GenericShape {
    /**
     * Created eagerly during class initialisation. An exception from the constructor, such as one
     * from a duplicate map key, would therefore surface as a failure to initialise DrumBankShape
     * the first time the class is used.
     */
    public static final DrumBankShape GETTER = new DrumBankShape();

    /**
     * Takes no arguments and uses only constants, so every call would build identical geometry.
     * The only call is the one that creates GETTER.
     */
    private DrumBankShape() {
        // Arguments are the footprint size, two cell offsets that differ only in z, the per-cell
        // shape map, three lists and the port list. The first offset, (1, 0, 0), is the port's
        // cell. Map.ofEntries throws on a repeated key, so each of the 24 offsets (x 0 to 3, y 0
        // to 2, z 0 to 1) must appear exactly once. Most z = 1 cells end at z 14 or 15, insetting
        // the back. The port cell's box(5, 5, 0, 11, 11, 1) is a 6 by 6 by 1 piece on its z = 0
        // face, which is north in Minecraft's axes. The third list, which FloppyBankShape uses for
        // zones, is empty.
        super(new EraDriveGeometry(
                new BlockPos(4, 3, 2),
                new BlockPos(1, 0, 0),
                new BlockPos(1, 0, 1),
                Map.ofEntries(
                        Map.entry(new BlockPos(0, 0, 0), shape(
                                box(0, 0, 0, 16, 3, 16),
                                box(0, 3, 0, 12, 16, 16),
                                box(12, 3, 0, 16, 16, 16))),
                        Map.entry(new BlockPos(0, 0, 1), shape(
                                box(0, 0, 0, 16, 3, 15),
                                box(0, 3, 0, 12, 16, 15),
                                box(12, 3, 0, 16, 16, 14))),
                        Map.entry(new BlockPos(0, 1, 0), shape(
                                box(0, 0, 0, 12, 16, 16),
                                box(12, 0, 0, 16, 2, 16),
                                box(12, 2, 0, 16, 16, 16))),
                        Map.entry(new BlockPos(0, 1, 1), shape(
                                box(0, 0, 0, 12, 16, 15),
                                box(12, 0, 0, 16, 2, 14),
                                box(12, 2, 0, 16, 16, 14),
                                box(15, 1, 14, 16, 2, 15),
                                box(15, 2, 14, 16, 16, 15))),
                        Map.entry(new BlockPos(0, 2, 0), shape(
                                box(0, 0, 0, 12, 16, 16),
                                box(12, 0, 0, 16, 5, 16),
                                box(12, 5, 0, 16, 16, 16))),
                        Map.entry(new BlockPos(0, 2, 1), shape(
                                box(0, 0, 0, 12, 16, 15),
                                box(12, 0, 0, 16, 5, 14),
                                box(12, 5, 0, 16, 16, 14),
                                box(15, 0, 14, 16, 5, 15),
                                box(15, 5, 14, 16, 6, 15))),
                        Map.entry(new BlockPos(1, 0, 0), shape(
                                box(0, 0, 0, 16, 3, 16),
                                box(0, 3, 0, 16, 16, 16),
                                box(5, 5, 0, 11, 11, 1))),
                        Map.entry(new BlockPos(1, 0, 1), shape(
                                box(0, 0, 0, 16, 3, 15),
                                box(0, 3, 0, 16, 16, 14))),
                        Map.entry(new BlockPos(1, 1, 0), shape(
                                box(0, 0, 0, 16, 2, 16),
                                box(0, 2, 0, 16, 16, 1),
                                box(0, 2, 13, 16, 16, 14),
                                box(2, 6, 14, 16, 8, 15),
                                box(2, 15, 14, 16, 16, 15))),
                        Map.entry(new BlockPos(1, 1, 1), shape(
                                box(0, 0, 0, 16, 2, 14),
                                box(0, 1, 14, 16, 2, 15))),
                        Map.entry(new BlockPos(1, 2, 0), shape(
                                box(0, 0, 0, 16, 5, 1),
                                box(0, 0, 13, 16, 5, 14),
                                box(0, 5, 0, 16, 16, 16),
                                box(2, 0, 14, 16, 1, 15))),
                        Map.entry(new BlockPos(1, 2, 1), shape(
                                box(0, 5, 0, 16, 16, 14),
                                box(0, 5, 14, 16, 6, 15))),
                        Map.entry(new BlockPos(2, 0, 0), shape(
                                box(0, 0, 0, 16, 3, 16),
                                box(0, 3, 0, 16, 16, 16))),
                        Map.entry(new BlockPos(2, 0, 1), shape(
                                box(0, 0, 0, 16, 3, 15),
                                box(0, 3, 0, 16, 16, 14))),
                        Map.entry(new BlockPos(2, 1, 0), shape(
                                box(0, 0, 0, 16, 2, 16),
                                box(0, 2, 0, 16, 16, 1),
                                box(0, 2, 13, 16, 16, 14),
                                box(0, 6, 14, 14, 8, 15),
                                box(0, 15, 14, 14, 16, 15))),
                        Map.entry(new BlockPos(2, 1, 1), shape(
                                box(0, 0, 0, 16, 2, 14),
                                box(0, 1, 14, 16, 2, 15))),
                        Map.entry(new BlockPos(2, 2, 0), shape(
                                box(0, 0, 0, 16, 5, 1),
                                box(0, 0, 13, 16, 5, 14),
                                box(0, 0, 14, 14, 1, 15),
                                box(0, 5, 0, 16, 16, 16))),
                        Map.entry(new BlockPos(2, 2, 1), shape(
                                box(0, 5, 0, 16, 16, 14),
                                box(0, 5, 14, 16, 6, 15))),
                        Map.entry(new BlockPos(3, 0, 0), shape(
                                box(0, 0, 0, 16, 3, 16),
                                box(0, 3, 0, 4, 16, 16),
                                box(4, 3, 0, 16, 16, 16))),
                        Map.entry(new BlockPos(3, 0, 1), shape(
                                box(0, 0, 0, 16, 3, 15),
                                box(0, 3, 0, 4, 16, 14),
                                box(4, 3, 0, 16, 16, 15))),
                        Map.entry(new BlockPos(3, 1, 0), shape(
                                box(0, 0, 0, 4, 2, 16),
                                box(0, 2, 0, 4, 16, 16),
                                box(4, 0, 0, 16, 16, 16))),
                        Map.entry(new BlockPos(3, 1, 1), shape(
                                box(0, 0, 0, 4, 2, 14),
                                box(0, 1, 14, 1, 2, 15),
                                box(0, 2, 0, 4, 16, 14),
                                box(0, 2, 14, 1, 16, 15),
                                box(4, 0, 0, 16, 16, 15))),
                        Map.entry(new BlockPos(3, 2, 0), shape(
                                box(0, 0, 0, 4, 5, 16),
                                box(0, 5, 0, 4, 16, 16),
                                box(4, 0, 0, 16, 16, 16))),
                        Map.entry(new BlockPos(3, 2, 1), shape(
                                box(0, 0, 0, 4, 5, 14),
                                box(0, 0, 14, 1, 5, 15),
                                box(0, 5, 0, 4, 16, 14),
                                box(0, 5, 14, 1, 6, 15),
                                box(4, 0, 0, 16, 16, 15)))),
                List.of(),
                List.of(),
                List.of(),
                List.of(new NetworkPort(new BlockPos(1, 0, 0), Direction.NORTH))));
    }
}
