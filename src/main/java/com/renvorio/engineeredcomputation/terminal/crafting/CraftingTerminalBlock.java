/*
 * An era terminal block that creates a CraftingTerminalBlockEntity and gives the EraTerminalBlock
 * base access to that entity's CraftingGrid through craftingGrid. The codec rebuilds the block
 * from its era and its block properties. When a different block replaces this one, onRemove has
 * the grid spill or clear its items before the base removal logic runs.
 */
package com.renvorio.engineeredcomputation.terminal.crafting;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.terminal.EraTerminalBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Era terminal block whose block entity holds a {@link CraftingGrid}.
 */
public class CraftingTerminalBlock extends EraTerminalBlock implements EntityBlock {

    /**
     * Stores the era under the "era" key next to the standard block properties, and decodes
     * through the public constructor.
     */
    public static final MapCodec<CraftingTerminalBlock> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    ComputerEra.CODEC.fieldOf("era").forGetter(EraTerminalBlock::getEra),
                    propertiesCodec()
            ).apply(instance, CraftingTerminalBlock::new)
    );

    public CraftingTerminalBlock(ComputerEra era, BlockBehaviour.Properties properties) {
        super(era, properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CraftingTerminalBlockEntity(pos, state);
    }

    @Override
    @Nullable
    protected CraftingGrid craftingGrid(Level level, BlockPos pos) {
        // Returns null when the position holds no block entity or an entity of another type.
        return level.getBlockEntity(pos) instanceof CraftingTerminalBlockEntity terminal
                ? terminal.getCraftingGrid()
                : null;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState,
                            boolean movedByPiston) {
        // The state.is check skips state changes that keep the same block, such as a new facing,
        // so the grid survives them. Only a real block swap reaches dropContents.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CraftingTerminalBlockEntity terminal) {
            // Spills the grid if it is unlinked; clears it either way.
            terminal.getCraftingGrid().dropContents(level, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
