// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** The registered block tint handlers. */
public class BlockColors {
    private final Map<Block, BlockColor> handlers = new HashMap<>();

    public void register(BlockColor handler, Block... blocks) {
        for (Block block : blocks) handlers.put(block, handler);
    }

    /** The tint of a state's faces with the index, -1 when the block has no handler. */
    public int m_92577_(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex) {
        BlockColor handler = handlers.get(state.m_60734_());
        return handler == null ? -1 : handler.m_92566_(state, level, pos, tintIndex);
    }
}
