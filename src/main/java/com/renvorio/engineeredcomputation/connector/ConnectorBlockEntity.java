/*
 * Keeps a per-face cut mask for a connector block, saves it to NBT and syncs it to clients. On the
 * server, setCut stores the mask, marks the entity changed and sends a block update, which carries
 * getUpdateTag to clients. On clients, onDataPacket and handleUpdateTag call redraw, which
 * refreshes model data so that the CUT property reaches the model and the block rerenders. The
 * static isCut lets callers query a position without looking up the entity.
 */
package com.renvorio.engineeredcomputation.connector;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

/// Stores which faces of a connector a wrench has cut, as a bitmask.
public class ConnectorBlockEntity extends BlockEntity {

    /**
     * Carries the mask to the block model through getModelData.
     */
    public static final ModelProperty<Integer> CUT = new ModelProperty<>();

    /// Bit `n` is set while the face in direction `n` is cut.
    private int cut;

    public ConnectorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /// Whether the given face of the connector at `pos` has been cut.
    public static boolean isCut(BlockGetter level, BlockPos pos, Direction side) {
        // Returns false when there is no connector entity at pos.
        return level.getBlockEntity(pos) instanceof ConnectorBlockEntity connector && connector.isCut(side);
    }

    public boolean isCut(Direction side) {
        // Bits follow Direction ordinals (DOWN 0, UP 1, NORTH 2, SOUTH 3, WEST 4, EAST 5); for
        // example, a cut north face sets bit 2, giving a mask of 4.
        return (cut & (1 << side.ordinal())) != 0;
    }

    public int getCut() {
        return cut;
    }

    public void setCut(int cut) {
        // Replaces the whole mask; the per-side overload below builds on this.
        this.cut = cut;
        setChanged();
        // A client-side call only stores the value locally; only the server sends the update to
        // clients.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    public void setCut(Direction side, boolean cut) {
        // From mask 4, cutting EAST gives 4 | 32 = 36; splicing NORTH then gives 36 & ~4 = 32.
        setCut(cut ? this.cut | (1 << side.ordinal()) : this.cut & ~(1 << side.ordinal()));
    }

    @Override
    public ModelData getModelData() {
        return ModelData.builder().with(CUT, cut).build();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // A zero mask writes no key; getInt in loadAdditional reads a missing key as 0, so the
        // round trip still restores 0.
        if (cut != 0) tag.putInt("cut", cut);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        cut = tag.getInt("cut");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithoutMetadata(registries);
        // The key is written even when the mask is zero, which saveAdditional leaves out.
        tag.putInt("cut", cut);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is filled from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        super.onDataPacket(connection, packet, registries);
        // The superclass has already loaded the new mask, so the model can now be refreshed with
        // it.
        redraw();
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.handleUpdateTag(tag, registries);
        redraw();
    }

    protected void redraw() {
        // requestModelDataUpdate makes getModelData be read again, and the immediate block update
        // on the client rerenders the block with the new cut faces.
        requestModelDataUpdate();
        if (level != null && level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_IMMEDIATE);
        }
    }
}
