// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.world.level.ChunkPos;

/** Which players watch which chunk. The stand-in world is small: every player in the level sees every chunk. */
public class ChunkMap {
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    public List<ServerPlayer> m_183262_(ChunkPos pos, boolean boundaryOnly) {
        return boundaryOnly ? List.of() : List.copyOf(level.m_6907_());
    }
}
