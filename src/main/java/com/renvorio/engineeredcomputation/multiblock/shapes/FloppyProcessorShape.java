/*
 * Defines the collision layout of a multiblock one cell wide, three tall and two deep, exposed
 * through the single GETTER instance. Besides the six per-cell shapes and one north-facing port,
 * it supplies three zones of two different sizes.
 */
package com.renvorio.engineeredcomputation.multiblock.shapes;

import com.renvorio.engineeredcomputation.era.EraDriveGeometry;
import com.renvorio.engineeredcomputation.era.NetworkPort;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public final class FloppyProcessorShape extends GenericShape {
    public static final FloppyProcessorShape GETTER = new FloppyProcessorShape();

    private FloppyProcessorShape() {
        // The six map entries cover the 1 by 3 by 2 footprint once each. The port piece box(5, 5,
        // 0, 11, 11, 2) stands 2 units in front of the z = 2 body face. The first zone is 14 by 7
        // by 4 (x 1 to 15, y 27 to 34, z 26 to 30). The other two are each 6 by 4 by 2 (y 20 to
        // 24, z 30 to 32), one at x 1 to 7 and one at x 9 to 15. They mirror each other about x 8
        // with a 2-unit gap.
        super(new EraDriveGeometry(
                new BlockPos(1, 3, 2),
                new BlockPos(0, 0, 0),
                new BlockPos(0, 0, 1),
                Map.ofEntries(
                        Map.entry(new BlockPos(0, 0, 0), shape(
                                box(0, 2, 2, 16, 16, 16),
                                box(1, 0, 3, 15, 2, 16),
                                box(5, 5, 0, 11, 11, 2))),
                        Map.entry(new BlockPos(0, 0, 1), shape(
                                box(0, 2, 0, 16, 16, 10),
                                box(0, 2, 10, 16, 16, 14),
                                box(1, 0, 0, 15, 2, 13))),
                        Map.entry(new BlockPos(0, 1, 0), box(0, 0, 2, 16, 16, 16)),
                        Map.entry(new BlockPos(0, 1, 1), shape(
                                box(0, 0, 0, 16, 16, 10),
                                box(0, 0, 10, 16, 11, 14),
                                box(0, 11, 10, 1, 16, 14),
                                box(15, 11, 10, 16, 16, 14))),
                        Map.entry(new BlockPos(0, 2, 0), shape(
                                box(0, 0, 2, 16, 14, 16),
                                box(0, 14, 2, 16, 16, 16))),
                        Map.entry(new BlockPos(0, 2, 1), shape(
                                box(0, 0, 0, 16, 14, 10),
                                box(0, 0, 10, 1, 2, 14),
                                box(0, 2, 10, 16, 14, 14),
                                box(0, 14, 0, 16, 16, 14),
                                box(15, 0, 10, 16, 2, 14)))),
                List.of(),
                List.of(),
                List.of(
                        zone(1, 27, 26, 15, 34, 30),
                        zone(1, 20, 30, 7, 24, 32),
                        zone(9, 20, 30, 15, 24, 32)),
                List.of(new NetworkPort(new BlockPos(0, 0, 0), Direction.NORTH))));
    }
}
