// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.client;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.renderer.RenderType;

/** An immutable set of render layers. */
public final class ChunkRenderTypeSet implements Iterable<RenderType> {
    private final Set<RenderType> types;

    private ChunkRenderTypeSet(Set<RenderType> types) {
        this.types = types;
    }

    public static ChunkRenderTypeSet of(RenderType... types) {
        Set<RenderType> set = new LinkedHashSet<>();
        for (RenderType type : types) set.add(type);
        return new ChunkRenderTypeSet(set);
    }

    public static ChunkRenderTypeSet union(ChunkRenderTypeSet... sets) {
        Set<RenderType> set = new LinkedHashSet<>();
        for (ChunkRenderTypeSet other : sets) set.addAll(other.types);
        return new ChunkRenderTypeSet(set);
    }

    public boolean contains(RenderType type) {
        return types.contains(type);
    }

    @Override
    public Iterator<RenderType> iterator() {
        return types.iterator();
    }
}
