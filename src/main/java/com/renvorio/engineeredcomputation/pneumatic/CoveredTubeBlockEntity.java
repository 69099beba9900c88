package com.renvorio.engineeredcomputation.pneumatic;

import com.renvorio.engineeredcomputation.network.CoveredCableBlockEntity;
import com.renvorio.engineeredcomputation.registration.ECPneumatics;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Cover block entity for pneumatic tubes: the covered cable entity under the covered tube's
 * own block-entity type.
 */
public class CoveredTubeBlockEntity extends CoveredCableBlockEntity {
	/**
	 * Only the block-entity type differs; all cover handling is inherited.
	 */
	public CoveredTubeBlockEntity(BlockPos pos, BlockState state) {
		super(ECPneumatics.COVERED_TUBE_ENTITY.get(), pos, state);
	}
}
