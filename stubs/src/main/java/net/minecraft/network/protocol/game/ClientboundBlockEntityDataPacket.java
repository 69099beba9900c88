// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.network.protocol.game;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jetbrains.annotations.Nullable;

/** A block entity's update data for clients (its position, type and tag). */
public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final BlockEntityType<?> type;
    @Nullable
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) {
        this.pos = pos;
        this.type = type;
        this.tag = tag.m_128456_() ? null : tag;
    }

    public static ClientboundBlockEntityDataPacket m_195642_(BlockEntity blockEntity, Function<BlockEntity, CompoundTag> data) {
        return new ClientboundBlockEntityDataPacket(blockEntity.m_58899_(), blockEntity.m_58903_(), data.apply(blockEntity));
    }

    /** The packet carrying the entity's update tag. */
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity blockEntity) {
        return m_195642_(blockEntity, BlockEntity::m_5995_);
    }

    public BlockPos m_131703_() {
        return pos;
    }

    public BlockEntityType<?> m_195641_() {
        return type;
    }

    @Nullable
    public CompoundTag m_131708_() {
        return tag;
    }
}
