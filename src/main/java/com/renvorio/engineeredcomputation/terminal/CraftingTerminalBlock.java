package com.renvorio.engineeredcomputation.terminal;

import com.renvorio.engineeredcomputation.era.ComputerEra;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A terminal with a crafting grid kept in its block entity, so the grid can
 * be queried without an open menu.
 */
public class CraftingTerminalBlock extends EraTerminalBlock implements EntityBlock {

    public CraftingTerminalBlock(ComputerEra era, BlockBehaviour.Properties properties) {
        super(era, properties);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each placed terminal gets its own entity, and so its own grid.
        return new CraftingTerminalBlockEntity(pos, state);
    }

    @Override
    @Nullable
    protected CraftingGrid craftingGrid(Level level, BlockPos pos) {
        // Null when the position holds no CraftingTerminalBlockEntity.
        return level.m_7702_(pos) instanceof CraftingTerminalBlockEntity terminal
                ? terminal.getCraftingGrid() : null;
    }

    /**
     * Breaking the block spills an unlinked grid instead of deleting it;
     * linked grids are disposable.
     */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only when the block is replaced by a different block; state changes of this block keep
        // the grid. Runs before super, while the block entity is still readable.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof CraftingTerminalBlockEntity terminal) {
            terminal.getCraftingGrid().dropContents(level, pos);
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }
}
