/*
 * Block entity placed at every position of an assembled multiblock, recording that part's offset
 * inside the structure. Only the part whose offset equals the definition's master position holds a
 * MultiblockState, created either by initialize or when a saved state tag is loaded; other parts
 * find the master by rebuilding its world position from their own offset and facing. Item-handler
 * capability queries, ticking and saving all go through the master's state. Every part also
 * receives its offset and the state's sync data through the update tag, which drives the client
 * model offset.
 */
package com.renvorio.engineeredcomputation.multiblock.core;

import com.renvorio.engineeredcomputation.registration.ECMultiblocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

public class MultiblockPartBlockEntity extends BlockEntity implements MultiblockStateHost {

    /**
     * Blocks added on every side of the master's render box, so the box grows from one block to an
     * 11 by 11 by 11 cube centred on the master.
     */
    private static final int RENDER_REACH = 5;

    /**
     * The part's offset from the master in the multiblock's own local frame.
     */
    public static final ModelProperty<BlockPos> MODEL_OFFSET = new ModelProperty<>();

    private static final String POS_TAG = "pos_in_multiblock";
    private static final String STATE_TAG = "state";
    private static final String SYNC_TAG = "sync";

    private final MultiblockDefinition<?> definition;

    /**
     * Starts at the origin, so before initialize or load a part counts as master only when the
     * definition's master position is the origin.
     */
    private BlockPos posInMultiblock = BlockPos.f_121853_;
    @Nullable
    private MultiblockState state;
    private boolean disassembling;
    /**
     * Filled only from a tag that carries a sync entry; the saved tag written below has none, so
     * loading from disk leaves it as it was.
     */
    private CompoundTag clientSyncData = new CompoundTag();

    public MultiblockPartBlockEntity(BlockPos pos, BlockState blockState) {
        super(ECMultiblocks.PART_BLOCK_ENTITY.get(), pos, blockState);
        // The definition comes from the block itself, so this constructor only works for states
        // whose block is a MultiblockPartBlock; any other block fails the cast.
        this.definition = ((MultiblockPartBlock) blockState.m_60734_()).getDefinition();
    }

    void initialize(BlockPos posInMultiblock) {
        // Stored as an immutable copy so a mutable position held by the caller cannot change it
        // afterwards.
        this.posInMultiblock = posInMultiblock.m_7949_();
        // The state lives on the master only. Every other part keeps a bare BE so that the
        // corresponding capability lookups delegate to the master's state.
        this.state = isMaster() ? definition.createState(this) : null;
        // Marks the block entity changed so the new offset and state get saved.
        m_6596_();
    }

    public MultiblockDefinition<?> getDefinition() {
        return definition;
    }

    public BlockPos getPosInMultiblock() {
        return posInMultiblock;
    }

    public Direction getFacing() {
        return m_58900_().m_61143_(MultiblockPartBlock.FACING);
    }

    public boolean isMaster() {
        return posInMultiblock.equals(definition.masterPos());
    }

    public BlockPos getMasterPos() {
        Direction facing = getFacing();
        // Subtracting this part's rotated offset gives the structure origin, and adding the
        // master's rotated offset gives the master; e.g. with rotated offsets (2,0,1) for this
        // part and (1,0,0) for the master, a part at (10,64,10) finds its master at (9,64,9).
        return f_58858_
                .m_121996_(MultiblockOrientation.toWorldOffset(posInMultiblock, facing))
                .m_121955_(MultiblockOrientation.toWorldOffset(definition.masterPos(), facing));
    }

    @Nullable
    public MultiblockPartBlockEntity getMaster() {
        if (isMaster()) return this;
        if (f_58857_ == null) return null;
        // Requiring the same definition and the master flag keeps a part of some other structure
        // at that position from being taken as this part's master.
        return f_58857_.m_7702_(getMasterPos()) instanceof MultiblockPartBlockEntity part
                && part.definition == definition && part.isMaster() ? part : null;
    }

    @Nullable
    public MultiblockState getState() {
        return state;
    }

    /** Synced {@code "sync"} tag. Available on any part, not just the master. */
    public CompoundTag getClientSyncData() {
        return clientSyncData;
    }

    @Override
    public void syncToClient() {
        m_6596_();
        // Only the server sends the block update, which ships the packet from getUpdatePacket to
        // clients watching this block.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    @Nullable
    @Override
    public MultiblockContext context() {
        // Null while the block entity has no level, so callers can tell it is not placed in a
        // world.
        return f_58857_ == null || definition == null ? null : getContext();
    }

    public MultiblockContext getContext() {
        // Built fresh on each call; its change callback is this part's own changed marker.
        return new MultiblockContext(f_58857_, f_58858_, getFacing(), definition, this::m_6596_);
    }

    void markDisassembling() {
        disassembling = true;
    }

    boolean isDisassembling() {
        return disassembling;
    }

    /**
     * Resolves the item handler exposed at {@code posInMultiblock} for {@code side}. Null when the
     * part has no master, no state, or does not expose an inventory on that face.
     */
    @Nullable
    public IItemHandler getItemHandler(@Nullable Direction side) {
        MultiblockPartBlockEntity master = getMaster();
        // Non-master parts hold no state, so the lookup goes through the master but is keyed by
        // this part's own offset, letting each part and face expose a different handler.
        if (master == null || master.state == null) return null;
        return master.state.getItemHandler(posInMultiblock, side);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            IItemHandler handler = getItemHandler(side);
            // A new LazyOptional is made on each query; with no handler the query falls through to
            // the parent's capabilities.
            if (handler != null) return LazyOptional.of(() -> handler).cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // The master draws the whole structure, so its box reaches further than a single block.
        return isMaster()
            ? new AABB(f_58858_).m_82400_(RENDER_REACH)
            : new AABB(f_58858_);
    }

    void tickServer() {
        // Only the master has state, so on every other part this does nothing.
        if (state != null) state.tick(getContext());
    }

    // --- persistence -------------------------------------------------------

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // The offset is stored as a packed long and unpacked the same way in load.
        tag.m_128356_(POS_TAG, posInMultiblock.m_121878_());
        if (state != null) {
            CompoundTag stateTag = new CompoundTag();
            state.save(stateTag);
            tag.m_128365_(STATE_TAG, stateTag);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        posInMultiblock = BlockPos.m_122022_(tag.m_128454_(POS_TAG));
        if (tag.m_128441_(SYNC_TAG)) clientSyncData = tag.m_128469_(SYNC_TAG);
        // The offset is read first because isMaster depends on it; update tags never carry a state
        // entry, so on clients state stays null and only the sync data arrives.
        if (isMaster() && tag.m_128441_(STATE_TAG)) {
            if (state == null) state = definition.createState(this);
            state.load(tag.m_128469_(STATE_TAG));
        }
    }

    // --- client sync -------------------------------------------------------

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        // Clients get only the offset and the state's sync data, never the full saved state.
        tag.m_128356_(POS_TAG, posInMultiblock.m_121878_());
        if (state != null) {
            CompoundTag sync = new CompoundTag();
            state.writeSyncData(sync);
            tag.m_128365_(SYNC_TAG, sync);
        }
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        // Captured before the parent applies the packet, which updates posInMultiblock through
        // load, so the old and new offsets can be compared afterwards.
        BlockPos knownPos = posInMultiblock;
        super.onDataPacket(net, pkt);
        onClientPositionKnown(knownPos);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        BlockPos knownPos = posInMultiblock;
        super.handleUpdateTag(tag);
        onClientPositionKnown(knownPos);
    }

    /**
     * When the client learns a new position in the multiblock, the model data has to be refreshed
     * so {@link #MODEL_OFFSET} takes effect, and the block is re-rendered right away.
     */
    private void onClientPositionKnown(BlockPos knownPos) {
        // An unchanged offset needs no model refresh or re-render.
        if (posInMultiblock.equals(knownPos)) return;

        requestModelDataUpdate();
        if (f_58857_ != null && f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 8);
        }
    }

    @Override
    public ModelData getModelData() {
        // The offset is in the local frame, not rotated; e.g. a part at (2,1,0) with the master at
        // (1,0,0) gets (1,1,0).
        return ModelData.builder()
                .with(MODEL_OFFSET, posInMultiblock.m_121996_(definition.masterPos()))
                .build();
    }
}
