/*
 * Extends covered-cable rendering to pneumatic tubes by adding end-cap models on each connected
 * face while a cover hides the tube. The superclass draws the cover and, when showsTube is set,
 * the tube. getQuads and getRenderTypes share the drawsCaps test, so the m_110451_ layer is
 * announced in exactly the cases where caps are emitted into it. models() lists the six cap
 * locations that getQuads later fetches by location through the cap helper.
 */
package com.renvorio.engineeredcomputation.client.model;

import com.renvorio.engineeredcomputation.network.CoveredCableBlockEntity;
import com.renvorio.engineeredcomputation.pneumatic.PneumaticTubeBlock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/** As {@link CoveredCableModel}, but draws end caps at the tube's connections while a cover hides the tube. */
public class CoveredTubeModel extends CoveredCableModel {
    /**
     * This flag is also passed to the superclass as its showsCable flag, so a tube that is shown
     * draws itself and never draws caps.
     */
    private final boolean showsTube;

    public CoveredTubeModel(BakedModel tube, boolean showsTube) {
        super(tube, showsTube);
        this.showsTube = showsTube;
    }

    /** The end cap models, one per face. */
    public static List<ResourceLocation> models() {
        // Six entries, one per Direction value, built by the same cap helper that getQuads uses,
        // so the two always name the same locations.
        return Arrays.stream(Direction.values()).map(CoveredTubeModel::cap).toList();
    }

    private static ResourceLocation cap(Direction face) {
        return ResourceLocation.fromNamespaceAndPath(
                "engineered_computation", "block/tube/end_cap_" + face.m_7912_());
    }

    /** Caps are drawn when the tube itself is hidden behind a non-air cover. */
    private boolean drawsCaps(@Nullable BlockState state, ModelData data) {
        BlockState cover = data.get(CoveredCableBlockEntity.COVER);
        // state can be null on a context-free query. getQuads reads the CONNECTIONS properties
        // only after this instanceof check has passed.
        return !showsTube && cover != null && !cover.m_60795_()
                && state != null && state.m_60734_() instanceof PneumaticTubeBlock;
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side,
                                    RandomSource rand, ModelData data, @Nullable RenderType renderType) {
        // Superclass quads come first, and caps are only ever appended to them.
        List<BakedQuad> quads = super.getQuads(state, side, rand, data, renderType);
        // Caps are added only for the unsided request, and only in the m_110451_ layer or when a
        // null render type asks for every layer.
        if (side != null || !drawsCaps(state, data)
                || (renderType != null && renderType != RenderType.m_110451_()))
            return quads;

        // The list is copied before appending, since the superclass can hand back the wrapped
        // model's own list.
        quads = new ArrayList<>(quads);
        for (var connection : PneumaticTubeBlock.CONNECTIONS.entrySet()) {
            // Each connection property that is true adds the cap for its direction, taking the cap
            // model's unsided quads in the m_110451_ layer with empty model data.
            if ((boolean) state.m_61143_(connection.getValue()))
                quads.addAll(Minecraft.m_91087_().m_91304_()
                        .getModel(cap(connection.getKey()))
                        .getQuads(state, null, rand, ModelData.EMPTY, RenderType.m_110451_()));
        }
        return quads;
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        ChunkRenderTypeSet types = super.getRenderTypes(state, rand, data);
        return drawsCaps(state, data)
                ? ChunkRenderTypeSet.union(types, ChunkRenderTypeSet.of(RenderType.m_110451_()))
                : types;
    }
}
