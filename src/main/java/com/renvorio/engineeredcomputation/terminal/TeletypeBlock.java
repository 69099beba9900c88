/*
 * Punchcard-era terminal block: it hands `ComputerEra.PUNCHCARD` to the shared terminal base and
 * gives each placed block a `TeletypeBlockEntity`.
 */
package com.renvorio.engineeredcomputation.terminal;

import com.renvorio.engineeredcomputation.era.ComputerEra;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The punchcard-era teletype terminal.
 */
public class TeletypeBlock extends EraTerminalBlock implements EntityBlock {

    public TeletypeBlock(BlockBehaviour.Properties properties) {
        super(ComputerEra.PUNCHCARD, properties);
    }

    /**
     * Always builds a new teletype entity, whatever the position or state.
     */
    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TeletypeBlockEntity(pos, state);
    }
}
