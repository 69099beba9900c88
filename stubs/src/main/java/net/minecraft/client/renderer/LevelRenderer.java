// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

/** Only the static light lookup is served. */
public final class LevelRenderer {
    /** Packed full-bright light (sky 15, block 15): the stand-in has no light engine. */
    private static final int FULL_BRIGHT = 15 << 20 | 15 << 4;

    private LevelRenderer() {}

    /** getLightColor */
    public static int m_109541_(BlockAndTintGetter level, BlockPos pos) {
        return FULL_BRIGHT;
    }
}
