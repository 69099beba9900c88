// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

/** One state of a block; every question about it is answered by its block. */
public class BlockState extends StateHolder<Block, BlockState> {

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Block m_60734_() {
        return f_61112_;
    }

    public boolean m_60713_(Block block) {
        return f_61112_ == block;
    }

    /** Whether the block is in the tag, as the block registry's tags say. */
    public boolean m_204336_(TagKey<Block> tag) {
        return BuiltInRegistries.f_256975_.m_203431_(tag)
                .map(set -> set.m_203614_().anyMatch(holder -> holder.m_203334_() == f_61112_))
                .orElse(false);
    }

    public boolean m_60795_() {
        return f_61112_.properties().isAir;
    }

    public boolean m_60815_() {
        return f_61112_.properties().canOcclude;
    }

    public RenderShape m_60799_() {
        return f_61112_.m_7514_(this);
    }

    public boolean m_60803_() {
        return f_61112_.m_7899_(this);
    }

    public boolean m_155947_() {
        return f_61112_ instanceof EntityBlock;
    }

    public VoxelShape m_60651_(BlockGetter level, BlockPos pos, @Nullable CollisionContext context) {
        return f_61112_.m_5940_(this, level, pos, context);
    }

    /** Whether the collision shape is exactly the full cube. */
    public boolean m_60838_(BlockGetter level, BlockPos pos) {
        // This stub counts the shape as full only when it is a single box from 0 to 1 on every
        // axis, so a full cube built from several boxes gives false here, while the game compares
        // the shape itself with the full block. The collision context passed is null, not an empty
        // context.
        List<AABB> boxes = f_61112_.m_5939_(this, level, pos, null).m_83299_();
        if (boxes.size() != 1) return false;
        AABB box = boxes.get(0);
        return box.f_82288_ == 0 && box.f_82289_ == 0 && box.f_82290_ == 0
                && box.f_82291_ == 1 && box.f_82292_ == 1 && box.f_82293_ == 1;
    }

    public BlockState m_60717_(Rotation rotation) {
        return f_61112_.m_6843_(this, rotation);
    }

    public SoundType getSoundType(LevelReader level, BlockPos pos, @Nullable Entity entity) {
        return f_61112_.getSoundType(this, level, pos, entity);
    }

    public List<ItemStack> m_287290_(LootParams.Builder params) {
        return f_61112_.m_49635_(this, params);
    }

    public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return f_61112_.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }

    public void m_60696_(Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        f_61112_.m_6807_(this, level, pos, oldState, isMoving);
    }

    public void m_60753_(Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        f_61112_.m_6810_(this, level, pos, newState, isMoving);
    }

    public void m_60690_(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean isMoving) {
        f_61112_.m_6861_(this, level, pos, neighborBlock, neighborPos, isMoving);
    }

    public BlockState m_60728_(Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return f_61112_.m_7417_(this, direction, neighborState, level, pos, neighborPos);
    }

    public boolean onDestroyedByPlayer(Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
        return f_61112_.onDestroyedByPlayer(this, level, pos, player, willHarvest, fluid);
    }

    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_155944_(Level level, BlockEntityType<T> type) {
        return f_61112_ instanceof EntityBlock entityBlock ? entityBlock.m_142354_(level, this, type) : null;
    }
}
