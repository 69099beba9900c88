// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the game bus when a chunk of a level loads or unloads. */
public class ChunkEvent extends Event {
    private final LevelAccessor level;

    public ChunkEvent(LevelAccessor level) {
        this.level = level;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public static class Load extends ChunkEvent {
        public Load(LevelAccessor level) {
            super(level);
        }
    }

    public static class Unload extends ChunkEvent {
        public Unload(LevelAccessor level) {
            super(level);
        }
    }
}
