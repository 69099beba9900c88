package com.renvorio.engineeredcomputation.network;

import com.renvorio.engineeredcomputation.registration.ECCables;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;

/**
 * The block entity of a covered cable. Carries the decorative cover block state and exposes it
 * to the model through model data.
 */
public class CoveredCableBlockEntity extends BlockEntity {

    /** The cover's model data key. */
    public static final ModelProperty<BlockState> COVER = new ModelProperty<>();

    /**
     * Air stands for "no cover". It is also what loading falls back to.
     */
    private BlockState cover = Blocks.f_50016_.m_49966_();

    public CoveredCableBlockEntity(BlockPos pos, BlockState state) {
        this(ECCables.COVERED_ENTITY.get(), pos, state);
    }

    /** For subclasses with their own block entity type that share the cover rendering. */
    protected CoveredCableBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public BlockState getCover() {
        return cover;
    }

    public void setCover(BlockState cover) {
        this.cover = cover;
        // Marks the entity dirty so the new cover is saved with the chunk.
        m_6596_();
        // Push the new cover to clients so they redraw.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // Old and new state are the same, so the update serves only to send the block entity
            // data. Flag 3 notifies neighbours and clients.
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    public ModelData getModelData() {
        return ModelData.builder()
                .with(COVER, cover)
                .build();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("cover", NbtUtils.m_129202_(cover));
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag without a cover resets to air rather than keeping the current cover.
        cover = tag.m_128441_("cover")
                ? NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), tag.m_128469_("cover"))
                : Blocks.f_50016_.m_49966_();
    }

    // Sync the cover to clients on chunk load and on block updates.
    @Override
    public CompoundTag m_5995_() {
        // The update tag is the full saved tag, so clients receive the cover on chunk load.
        return m_187482_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        super.onDataPacket(connection, packet);
        redraw();
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        super.handleUpdateTag(tag);
        redraw();
    }

    /**
     * The host block's model does not change here - only which cover its model resolves -
     * so nothing else would notice the change and redraw.
     */
    private void redraw() {
        // Model data must be refreshed before the redraw, or the old cover would be drawn again.
        requestModelDataUpdate();
        if (f_58857_ != null && f_58857_.f_46443_) {
            // Flag 8 asks the client renderer to rebuild this block at once.
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 8);
        }
    }
}
