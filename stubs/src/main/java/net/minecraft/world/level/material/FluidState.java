// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The fluid at a position. The stand-in world has no fluids: every position holds the empty one. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState();

    private FluidState() {
    }

    /** The block this fluid leaves when a block is removed: air for no fluid. */
    public BlockState m_76188_() {
        return Blocks.f_50016_.m_49966_();
    }
}
