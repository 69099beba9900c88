// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.Nullable;

/** Data and behaviour attached to one block position; saved to and loaded from NBT. */
public abstract class BlockEntity implements ICapabilityProvider {
    private final BlockEntityType<?> type;
    @Nullable
    protected Level f_58857_;
    protected final BlockPos f_58858_;
    protected boolean f_58859_;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    @Nullable
    public Level m_58904_() {
        return f_58857_;
    }

    public void m_142339_(Level level) {
        this.f_58857_ = level;
    }

    public BlockPos m_58899_() {
        return f_58858_;
    }

    public BlockState m_58900_() {
        return blockState;
    }

    /** The level changed the block's state in place (same block). */
    public void m_155250_(BlockState state) {
        this.blockState = state;
    }

    public BlockEntityType<?> m_58903_() {
        return type;
    }

    /** Reads the entity's data. */
    public void m_142466_(CompoundTag tag) {
    }

    /** Writes the entity's data. */
    protected void m_183515_(CompoundTag tag) {
    }

    /** The entity's data without id or position. */
    public CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    /** Marks the entity as changed (the stand-in saves nothing to disk on its own). */
    public void m_6596_() {
    }

    /** The data sent to clients when the chunk loads. */
    public CompoundTag m_5995_() {
        return new CompoundTag();
    }

    /** The packet sent to clients on a block update, or null for none. */
    @Nullable
    public Packet<ClientGamePacketListener> m_58483_() {
        return null;
    }

    /** Forge: a client received the entity's update packet. */
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        if (tag != null) m_142466_(tag);
    }

    /** Forge: a client received the entity's update tag. */
    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
    }

    public boolean m_58901_() {
        return f_58859_;
    }

    public void m_7651_() {
        this.f_58859_ = true;
        invalidateCaps();
    }

    public void m_6339_() {
        this.f_58859_ = false;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        return LazyOptional.empty();
    }

    /** Forge: the entity's capabilities go invalid (it was removed). */
    public void invalidateCaps() {
    }

    /** Forge: the entity's capabilities are valid again. */
    public void reviveCaps() {
    }

    /** Forge: extra data for the block's model. */
    public ModelData getModelData() {
        return ModelData.EMPTY;
    }

    /** Forge: the model data should be read again (nothing is cached in the stand-in). */
    public void requestModelDataUpdate() {
    }

    /** Forge: the box the entity's renderer draws in. */
    public AABB getRenderBoundingBox() {
        return new AABB(f_58858_);
    }
}
