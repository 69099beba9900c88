/*
 * Turns an exposed pneumatic tube into a full-block covered variant and back again. cover and
 * uncover swap the block, copying every shared state property through sameTube. Each reads the cut
 * value before the swap and writes it onto the new block entity. The cover state itself lives on
 * the CoveredCableBlockEntity. Sneak-using a block item calls cover from the event handler, and
 * breaking the covered block calls uncover, which drops the cover and leaves the tube. While a
 * cover is present, sound, breaking speed, pick-block item and drops follow it, and the clear flag
 * decides light and shading.
 */
package com.renvorio.engineeredcomputation.pneumatic.tube;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.renvorio.engineeredcomputation.connector.ConnectorBlockEntity;
import com.renvorio.engineeredcomputation.network.cable.CoveredCableBlock;
import com.renvorio.engineeredcomputation.network.cable.CoveredCableBlockEntity;
import com.renvorio.engineeredcomputation.registration.ECPneumatics;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;

/**
 * A pneumatic tube hidden under a cosmetic cover block. A clear cover
 * lets light through; with a cover applied the tube takes the cover's
 * sound and breaking speed.
 */
public class CoveredTubeBlock extends PneumaticTubeBlock implements EntityBlock {
    /**
     * Serialises the clear flag alongside the standard block properties, so the opaque and clear
     * variants share one codec.
     */
    public static final MapCodec<CoveredTubeBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.BOOL.fieldOf("clear").forGetter(CoveredTubeBlock::isClear), propertiesCodec()
    ).apply(instance, CoveredTubeBlock::new));

    /**
     * Whether the cover is see-through rather than opaque.
     */
    private final boolean clear;

    public CoveredTubeBlock(boolean clear, BlockBehaviour.Properties properties) {
        super(properties);
        this.clear = clear;
    }

    public boolean isClear() {
        return clear;
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /**
     * Always false for the covered form; cut faces recorded while the tube was exposed are carried
     * over by cover and uncover instead.
     */
    @Override
    public boolean cuttable(BlockState state) {
        return false;
    }

    /**
     * Gives the covered variants a CoveredTubeBlockEntity in place of the plain
     * ConnectorBlockEntity; that entity is what coverAt reads the cover from.
     */
    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CoveredTubeBlockEntity(pos, state);
    }

    /**
     * The cover fills the whole block, so the shape ignores the tube's arms and caps entirely.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    /**
     * The clear variant acts see-through in three ways: skylight passes down, shade brightness is
     * full and the visual shape is empty. The opaque variant falls back to the inherited behaviour
     * for each.
     */
    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return clear;
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        return clear ? 1f : super.getShadeBrightness(state, level, pos);
    }

    @Override
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return clear ? Shapes.empty() : super.getVisualShape(state, level, pos, context);
    }

    @Override
    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos,
                                  @Nullable Entity entity) {
        // When coverAt yields air there is no cover and the tube's own sound is used; otherwise
        // the cover's sound at this position applies.
        BlockState cover = coverAt(level, pos);
        return cover.isAir() ? super.getSoundType(state, level, pos, entity)
                : cover.getSoundType(level, pos, entity);
    }

    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Breaking speed is the cover's, so a stone cover takes as long to mine as stone; with no
        // cover the tube's own progress applies.
        BlockState cover = coverAt(level, pos);
        return cover.isAir() ? super.getDestroyProgress(state, player, level, pos)
                : cover.getDestroyProgress(player, level, pos);
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        BlockState cover = coverAt(level, pos);
        // Pick-block gives the cover block's item rather than a tube item whenever a cover is
        // stored.
        return cover.isAir() ? super.getCloneItemStack(level, pos, state) : new ItemStack(cover.getBlock());
    }

    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest,
                                       FluidState fluid) {
        // Server only: uncover swaps the exposed tube back in and returns the cover item, which is
        // dropped unless the player is in instabuild mode.
        if (!level.isClientSide) {
            ItemStack cover = uncover(level, pos);
            if (!player.getAbilities().instabuild && !cover.isEmpty()) {
                popResource(level, pos, cover);
            }
        }
        // Returning false leaves the position to the tube that uncover placed, so one break strips
        // the cover instead of removing the whole tube.
        return false;
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Copies the inherited drops into a mutable list so the cover item can be appended when
        // the loot context carries a covered block entity with a non-air cover.
        List<ItemStack> drops = new ArrayList<>(super.getDrops(state, params));

        if (params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof CoveredCableBlockEntity covered
                && !covered.getCover().isAir()) {
            drops.add(new ItemStack(covered.getCover().getBlock()));
        }
        return drops;
    }

    /**
     * Reads the cover from the block entity, falling back to air when there is none; every caller
     * treats air as having no cover.
     */
    private static BlockState coverAt(BlockGetter level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof CoveredCableBlockEntity covered
                ? covered.getCover() : Blocks.AIR.defaultBlockState();
    }

    /**
     * Applies a cover to the exposed tube, swapping the block for
     * the opaque or clear variant without losing its arms or the
     * cut faces recorded on its block entity.
     */
    public static boolean cover(Level level, BlockPos pos, BlockState cover) {
        BlockState tube = level.getBlockState(pos);
        if (!tube.is(ECPneumatics.TUBE.get()) || !CoveredCableBlock.isValidCover(cover, level, pos)) return false;

        // The cut value is read before setBlock, because changing the block replaces the block
        // entity and the old value would otherwise be lost.
        int cut = level.getBlockEntity(pos) instanceof ConnectorBlockEntity connector ? connector.getCut() : 0;
        // Covers that occlude make the opaque variant; anything else, such as glass, makes the
        // clear one.
        Block covered = (cover.canOcclude() ? ECPneumatics.COVERED_TUBE : ECPneumatics.CLEAR_COVERED_TUBE).get();
        // sameTube carries the joins, STRAIGHT, WINDOWED and TINT from the exposed tube, so the
        // tube inside keeps its arms and tint.
        level.setBlock(pos, sameTube(covered.defaultBlockState(), tube), Block.UPDATE_ALL);
        // The new block entity receives the saved cut and the cover state; true is returned once
        // the block has been swapped.
        if (level.getBlockEntity(pos) instanceof CoveredCableBlockEntity entity) {
            entity.setCut(cut);
            entity.setCover(cover);
        }
        return true;
    }

    /**
     * Strips the cover and returns it as an item, putting the exposed
     * tube back with the same arms and cut faces it had.
     */
    public static ItemStack uncover(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Anything other than a covered tube is left alone and yields an empty stack.
        if (!(state.getBlock() instanceof CoveredTubeBlock)) return ItemStack.EMPTY;

        // Cover and cut are both read before setBlock replaces the block entity with the exposed
        // tube's.
        BlockState cover = coverAt(level, pos);
        int cut = level.getBlockEntity(pos) instanceof ConnectorBlockEntity connector ? connector.getCut() : 0;
        level.setBlock(pos, sameTube(ECPneumatics.TUBE.get().defaultBlockState(), state), Block.UPDATE_ALL);
        // A zero cut is not written back, leaving the new entity's own value in place.
        if (cut != 0 && level.getBlockEntity(pos) instanceof ConnectorBlockEntity connector) {
            connector.setCut(cut);
        }
        // With no cover the result is empty, which onDestroyedByPlayer skips dropping.
        return cover.isAir() ? ItemStack.EMPTY : new ItemStack(cover.getBlock());
    }

    /**
     * Builds the target state by copying each property of from onto to, skipping any property the
     * target lacks.
     */
    private static BlockState sameTube(BlockState to, BlockState from) {
        for (Property<?> property : from.getProperties()) {
            to = copy(to, from, property);
        }
        return to;
    }

    /**
     * Typed helper so a wildcard property can be read and set with one matching value type.
     */
    private static <T extends Comparable<T>> BlockState copy(BlockState to, BlockState from, Property<T> property) {
        return to.hasProperty(property) ? to.setValue(property, from.getValue(property)) : to;
    }


    /**
     * Sneak-using a block against an exposed tube puts it on as the
     * cover, carrying with it any recorded cut.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        // Only sneaking with a block item against an exposed tube is handled; anything else falls
        // through to normal interaction.
        if (!player.isSecondaryUseActive()) return;
        if (!(stack.getItem() instanceof BlockItem item)) return;
        if (!level.getBlockState(pos).is(ECPneumatics.TUBE.get())) return;

        // The cover is the state the block would place from this click, so facing or axis follows
        // the player; a null placement state falls back to the block's default.
        BlockState cover = item.getBlock().getStateForPlacement(new BlockPlaceContext(player, event.getHand(), stack, event.getHitVec()));
        if (cover == null) cover = item.getBlock().defaultBlockState();
        if (!CoveredCableBlock.isValidCover(cover, level, pos)) return;

        // The change and item use happen only on the server; if cover refuses, no sound plays and
        // nothing is consumed.
        if (!level.isClientSide && cover(level, pos, cover)) {
            SoundType sound = cover.getSoundType(level, pos, player);
            // Volume is averaged with 1 and pitch lowered by a fifth: a sound of volume 1 and
            // pitch 1 plays at volume 1 and pitch 0.8.
            level.playSound(null, pos, sound.getPlaceSound(), SoundSource.BLOCKS,
                    (sound.getVolume() + 1f) / 2f, sound.getPitch() * .8f);
            stack.consume(1, player);
        }
        // The event is cancelled on both sides even when the server refuses, so the held block is
        // not also placed against the tube.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
    }
}
