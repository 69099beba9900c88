package com.renvorio.engineeredcomputation.pneumatic;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The tube station with a filter card socket: a socketed card decides which arriving items the
 * attached inventory takes.
 */
public class AdvancedTubeStationBlock extends TubeStationBlock {

    public AdvancedTubeStationBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean filters() {
        return true;
    }
}
