package com.renvorio.engineeredcomputation.pneumatic.tube;

import com.renvorio.engineeredcomputation.network.cable.CoveredCableBlockEntity;
import com.renvorio.engineeredcomputation.registration.ECPneumatics;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The block entity of a covered pneumatic tube, holding its applied cover.
 */
public class CoveredTubeBlockEntity extends CoveredCableBlockEntity {
    /**
     * The cover itself is stored by CoveredCableBlockEntity; this only binds the covered tube
     * entity type.
     */
    public CoveredTubeBlockEntity(BlockPos pos, BlockState state) {
        super(ECPneumatics.COVERED_TUBE_ENTITY.get(), pos, state);
    }
}
