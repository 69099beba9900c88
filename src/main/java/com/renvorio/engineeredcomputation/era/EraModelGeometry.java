/*
 * Supplies fixed block geometry for each drive kind and machine kind, plus one box per computer
 * era. drive and machine each switch over their enum and build a new EraDriveGeometry from a
 * three-axis extent, two cell positions, a map from cell offsets to VoxelShapes, three lists of
 * AABB zones and a list of NetworkPorts. The private helper box builds each per-cell shape from
 * values in one cell's 0..16 range, and shape merges several such boxes. zone turns pixel values
 * that can span the whole structure into block-unit AABBs. Nothing is shared or cached between
 * calls, so each call rebuilds every shape, map and list from the literals.
 */
package com.renvorio.engineeredcomputation.era;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Package-private holder of static builders, so only code in the era package can ask it for
 * geometry.
 */
final class EraModelGeometry {
    /**
     * Blocks instantiation, since every member is static.
     */
    private EraModelGeometry() {}

    /**
     * Builds the geometry for one drive kind with a switch expression that has no default branch,
     * so adding a constant to EraDrive fails to compile until a case is added here. In each case
     * every map key lies inside the first BlockPos: each coordinate is at least 0 and below that
     * extent's matching component. The map need not fill every cell, though; PUNCHCARD_VAULT lists
     * 14 of 3*3*2 = 18. Map.ofEntries throws on a repeated key or on a null key or value, so a
     * copied entry whose offset was not edited fails when this method runs, not at compile time.
     */
    static EraDriveGeometry drive(EraDrive kind) {
        return switch (kind) {
            // The 4 by 3 by 2 extent gives 24 cells, and all 24 are listed. The second BlockPos
            // equals the single NetworkPort cell (1,0,0), and the third is that cell moved one
            // step in +z; that +z step between the second and third positions holds in every drive
            // case. The port cell's shape includes the 6 by 6 box at x and y 5..11 starting at
            // z=0, the low-z face that Direction.NORTH points through; every port cell in this
            // file carries such a box.
            case DRUM_BANK -> new EraDriveGeometry(new BlockPos(4, 3, 2), new BlockPos(1, 0, 0), new BlockPos(1, 0, 1),
                    Map.ofEntries(
                    Map.entry(new BlockPos(0, 0, 0), shape(box(0, 0, 0, 16, 3, 16), box(0, 3, 0, 12, 16, 16), box(12, 3, 0, 16, 16, 16))),
                    Map.entry(new BlockPos(0, 0, 1), shape(box(0, 0, 0, 16, 3, 15), box(0, 3, 0, 12, 16, 15), box(12, 3, 0, 16, 16, 14))),
                    Map.entry(new BlockPos(0, 1, 0), shape(box(0, 0, 0, 12, 16, 16), box(12, 0, 0, 16, 2, 16), box(12, 2, 0, 16, 16, 16))),
                    Map.entry(new BlockPos(0, 1, 1), shape(box(0, 0, 0, 12, 16, 15), box(12, 0, 0, 16, 2, 14), box(12, 2, 0, 16, 16, 14), box(15, 1, 14, 16, 2, 15), box(15, 2, 14, 16, 16, 15))),
                    Map.entry(new BlockPos(0, 2, 0), shape(box(0, 0, 0, 12, 16, 16), box(12, 0, 0, 16, 5, 16), box(12, 5, 0, 16, 16, 16))),
                    Map.entry(new BlockPos(0, 2, 1), shape(box(0, 0, 0, 12, 16, 15), box(12, 0, 0, 16, 5, 14), box(12, 5, 0, 16, 16, 14), box(15, 0, 14, 16, 5, 15), box(15, 5, 14, 16, 6, 15))),
                    Map.entry(new BlockPos(1, 0, 0), shape(box(0, 0, 0, 16, 3, 16), box(0, 3, 0, 16, 16, 16), box(5, 5, 0, 11, 11, 1))),
                    Map.entry(new BlockPos(1, 0, 1), shape(box(0, 0, 0, 16, 3, 15), box(0, 3, 0, 16, 16, 14))),
                    Map.entry(new BlockPos(1, 1, 0), shape(box(0, 0, 0, 16, 2, 16), box(0, 2, 0, 16, 16, 1), box(0, 2, 13, 16, 16, 14), box(2, 6, 14, 16, 8, 15), box(2, 15, 14, 16, 16, 15))),
                    Map.entry(new BlockPos(1, 1, 1), shape(box(0, 0, 0, 16, 2, 14), box(0, 1, 14, 16, 2, 15))),
                    Map.entry(new BlockPos(1, 2, 0), shape(box(0, 0, 0, 16, 5, 1), box(0, 0, 13, 16, 5, 14), box(0, 5, 0, 16, 16, 16), box(2, 0, 14, 16, 1, 15))),
                    Map.entry(new BlockPos(1, 2, 1), shape(box(0, 5, 0, 16, 16, 14), box(0, 5, 14, 16, 6, 15))),
                    Map.entry(new BlockPos(2, 0, 0), shape(box(0, 0, 0, 16, 3, 16), box(0, 3, 0, 16, 16, 16))),
                    Map.entry(new BlockPos(2, 0, 1), shape(box(0, 0, 0, 16, 3, 15), box(0, 3, 0, 16, 16, 14))),
                    Map.entry(new BlockPos(2, 1, 0), shape(box(0, 0, 0, 16, 2, 16), box(0, 2, 0, 16, 16, 1), box(0, 2, 13, 16, 16, 14), box(0, 6, 14, 14, 8, 15), box(0, 15, 14, 14, 16, 15))),
                    Map.entry(new BlockPos(2, 1, 1), shape(box(0, 0, 0, 16, 2, 14), box(0, 1, 14, 16, 2, 15))),
                    Map.entry(new BlockPos(2, 2, 0), shape(box(0, 0, 0, 16, 5, 1), box(0, 0, 13, 16, 5, 14), box(0, 0, 14, 14, 1, 15), box(0, 5, 0, 16, 16, 16))),
                    Map.entry(new BlockPos(2, 2, 1), shape(box(0, 5, 0, 16, 16, 14), box(0, 5, 14, 16, 6, 15))),
                    Map.entry(new BlockPos(3, 0, 0), shape(box(0, 0, 0, 16, 3, 16), box(0, 3, 0, 4, 16, 16), box(4, 3, 0, 16, 16, 16))),
                    Map.entry(new BlockPos(3, 0, 1), shape(box(0, 0, 0, 16, 3, 15), box(0, 3, 0, 4, 16, 14), box(4, 3, 0, 16, 16, 15))),
                    Map.entry(new BlockPos(3, 1, 0), shape(box(0, 0, 0, 4, 2, 16), box(0, 2, 0, 4, 16, 16), box(4, 0, 0, 16, 16, 16))),
                    Map.entry(new BlockPos(3, 1, 1), shape(box(0, 0, 0, 4, 2, 14), box(0, 1, 14, 1, 2, 15), box(0, 2, 0, 4, 16, 14), box(0, 2, 14, 1, 16, 15), box(4, 0, 0, 16, 16, 15))),
                    Map.entry(new BlockPos(3, 2, 0), shape(box(0, 0, 0, 4, 5, 16), box(0, 5, 0, 4, 16, 16), box(4, 0, 0, 16, 16, 16))),
                    Map.entry(new BlockPos(3, 2, 1), shape(box(0, 0, 0, 4, 5, 14), box(0, 0, 14, 1, 5, 15), box(0, 5, 0, 4, 16, 14), box(0, 5, 14, 1, 6, 15), box(4, 0, 0, 16, 16, 15)))
                    ), List.of(), List.of(), List.of(), List.of(
                            new NetworkPort(new BlockPos(1, 0, 0), Direction.NORTH)));
            // The 2 by 3 by 2 extent has all 12 cells listed, and here the port and the second
            // BlockPos are both the origin cell (0,0,0). The lower bodies stop short of the outer
            // x faces: they start at x=1 in column 0 and end at x=15 in column 1.
            case DRUM_COMPUTER -> new EraDriveGeometry(new BlockPos(2, 3, 2), new BlockPos(0, 0, 0), new BlockPos(0, 0, 1),
                    Map.ofEntries(
                    Map.entry(new BlockPos(0, 0, 0), shape(box(1, 1, 0, 2, 15, 16), box(2, 0, 1, 16, 1, 16), box(2, 1, 0, 16, 15, 16), box(2, 15, 1, 16, 16, 16), box(5, 5, 0, 11, 11, 1))),
                    Map.entry(new BlockPos(0, 0, 1), shape(box(1, 1, 0, 2, 15, 14), box(2, 0, 0, 16, 1, 14), box(2, 1, 0, 16, 15, 15), box(2, 15, 0, 16, 16, 14))),
                    Map.entry(new BlockPos(0, 1, 0), shape(box(1, 0, 0, 2, 16, 16), box(2, 0, 0, 10, 16, 16), box(10, 0, 0, 16, 16, 16))),
                    Map.entry(new BlockPos(0, 1, 1), shape(box(1, 0, 0, 2, 16, 14), box(2, 0, 0, 10, 16, 15), box(10, 0, 0, 16, 16, 15), box(10, 0, 15, 11, 16, 16), box(11, 0, 15, 16, 5, 16))),
                    Map.entry(new BlockPos(0, 2, 0), shape(box(0, 13, 0, 16, 15, 16), box(1, 0, 0, 2, 13, 16), box(2, 0, 0, 10, 13, 16), box(10, 0, 0, 16, 13, 16))),
                    Map.entry(new BlockPos(0, 2, 1), shape(box(0, 13, 0, 16, 15, 16), box(1, 0, 0, 2, 13, 14), box(2, 0, 0, 10, 13, 15), box(10, 0, 0, 16, 13, 15), box(10, 0, 15, 11, 13, 16), box(11, 2, 15, 16, 4, 16), box(11, 11, 15, 16, 13, 16), box(13, 5, 15, 16, 10, 16))),
                    Map.entry(new BlockPos(1, 0, 0), shape(box(0, 0, 1, 14, 1, 16), box(0, 1, 0, 14, 15, 16), box(0, 15, 1, 14, 16, 16), box(14, 1, 0, 15, 15, 16))),
                    Map.entry(new BlockPos(1, 0, 1), shape(box(0, 0, 0, 14, 1, 14), box(0, 1, 0, 14, 15, 15), box(0, 15, 0, 14, 16, 14), box(14, 1, 0, 15, 15, 14))),
                    Map.entry(new BlockPos(1, 1, 0), shape(box(0, 0, 0, 6, 16, 16), box(6, 0, 0, 14, 16, 16), box(14, 0, 0, 15, 16, 16))),
                    Map.entry(new BlockPos(1, 1, 1), shape(box(0, 0, 0, 6, 16, 15), box(0, 0, 15, 5, 5, 16), box(5, 0, 15, 6, 16, 16), box(6, 0, 0, 14, 16, 15), box(14, 0, 0, 15, 16, 14))),
                    Map.entry(new BlockPos(1, 2, 0), shape(box(0, 0, 0, 6, 13, 16), box(0, 13, 0, 16, 15, 16), box(6, 0, 0, 14, 13, 16), box(14, 0, 0, 15, 13, 16))),
                    Map.entry(new BlockPos(1, 2, 1), shape(box(0, 0, 0, 6, 13, 15), box(0, 2, 15, 5, 4, 16), box(0, 5, 15, 3, 10, 16), box(0, 11, 15, 5, 13, 16), box(0, 13, 0, 16, 15, 16), box(5, 0, 15, 6, 13, 16), box(6, 0, 0, 14, 13, 15), box(14, 0, 0, 15, 13, 14)))
                    ), List.of(), List.of(), List.of(), List.of(
                            new NetworkPort(new BlockPos(0, 0, 0), Direction.NORTH)));
            // Only 14 of the 18 cells in the 3 by 3 by 2 extent have shapes, since (0,2,1),
            // (1,2,1), (2,2,0) and (2,2,1) are absent, so code reading this map must cope with a
            // missing key inside the extent. The third zone list is a staircase: each zone rises 3
            // pixels and steps 6 pixels toward low z (y 11..18 with z 21..27, then y 14..21 with z
            // 15..21, and so on). Its x span of 34..46 becomes 2.125..2.875 blocks, inside the x=2
            // column.
            case PUNCHCARD_VAULT -> new EraDriveGeometry(new BlockPos(3, 3, 2), new BlockPos(1, 0, 0), new BlockPos(1, 0, 1),
                    Map.ofEntries(
                    Map.entry(new BlockPos(0, 0, 0), shape(box(0, 0, 0, 16, 1, 16), box(0, 1, 0, 16, 13, 16), box(0, 13, 0, 16, 14, 16), box(1, 14, 1, 16, 16, 12), box(2, 14, 13, 16, 16, 16))),
                    Map.entry(new BlockPos(0, 0, 1), shape(box(0, 0, 0, 16, 1, 14), box(0, 1, 0, 16, 13, 14), box(0, 13, 0, 16, 14, 15), box(2, 14, 0, 16, 16, 9), box(15, 14, 9, 16, 16, 14))),
                    Map.entry(new BlockPos(0, 1, 0), shape(box(1, 0, 1, 16, 16, 12), box(2, 0, 13, 16, 3, 16), box(3, 3, 15, 11, 6, 16), box(4, 8, 12, 16, 16, 13))),
                    Map.entry(new BlockPos(0, 1, 1), shape(box(2, 0, 0, 16, 3, 9), box(3, 3, 0, 11, 6, 7), box(4, 4, 0, 10, 8, 6), box(5, 8, 1, 9, 9, 5), box(12, 3, 0, 16, 6, 6), box(13, 6, 0, 16, 11, 4))),
                    Map.entry(new BlockPos(0, 2, 0), shape(box(0, 13, 0, 16, 15, 13), box(1, 0, 1, 16, 13, 12), box(2, 6, 12, 16, 13, 13), box(4, 0, 12, 16, 5, 13))),
                    Map.entry(new BlockPos(1, 0, 0), shape(box(0, 0, 0, 16, 1, 16), box(0, 1, 0, 16, 13, 16), box(0, 13, 0, 16, 14, 16), box(0, 14, 1, 15, 16, 12), box(0, 14, 13, 14, 16, 16), box(5, 5, 0, 11, 11, 1))),
                    Map.entry(new BlockPos(1, 0, 1), shape(box(0, 0, 0, 16, 1, 14), box(0, 1, 0, 16, 13, 14), box(0, 13, 0, 16, 14, 15), box(0, 14, 0, 14, 16, 9), box(0, 14, 9, 13, 16, 14))),
                    Map.entry(new BlockPos(1, 1, 0), shape(box(0, 0, 1, 15, 16, 12), box(0, 0, 13, 14, 3, 16), box(0, 8, 12, 12, 16, 13), box(5, 3, 15, 13, 5, 16))),
                    Map.entry(new BlockPos(1, 1, 1), shape(box(0, 0, 0, 14, 3, 9), box(0, 3, 0, 4, 6, 6), box(0, 6, 0, 3, 11, 4), box(5, 3, 0, 13, 5, 7), box(6, 4, 0, 12, 6, 6))),
                    Map.entry(new BlockPos(1, 2, 0), shape(box(0, 0, 1, 15, 13, 12), box(0, 0, 12, 12, 5, 13), box(0, 6, 12, 14, 13, 13), box(0, 13, 0, 16, 15, 13))),
                    Map.entry(new BlockPos(2, 0, 0), shape(box(0, 0, 1, 2, 10, 3), box(0, 2, 3, 2, 3, 16), box(0, 10, 1, 16, 11, 16), box(0, 11, 1, 2, 16, 9), box(0, 11, 9, 2, 16, 15), box(0, 11, 15, 2, 16, 16), box(2, 2, 15, 14, 3, 16), box(2, 11, 1, 14, 16, 3), box(2, 11, 3, 14, 14, 16), box(2, 11, 3, 14, 16, 15), box(14, 0, 1, 16, 10, 3), box(14, 2, 3, 16, 3, 16), box(14, 11, 1, 16, 16, 9), box(14, 11, 9, 16, 16, 15), box(14, 11, 15, 16, 16, 16))),
                    Map.entry(new BlockPos(2, 0, 1), shape(box(0, 0, 11, 2, 10, 13), box(0, 2, 0, 2, 3, 11), box(0, 10, 0, 16, 11, 13), box(0, 11, 0, 2, 16, 5), box(0, 11, 5, 2, 15, 13), box(2, 2, 0, 14, 3, 1), box(2, 11, 0, 14, 14, 5), box(2, 11, 11, 14, 14, 13), box(14, 0, 11, 16, 10, 13), box(14, 2, 0, 16, 3, 11), box(14, 11, 0, 16, 16, 5), box(14, 11, 5, 16, 15, 13))),
                    Map.entry(new BlockPos(2, 1, 0), shape(box(0, 0, 1, 2, 8, 9), box(0, 0, 9, 2, 5, 15), box(0, 0, 15, 2, 2, 16), box(2, 0, 1, 14, 10, 3), box(2, 0, 3, 14, 1, 15), box(2, 0, 3, 14, 4, 9), box(14, 0, 1, 16, 8, 9), box(14, 0, 9, 16, 5, 15), box(14, 0, 15, 16, 2, 16))),
                    Map.entry(new BlockPos(2, 1, 1), shape(box(0, 0, 0, 2, 2, 5), box(14, 0, 0, 16, 2, 5)))
                    ), List.of(), List.of(), List.of(
                            zone(34, 11, 21, 46, 18, 27),
                            zone(34, 14, 15, 46, 21, 21),
                            zone(34, 17, 9, 46, 24, 15),
                            zone(34, 20, 3, 46, 27, 9)
                    ), List.of(
                            new NetworkPort(new BlockPos(1, 0, 0), Direction.NORTH)));
            // The 2 by 5 by 2 extent has all 20 cells. Each cell above y=0 is a full 0..16 cube
            // passed as a bare box(...), because shape needs at least one argument and a lone box
            // is already a VoxelShape. Only the y=0 cells are carved: the 3-pixel plinth is pulled
            // in one pixel from each outer x face and from the front z face, and two pixels from
            // the back (it ends at z=14).
            case TAPE_DRIVE -> new EraDriveGeometry(new BlockPos(2, 5, 2), new BlockPos(0, 0, 0), new BlockPos(0, 0, 1),
                    Map.ofEntries(
                    Map.entry(new BlockPos(0, 0, 0), shape(box(0, 3, 0, 16, 16, 16), box(1, 0, 1, 16, 3, 16), box(5, 5, 0, 11, 11, 1))),
                    Map.entry(new BlockPos(0, 0, 1), shape(box(0, 3, 0, 16, 16, 16), box(1, 0, 0, 16, 3, 14))),
                    Map.entry(new BlockPos(0, 1, 0), box(0, 0, 0, 16, 16, 16)),
                    Map.entry(new BlockPos(0, 1, 1), box(0, 0, 0, 16, 16, 16)),
                    Map.entry(new BlockPos(0, 2, 0), box(0, 0, 0, 16, 16, 16)),
                    Map.entry(new BlockPos(0, 2, 1), box(0, 0, 0, 16, 16, 16)),
                    Map.entry(new BlockPos(0, 3, 0), box(0, 0, 0, 16, 16, 16)),
                    Map.entry(new BlockPos(0, 3, 1), box(0, 0, 0, 16, 16, 16)),
                    Map.entry(new BlockPos(0, 4, 0), box(0, 0, 0, 16, 16, 16)),
                    Map.entry(new BlockPos(0, 4, 1), box(0, 0, 0, 16, 16, 16)),
                    Map.entry(new BlockPos(1, 0, 0), shape(box(0, 0, 1, 15, 3, 16), box(0, 3, 0, 16, 16, 16))),
                    Map.entry(new BlockPos(1, 0, 1), shape(box(0, 0, 0, 15, 3, 14), box(0, 3, 0, 16, 16, 16))),
                    Map.entry(new BlockPos(1, 1, 0), box(0, 0, 0, 16, 16, 16)),
                    Map.entry(new BlockPos(1, 1, 1), box(0, 0, 0, 16, 16, 16)),
                    Map.entry(new BlockPos(1, 2, 0), box(0, 0, 0, 16, 16, 16)),
                    Map.entry(new BlockPos(1, 2, 1), box(0, 0, 0, 16, 16, 16)),
                    Map.entry(new BlockPos(1, 3, 0), box(0, 0, 0, 16, 16, 16)),
                    Map.entry(new BlockPos(1, 3, 1), box(0, 0, 0, 16, 16, 16)),
                    Map.entry(new BlockPos(1, 4, 0), box(0, 0, 0, 16, 16, 16)),
                    Map.entry(new BlockPos(1, 4, 1), box(0, 0, 0, 16, 16, 16))
                    ), List.of(), List.of(), List.of(), List.of(
                            new NetworkPort(new BlockPos(0, 0, 0), Direction.NORTH)));
            // The 3 by 4 by 3 extent has 32 of 36 cells; (0,2,2), (0,3,2), (1,3,2) and (2,3,2) are
            // absent. Unlike most cases, the second BlockPos (1,0,1) is not the port cell (1,0,0):
            // the port stays on the front row while the second and third positions sit one and two
            // rows back. Every listed y=3 cell is 12 pixels tall. Only the first zone list is
            // filled, and zone(25,13,28,45,18,46) spans x 1.5625..2.8125 and z 1.75..2.875 blocks,
            // crossing cell borders.
            case DISK_MAINFRAME -> new EraDriveGeometry(new BlockPos(3, 4, 3), new BlockPos(1, 0, 1), new BlockPos(1, 0, 2),
                    Map.ofEntries(
                    Map.entry(new BlockPos(0, 0, 0), shape(box(0, 0, 0, 16, 4, 16), box(0, 4, 0, 16, 16, 16))),
                    Map.entry(new BlockPos(0, 0, 1), shape(box(0, 0, 0, 16, 4, 8), box(0, 2, 12, 16, 16, 16), box(0, 4, 0, 16, 16, 9), box(1, 0, 13, 16, 2, 16))),
                    Map.entry(new BlockPos(0, 0, 2), shape(box(0, 2, 0, 16, 16, 15), box(1, 0, 0, 16, 2, 14))),
                    Map.entry(new BlockPos(0, 1, 0), box(0, 0, 0, 16, 16, 16)),
                    Map.entry(new BlockPos(0, 1, 1), shape(box(0, 0, 0, 16, 16, 9), box(0, 0, 12, 16, 2, 16), box(1, 2, 11, 16, 16, 12))),
                    Map.entry(new BlockPos(0, 1, 2), shape(box(0, 0, 0, 16, 2, 15), box(7, 4, 1, 15, 6, 10), box(7, 6, 1, 15, 8, 10), box(8, 2, 3, 14, 4, 8), box(8, 8, 3, 14, 10, 8))),
                    Map.entry(new BlockPos(0, 2, 0), box(0, 0, 0, 16, 16, 16)),
                    Map.entry(new BlockPos(0, 2, 1), shape(box(0, 0, 0, 16, 16, 9), box(1, 0, 11, 16, 4, 12))),
                    Map.entry(new BlockPos(0, 3, 0), box(0, 0, 0, 16, 12, 16)),
                    Map.entry(new BlockPos(0, 3, 1), box(0, 0, 0, 16, 12, 9)),
                    Map.entry(new BlockPos(1, 0, 0), shape(box(0, 0, 0, 16, 4, 16), box(0, 4, 0, 16, 16, 16), box(5, 5, 0, 11, 11, 1))),
                    Map.entry(new BlockPos(1, 0, 1), shape(box(0, 0, 0, 16, 4, 8), box(0, 0, 13, 5, 2, 16), box(0, 2, 12, 6, 16, 16), box(0, 4, 0, 16, 16, 9), box(9, 13, 12, 16, 16, 16), box(12, 0, 15, 16, 2, 16))),
                    Map.entry(new BlockPos(1, 0, 2), shape(box(0, 0, 0, 5, 2, 14), box(0, 2, 0, 6, 16, 15), box(9, 13, 0, 16, 16, 14), box(12, 0, 0, 16, 2, 11))),
                    Map.entry(new BlockPos(1, 1, 0), box(0, 0, 0, 16, 16, 16)),
                    Map.entry(new BlockPos(1, 1, 1), shape(box(0, 0, 0, 16, 16, 9), box(0, 0, 12, 6, 2, 16), box(0, 2, 11, 5, 16, 12), box(9, 0, 12, 16, 2, 16), box(11, 2, 12, 16, 16, 16))),
                    Map.entry(new BlockPos(1, 1, 2), shape(box(0, 0, 0, 6, 2, 15), box(9, 0, 0, 16, 2, 14), box(11, 2, 0, 16, 16, 7))),
                    Map.entry(new BlockPos(1, 2, 0), box(0, 0, 0, 16, 16, 16)),
                    Map.entry(new BlockPos(1, 2, 1), shape(box(0, 0, 0, 16, 16, 9), box(0, 0, 11, 5, 4, 12), box(11, 0, 12, 16, 2, 16))),
                    Map.entry(new BlockPos(1, 2, 2), box(11, 0, 0, 16, 2, 7)),
                    Map.entry(new BlockPos(1, 3, 0), box(0, 0, 0, 16, 12, 16)),
                    Map.entry(new BlockPos(1, 3, 1), box(0, 0, 0, 16, 12, 9)),
                    Map.entry(new BlockPos(2, 0, 0), shape(box(0, 0, 0, 16, 4, 16), box(0, 4, 0, 16, 16, 16))),
                    Map.entry(new BlockPos(2, 0, 1), shape(box(0, 0, 0, 16, 4, 8), box(0, 0, 15, 10, 2, 16), box(0, 4, 0, 16, 16, 9), box(0, 13, 12, 13, 16, 16))),
                    Map.entry(new BlockPos(2, 0, 2), shape(box(0, 0, 0, 10, 2, 11), box(0, 2, 2, 6, 13, 8), box(0, 13, 0, 13, 16, 14))),
                    Map.entry(new BlockPos(2, 1, 0), box(0, 0, 0, 16, 16, 16)),
                    Map.entry(new BlockPos(2, 1, 1), shape(box(0, 0, 0, 16, 16, 9), box(0, 0, 12, 13, 2, 16), box(0, 2, 12, 11, 16, 16))),
                    Map.entry(new BlockPos(2, 1, 2), shape(box(0, 0, 0, 13, 2, 14), box(0, 2, 0, 11, 16, 7))),
                    Map.entry(new BlockPos(2, 2, 0), box(0, 0, 0, 16, 16, 16)),
                    Map.entry(new BlockPos(2, 2, 1), shape(box(0, 0, 0, 16, 16, 9), box(0, 0, 12, 11, 2, 16))),
                    Map.entry(new BlockPos(2, 2, 2), box(0, 0, 0, 11, 2, 7)),
                    Map.entry(new BlockPos(2, 3, 0), box(0, 0, 0, 16, 12, 16)),
                    Map.entry(new BlockPos(2, 3, 1), box(0, 0, 0, 16, 12, 9))
                    ), List.of(
                            zone(25, 13, 28, 45, 18, 46),
                            zone(27, 18, 28, 43, 34, 39)
                    ), List.of(), List.of(), List.of(
                            new NetworkPort(new BlockPos(1, 0, 0), Direction.NORTH)));
            // All 8 cells of a 2 by 2 by 2 extent are listed, with no zones. The front-row bodies
            // start at z=9, so here the port box runs from z 0 to 9 to reach the low-z face. The
            // upper cells are 2-pixel slabs, which makes the structure 16 + 2 = 18 pixels tall.
            case DISK_BANK -> new EraDriveGeometry(new BlockPos(2, 2, 2), new BlockPos(0, 0, 0), new BlockPos(0, 0, 1),
                    Map.ofEntries(
                    Map.entry(new BlockPos(0, 0, 0), shape(box(3, 0, 9, 16, 16, 16), box(5, 5, 0, 11, 11, 9))),
                    Map.entry(new BlockPos(0, 0, 1), box(3, 0, 0, 16, 16, 12)),
                    Map.entry(new BlockPos(0, 1, 0), box(3, 0, 9, 16, 2, 16)),
                    Map.entry(new BlockPos(0, 1, 1), box(3, 0, 0, 16, 2, 12)),
                    Map.entry(new BlockPos(1, 0, 0), box(0, 0, 9, 9, 16, 16)),
                    Map.entry(new BlockPos(1, 0, 1), box(0, 0, 0, 9, 16, 12)),
                    Map.entry(new BlockPos(1, 1, 0), box(0, 0, 9, 9, 2, 16)),
                    Map.entry(new BlockPos(1, 1, 1), box(0, 0, 0, 9, 2, 12))
                    ), List.of(), List.of(), List.of(), List.of(
                            new NetworkPort(new BlockPos(0, 0, 0), Direction.NORTH)));
            // 20 of the 24 cells in the 3 by 4 by 2 extent are listed, and only column x=0 reaches
            // y=3. This is the only drive case that fills all three zone lists, and its port at
            // (0,0,0) differs from the second BlockPos (1,0,0). Zone values need not be whole
            // pixels: fractional ones, such as the last zone of the first list, go through the
            // same divide by 16. The third list's two zones are 7 pixels tall, 9 pixels apart in y
            // (38..45 and 47..54).
            case FLOPPY_WORKSTATION -> new EraDriveGeometry(new BlockPos(3, 4, 2), new BlockPos(1, 0, 0), new BlockPos(1, 0, 1),
                    Map.ofEntries(
                    Map.entry(new BlockPos(0, 0, 0), shape(box(0, 0, 2, 14, 2, 16), box(0, 2, 2, 15, 16, 16), box(5, 5, 0, 11, 11, 2))),
                    Map.entry(new BlockPos(0, 0, 1), shape(box(0, 0, 0, 14, 2, 12), box(0, 2, 0, 15, 16, 13))),
                    Map.entry(new BlockPos(0, 1, 0), box(0, 0, 2, 15, 16, 16)),
                    Map.entry(new BlockPos(0, 1, 1), box(0, 0, 0, 15, 16, 13)),
                    Map.entry(new BlockPos(0, 2, 0), box(0, 0, 2, 15, 16, 16)),
                    Map.entry(new BlockPos(0, 2, 1), box(0, 0, 0, 15, 16, 13)),
                    Map.entry(new BlockPos(0, 3, 0), box(0, 0, 2, 15, 16, 16)),
                    Map.entry(new BlockPos(0, 3, 1), box(0, 0, 0, 15, 16, 13)),
                    Map.entry(new BlockPos(1, 0, 0), shape(box(0, 13, 1, 16, 15, 16), box(1, 0, 3, 12, 13, 16), box(3, 15, 3, 16, 16, 16), box(12, 4, 4, 16, 13, 5), box(12, 4, 5, 16, 13, 6))),
                    Map.entry(new BlockPos(1, 0, 1), shape(box(0, 13, 0, 16, 15, 15), box(1, 0, 0, 12, 13, 13), box(3, 15, 0, 16, 16, 13))),
                    Map.entry(new BlockPos(1, 1, 0), box(3, 0, 3, 16, 16, 16)),
                    Map.entry(new BlockPos(1, 1, 1), box(3, 0, 0, 16, 16, 13)),
                    Map.entry(new BlockPos(1, 2, 0), box(3, 0, 3, 16, 12, 16)),
                    Map.entry(new BlockPos(1, 2, 1), box(3, 0, 0, 16, 12, 13)),
                    Map.entry(new BlockPos(2, 0, 0), shape(box(0, 4, 4, 12, 13, 5), box(0, 4, 5, 12, 13, 6), box(0, 13, 1, 16, 15, 16), box(0, 15, 3, 13, 16, 16), box(12, 0, 3, 15, 13, 16))),
                    Map.entry(new BlockPos(2, 0, 1), shape(box(0, 13, 0, 16, 15, 15), box(0, 15, 0, 13, 16, 13), box(12, 0, 0, 15, 13, 13))),
                    Map.entry(new BlockPos(2, 1, 0), box(0, 0, 3, 13, 16, 16)),
                    Map.entry(new BlockPos(2, 1, 1), box(0, 0, 0, 13, 16, 13)),
                    Map.entry(new BlockPos(2, 2, 0), box(0, 0, 3, 13, 12, 16)),
                    Map.entry(new BlockPos(2, 2, 1), box(0, 0, 0, 13, 12, 13))
                    ), List.of(
                            zone(16, 13, 1, 48, 15, 31),
                            zone(19, 15, 3, 45, 44, 29),
                            zone(20.5, 22.0308, 17.9908, 43.5, 43.0385, 20.8062)
                    ), List.of(
                            zone(17, 0, 3, 28, 13, 29)
                    ), List.of(
                            zone(1, 38, 25, 14, 45, 29),
                            zone(1, 47, 25, 14, 54, 29)
                    ), List.of(
                            new NetworkPort(new BlockPos(0, 0, 0), Direction.NORTH)));
            // A single column, 1 by 4 by 2, with all 8 cells listed. The front bodies start at
            // z=2, so the port box spans z 0..2. Its four third-list zones are each 7 pixels tall
            // and repeat every 9 pixels in y (starting at 20, 29, 38 and 47), the same pitch as
            // the workstation's pair at 38 and 47.
            case FLOPPY_BANK -> new EraDriveGeometry(new BlockPos(1, 4, 2), new BlockPos(0, 0, 0), new BlockPos(0, 0, 1),
                    Map.ofEntries(
                    Map.entry(new BlockPos(0, 0, 0), shape(box(0, 0, 2, 16, 2, 16), box(0, 2, 2, 16, 16, 16), box(5, 5, 0, 11, 11, 2))),
                    Map.entry(new BlockPos(0, 0, 1), shape(box(0, 0, 0, 16, 2, 13), box(0, 2, 0, 16, 16, 14))),
                    Map.entry(new BlockPos(0, 1, 0), box(0, 0, 2, 16, 16, 16)),
                    Map.entry(new BlockPos(0, 1, 1), box(0, 0, 0, 16, 16, 14)),
                    Map.entry(new BlockPos(0, 2, 0), box(0, 0, 2, 16, 16, 16)),
                    Map.entry(new BlockPos(0, 2, 1), box(0, 0, 0, 16, 16, 14)),
                    Map.entry(new BlockPos(0, 3, 0), box(0, 0, 2, 16, 16, 16)),
                    Map.entry(new BlockPos(0, 3, 1), box(0, 0, 0, 16, 16, 14))
                    ), List.of(), List.of(), List.of(
                            zone(1, 20, 26, 15, 27, 30),
                            zone(1, 29, 26, 15, 36, 30),
                            zone(1, 38, 26, 15, 45, 30),
                            zone(1, 47, 26, 15, 54, 30)
                    ), List.of(
                            new NetworkPort(new BlockPos(0, 0, 0), Direction.NORTH)));
        };
    }

    /**
     * Builds geometry for an EraMachine the same way drive does, again with an exhaustive switch
     * and no default branch. Both cases use drive's argument layout, so callers read shapes, zone
     * lists and ports the same way for machines as for drives.
     */
    static EraDriveGeometry machine(EraMachine kind) {
        return switch (kind) {
            // All 18 cells of a 3 by 3 by 2 extent are listed, with the port at (2,0,0) on the
            // high-x end. The third zone list holds eight 12 by 7 pixel zones in two columns, x
            // 2..14 and x 34..46. Each column is listed top to bottom, with y starting at 36, 26,
            // 16 and 6, a 10-pixel step. So index 0 is the top-left zone and index 4 the
            // top-right; reordering the list changes which zone each index refers to.
            case CRAFTING_COMPUTER -> new EraDriveGeometry(new BlockPos(3, 3, 2), new BlockPos(2, 0, 0), new BlockPos(2, 0, 1),
                    Map.ofEntries(
                    Map.entry(new BlockPos(0, 0, 0), shape(box(1, 0, 1, 16, 3, 16), box(1, 3, 1, 15, 16, 16), box(15, 3, 1, 16, 16, 16))),
                    Map.entry(new BlockPos(0, 0, 1), shape(box(1, 0, 0, 16, 3, 15), box(1, 3, 0, 15, 16, 14), box(15, 3, 0, 16, 16, 15))),
                    Map.entry(new BlockPos(0, 1, 0), shape(box(1, 0, 1, 15, 16, 16), box(15, 0, 1, 16, 16, 16))),
                    Map.entry(new BlockPos(0, 1, 1), shape(box(1, 0, 0, 15, 16, 14), box(15, 0, 0, 16, 16, 15))),
                    Map.entry(new BlockPos(0, 2, 0), shape(box(0, 14, 0, 16, 16, 16), box(1, 0, 1, 15, 14, 16), box(15, 0, 1, 16, 14, 16))),
                    Map.entry(new BlockPos(0, 2, 1), shape(box(0, 14, 0, 16, 16, 16), box(1, 0, 0, 15, 14, 14), box(15, 0, 0, 16, 14, 15))),
                    Map.entry(new BlockPos(1, 0, 0), shape(box(0, 0, 1, 16, 3, 16), box(0, 3, 1, 16, 16, 16))),
                    Map.entry(new BlockPos(1, 0, 1), shape(box(0, 0, 0, 16, 3, 15), box(0, 3, 0, 16, 16, 15))),
                    Map.entry(new BlockPos(1, 1, 0), box(0, 0, 1, 16, 16, 16)),
                    Map.entry(new BlockPos(1, 1, 1), box(0, 0, 0, 16, 16, 15)),
                    Map.entry(new BlockPos(1, 2, 0), shape(box(0, 0, 1, 16, 14, 16), box(0, 14, 0, 16, 16, 16))),
                    Map.entry(new BlockPos(1, 2, 1), shape(box(0, 0, 0, 16, 14, 15), box(0, 14, 0, 16, 16, 16))),
                    Map.entry(new BlockPos(2, 0, 0), shape(box(0, 0, 1, 15, 3, 16), box(0, 3, 1, 1, 16, 16), box(1, 3, 1, 15, 16, 16), box(5, 5, 0, 11, 11, 1))),
                    Map.entry(new BlockPos(2, 0, 1), shape(box(0, 0, 0, 15, 3, 15), box(0, 3, 0, 1, 16, 15), box(1, 3, 0, 15, 16, 14))),
                    Map.entry(new BlockPos(2, 1, 0), shape(box(0, 0, 1, 1, 16, 16), box(1, 0, 1, 15, 16, 16))),
                    Map.entry(new BlockPos(2, 1, 1), shape(box(0, 0, 0, 1, 16, 15), box(1, 0, 0, 15, 16, 14))),
                    Map.entry(new BlockPos(2, 2, 0), shape(box(0, 0, 1, 1, 14, 16), box(0, 14, 0, 16, 16, 16), box(1, 0, 1, 15, 14, 16))),
                    Map.entry(new BlockPos(2, 2, 1), shape(box(0, 0, 0, 1, 14, 15), box(0, 14, 0, 16, 16, 16), box(1, 0, 0, 15, 14, 14)))
                    ), List.of(), List.of(), List.of(
                            zone(2, 36, 29, 14, 43, 32),
                            zone(2, 26, 29, 14, 33, 32),
                            zone(2, 16, 29, 14, 23, 32),
                            zone(2, 6, 29, 14, 13, 32),
                            zone(34, 36, 29, 46, 43, 32),
                            zone(34, 26, 29, 46, 33, 32),
                            zone(34, 16, 29, 46, 23, 32),
                            zone(34, 6, 29, 46, 13, 32)
                    ), List.of(
                            new NetworkPort(new BlockPos(2, 0, 0), Direction.NORTH)));
            // The only case whose extent is one cell deep (1 by 3 by 1), so the second and third
            // BlockPos are both (0,0,0) rather than the usual +z pair. All three cells are listed.
            case DATA_PROCESSOR -> new EraDriveGeometry(new BlockPos(1, 3, 1), new BlockPos(0, 0, 0), new BlockPos(0, 0, 0),
                    Map.ofEntries(
                    Map.entry(new BlockPos(0, 0, 0), shape(box(0, 1, 0, 16, 15, 16), box(0, 15, 0, 16, 16, 15), box(1, 0, 1, 15, 1, 15), box(5, 5, 0, 11, 11, 1))),
                    Map.entry(new BlockPos(0, 1, 0), shape(box(0, 0, 0, 16, 15, 16), box(0, 15, 0, 16, 16, 15))),
                    Map.entry(new BlockPos(0, 2, 0), shape(box(0, 0, 0, 16, 14, 16), box(0, 14, 0, 16, 16, 16)))
                    ), List.of(), List.of(), List.of(), List.of(
                            new NetworkPort(new BlockPos(0, 0, 0), Direction.NORTH)));
        };
    }

    /**
     * Returns one box per era rather than a per-cell map, and covers every ComputerEra constant
     * without a default, so a new era must be added here. Each box fits inside one 0..16 cell.
     * DISK is the shortest at 12 pixels, and DRUM tops out at 15.
     */
    static VoxelShape terminalNorth(ComputerEra era) {
        return switch (era) {
            case PUNCHCARD -> box(0, 0, 1, 16, 16, 15);
            case DRUM -> box(1, 0, 2, 15, 15, 15);
            case TAPE -> box(0, 0, 0, 16, 16, 15);
            case DISK -> box(1, 0, 0, 15, 12, 16);
            case FLOPPY -> box(0, 0, 1, 16, 16, 15);
        };
    }

    /**
     * Passes the six corner values unchanged to Block.m_49796_. Every call in this file stays
     * within one cell's 0..16 range, unlike zone, whose values can run across the whole structure.
     */
    private static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Block.m_49796_(x1, y1, z1, x2, y2, z2);
    }

    /**
     * The signature demands at least one shape, so an empty combination cannot be written. first
     * and rest go unchanged to Shapes.m_83124_.
     */
    private static VoxelShape shape(VoxelShape first, VoxelShape... rest) {
        return Shapes.m_83124_(first, rest);
    }

    // Coordinates are given in pixels (1/16 of a block).
    private static AABB zone(double x1, double y1, double z1, double x2, double y2, double z2) {
        // Worked example: zone(34, 11, 21, 46, 18, 27) gives AABB(2.125, 0.6875, 1.3125, 2.875,
        // 1.125, 1.6875). Inputs above 16 are expected, because a zone can span several cells
        // instead of one.
        return new AABB(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }
}
