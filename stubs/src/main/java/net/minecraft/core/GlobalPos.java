// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import java.util.Objects;

/** A block position in a given dimension. */
public final class GlobalPos {
    private static final Codec<ResourceKey<Level>> DIMENSION_CODEC = ResourceLocation.f_135803_.xmap(
            location -> ResourceKey.m_135785_(Registries.f_256858_, location), ResourceKey::m_135782_);

    /** CODEC: {dimension: "ns:path", pos: [x, y, z]} */
    public static final Codec<GlobalPos> f_122633_ = RecordCodecBuilder.create(instance -> instance.group(
            DIMENSION_CODEC.fieldOf("dimension").forGetter(GlobalPos::m_122640_),
            BlockPos.f_121852_.fieldOf("pos").forGetter(GlobalPos::m_122646_)
    ).apply(instance, GlobalPos::m_122643_));

    private final ResourceKey<Level> dimension;
    private final BlockPos pos;

    private GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
        this.dimension = dimension;
        this.pos = pos;
    }

    /** of */
    public static GlobalPos m_122643_(ResourceKey<Level> dimension, BlockPos pos) {
        return new GlobalPos(dimension, pos.m_7949_());
    }

    /** dimension */
    public ResourceKey<Level> m_122640_() {
        return dimension;
    }

    /** pos */
    public BlockPos m_122646_() {
        return pos;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof GlobalPos global && global.dimension.equals(dimension) && global.pos.equals(pos);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dimension, pos);
    }

    @Override
    public String toString() {
        return dimension + " " + pos;
    }
}
