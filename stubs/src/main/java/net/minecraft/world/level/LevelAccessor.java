// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Read and write access to a level. */
public interface LevelAccessor extends LevelReader {
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursionLeft);

    boolean m_46961_(BlockPos pos, boolean dropBlock);
}
