package com.renvorio.engineeredcomputation.terminal;

import com.renvorio.engineeredcomputation.registration.ECTerminals;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A crafting terminal's block entity: it keeps the terminal's crafting grid, so the grid outlives
 * the menu and is saved with the block.
 */
public class CraftingTerminalBlockEntity extends BlockEntity {

    /** Every change to the grid marks this entity for saving. */
    private final CraftingGrid grid = new CraftingGrid(this::m_6596_);

    public CraftingTerminalBlockEntity(BlockPos pos, BlockState state) {
        this(ECTerminals.CRAFTING_TERMINAL.get(), pos, state);
    }

    /** For terminals with a block entity type of their own, such as the floppy terminal. */
    protected CraftingTerminalBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public CraftingGrid getCraftingGrid() {
        return grid;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("grid", grid.save());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag without a grid key leaves the grid as it is.
        if (tag.m_128441_("grid")) {
            grid.load(tag.m_128469_("grid"));
        }
    }
}
