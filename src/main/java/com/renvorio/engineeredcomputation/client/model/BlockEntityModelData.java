package com.renvorio.engineeredcomputation.client.model;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

/**
 * Model data helpers shared by the mod's baked models.
 * <p>
 * {@link #orFromBlockEntity} keeps the given model data when it already
 * carries the needed property and otherwise falls back to the model data of
 * the block entity at that position.
 */
public final class BlockEntityModelData {
    private BlockEntityModelData() {}

    /**
     * When data already carries the property it wins, even if the block entity holds newer data. A
     * missing block entity keeps data. Otherwise the block entity's data replaces data entirely,
     * with no merge.
     */
    public static ModelData orFromBlockEntity(BlockAndTintGetter level, BlockPos pos, ModelData data, ModelProperty<?> needed) {
        if (data.has(needed)) {
            return data;
        }
        BlockEntity be = level.getBlockEntity(pos);
        return be == null ? data : be.getModelData();
    }
}
