package com.renvorio.engineeredcomputation.network.cable;

import com.renvorio.engineeredcomputation.connector.ConnectorBlockEntity;
import com.renvorio.engineeredcomputation.registration.ECCables;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

/**
 * The covered cable's memory: the block it wears. The cover travels as model data so the
 * renderer can draw the real block, and it is saved with the block entity.
 */
public class CoveredCableBlockEntity extends ConnectorBlockEntity {

    /** The covering block in the cable's model data. */
    public static final ModelProperty<BlockState> COVER = new ModelProperty<>();

    /**
     * Air means "no cover"; it is also the value before anything is loaded or set.
     */
    private BlockState cover = Blocks.AIR.defaultBlockState();

    public CoveredCableBlockEntity(BlockPos pos, BlockState state) {
        this(ECCables.COVERED_ENTITY.get(), pos, state);
    }

    /**
     * Takes the type so subclasses can reuse this storage under their own block entity type.
     */
    protected CoveredCableBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The hidden block; air means there is none. */
    public BlockState getCover() {
        return cover;
    }

    public void setCover(BlockState cover) {
        this.cover = cover;
        setChanged();
        // Only the server pushes the change. Clients then get the new cover and rebuild model data
        // so the renderer draws it.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public ModelData getModelData() {
        // Derived from the parent's model data, so whatever the connector already provides is
        // kept.
        return super.getModelData().derive().with(COVER, cover).build();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("cover", NbtUtils.writeBlockState(cover));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag with no "cover" entry loads as air, i.e. uncovered.
        cover = tag.contains("cover")
                ? NbtUtils.readBlockState(registries.lookupOrThrow(Registries.BLOCK), tag.getCompound("cover"))
                : Blocks.AIR.defaultBlockState();
    }
}
