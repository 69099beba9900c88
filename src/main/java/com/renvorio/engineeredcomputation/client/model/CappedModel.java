/*
 * Wraps a baked model and appends a standalone cap model for each face set in the CUT bitmask of
 * the model data. getModelData fills in CUT from the block entity when the incoming data lacks it.
 * getRenderTypes adds the solid layer whenever any bit is set, and getQuads adds the caps only to
 * the unculled quads requested for that solid pass. models() lists every cap location that
 * getQuads can look up, built with the same cap() naming.
 */
package com.renvorio.engineeredcomputation.client.model;

import com.renvorio.engineeredcomputation.connector.ConnectorBlockEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/**
 * Decorates a baked model with a cap model for every face marked as cut in
 * {@link ConnectorBlockEntity#CUT}:
 * <ul>
 *   <li>{@code block/tube/cut_cap_<face>} for tubes</li>
 *   <li>{@code block/network_cable_cap_<face>} for network cables</li>
 * </ul>
 */
public class CappedModel extends BakedModelWrapper<BakedModel> {
    /**
     * Format pattern with one %s slot for the face name, such as TUBE or CABLE; it decides which
     * cap set this instance draws.
     */
    private final String caps;
    public static final String TUBE = "block/tube/cut_cap_%s";
    public static final String CABLE = "block/network_cable_cap_%s";
    
    public CappedModel(BakedModel originalModel, String caps) {
        super(originalModel);
        this.caps = caps;
    }

    /**
     * Twelve locations: each of the two patterns crossed with the six directions, in
     * Direction.values() order.
     */
    public static List<ModelResourceLocation> models() {
        return Stream.of(CappedModel.TUBE, CappedModel.CABLE)
            .flatMap(pattern -> Arrays.stream(Direction.values()).map(direction -> cap(pattern, direction)))
            .toList();
    }

    private static ModelResourceLocation cap(String pattern, Direction direction) {
        // For example, TUBE with Direction.NORTH gives the standalone location
        // engineered_computation:block/tube/cut_cap_north.
        return ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("engineered_computation", pattern.formatted(direction.getSerializedName())));
    }

    private static int cut(ModelData data) {
        // A missing CUT value counts as no cut faces, so the wrapped model renders unchanged.
        Integer cut = data.get(ConnectorBlockEntity.CUT);
        return cut == null ? 0 : cut;
    }
    
    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand, ModelData data, @Nullable RenderType renderType) {
        List<BakedQuad> quads = super.getQuads(state, side, rand, data, renderType);

        int cut = cut(data);
        // caps are only added to the unculled quads of the solid pass
        if (cut == 0 || side != null || renderType != null && renderType != RenderType.solid()) return quads;

        // The wrapped model's list is copied rather than appended to, so the caps never end up in
        // the list it returned.
        quads = new ArrayList<>(quads);
        for (Direction direction : Direction.values()) {
            // Bit n of cut stands for the direction with ordinal n (DOWN 0, UP 1, NORTH 2, SOUTH
            // 3, WEST 4, EAST 5). For example, cut = 4 (binary 100) adds only the north cap.
            if ((cut & 1 << direction.ordinal()) != 0) {
                // Cap quads are fetched with empty model data, the solid type and a null side, so
                // only their unculled quads are added.
                quads.addAll(Minecraft.getInstance().getModelManager().getModel(cap(this.caps, direction)).getQuads(state, null, rand, ModelData.EMPTY, RenderType.solid()));
            }
        }
        
        return quads;
    }
    
    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) {
        // use the block entity's model data when the passed data has no CUT value
        return super.getModelData(level, pos, state, BlockEntityModelData.orFromBlockEntity(level, pos, data, ConnectorBlockEntity.CUT));
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        ChunkRenderTypeSet types = super.getRenderTypes(state, rand, data);
        // Solid is unioned in because caps are only emitted for the solid pass; without it, a
        // wrapped model lacking that layer would never receive the solid request that draws them.
        return cut(data) == 0 ? types : ChunkRenderTypeSet.union(types, ChunkRenderTypeSet.of(RenderType.solid()));
    }
}
