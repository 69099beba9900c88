/*
 * A pneumatic tube whose cover block state is held in a CoveredCableBlockEntity, in an opaque or a
 * clear variant chosen from the cover. cover and uncover swap between the bare tube and a covered
 * variant, and sameTube copies the shared block-state properties so the tube keeps its own state.
 * A sneaking right-click with a block item covers a bare tube. Breaking a covered tube strips the
 * cover instead of removing the tube. Sound, pick result and drops follow the stored cover when
 * there is one.
 */
package com.renvorio.engineeredcomputation.pneumatic;

import com.renvorio.engineeredcomputation.network.CoveredCableBlock;
import com.renvorio.engineeredcomputation.network.CoveredCableBlockEntity;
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
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;

/**
 * A pneumatic tube wearing a cover block, stored in its {@link CoveredTubeBlockEntity}.
 * The clear variant lets light through and doesn't occlude.
 */
public class CoveredTubeBlock extends PneumaticTubeBlock implements EntityBlock {
	/**
	 * Fixed for each block instance when it is built; it picks clear or opaque behaviour in the
	 * overrides below.
	 */
	private final boolean clear;

	public CoveredTubeBlock(boolean clear, BlockBehaviour.Properties properties) {
		super(properties);
		this.clear = clear;
	}

	public boolean isClear() {
		return clear;
	}

	@Nullable
	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new CoveredTubeBlockEntity(pos, state);
	}

	// The cover looks like a full block.
	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
	                          CollisionContext context) {
		return Shapes.m_83144_();
	}

	@Override
	public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
		// Only the clear variant answers true here.
		return clear;
	}

	// A clear cover gets no ambient-occlusion darkening.
	@Override
	public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
		return clear ? 1.0f : super.m_7749_(state, level, pos);
	}

	@Override
	public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos,
	                          CollisionContext context) {
		// A clear cover gives an empty shape here instead of the tube's own shape.
		return clear ? Shapes.m_83040_() : super.m_5909_(state, level, pos, context);
	}

	@Override
	public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, @Nullable Entity entity) {
		BlockState cover = coverAt(level, pos);
		// When no cover is stored, coverAt yields the fallback state, so the tube's own sound is
		// used.
		return cover.m_60795_() ? super.getSoundType(state, level, pos, entity) : cover.getSoundType(level, pos, entity);
	}

	@Override
	public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
		BlockState cover = coverAt(level, pos);
		// Gives the cover's block as an item, or the tube's own result when no cover is stored.
		return cover.m_60795_() ? super.m_7397_(level, pos, state) : new ItemStack(cover.m_60734_());
	}

	@Override
	public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player,
	                                   boolean willHarvest, FluidState fluid) {
		// Every path returns false, which leaves the block in place, so breaking a covered tube
		// only strips its cover; uncover has already turned it back into a bare tube.
		m_5707_(level, pos, state, player);
		if (!level.f_46443_) {
			ItemStack cover = uncover(level, pos);
			// There is no drop when the player has that ability flag set or nothing was stripped.
			if (player.m_150110_().f_35937_ || cover.m_41619_()) {
				return false;
			}

			m_49840_(level, pos, cover);
		}

		return false;
	}

	@Override
	public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
		List<ItemStack> drops = new ArrayList<>(super.m_49635_(state, params));
		// The block entity in the loot context still holds the cover, so the cover is added beside
		// the tube's own drops.
		if (params.m_287159_(LootContextParams.f_81462_) instanceof CoveredCableBlockEntity covered
				&& !covered.getCover().m_60795_()) {
			drops.add(new ItemStack(covered.getCover().m_60734_()));
		}

		return drops;
	}

	private static BlockState coverAt(BlockGetter level, BlockPos pos) {
		// CoveredTubeBlockEntity extends CoveredCableBlockEntity, so tube covers match here; any
		// other entity, or none, gives the fallback default state.
		return level.m_7702_(pos) instanceof CoveredCableBlockEntity covered
				? covered.getCover()
				: Blocks.f_50016_.m_49966_();
	}

	/**
	 * Replaces a bare tube with its covered variant, keeping the tube's properties, and
	 * stores the cover. Returns whether the tube was covered.
	 */
	public static boolean cover(Level level, BlockPos pos, BlockState cover) {
		BlockState tube = level.m_8055_(pos);
		if (!tube.m_60713_(ECPneumatics.TUBE.get()) || !CoveredCableBlock.isValidCover(cover, level, pos)) {
			return false;
		}

		// A cover state passing m_60815_ gets the opaque variant; any other cover gets the clear
		// one.
		Block covered = (cover.m_60815_() ? ECPneumatics.COVERED_TUBE : ECPneumatics.CLEAR_COVERED_TUBE).get();
		level.m_7731_(pos, sameTube(covered.m_49966_(), tube), 3);
		// The block is set first so that the new variant's block entity exists to receive the
		// cover.
		if (level.m_7702_(pos) instanceof CoveredCableBlockEntity entity) {
			entity.setCover(cover);
		}

		return true;
	}

	/**
	 * Strips the cover, returning the item to drop. No-op {@code EMPTY} when the block isn't
	 * a covered tube.
	 */
	public static ItemStack uncover(Level level, BlockPos pos) {
		BlockState state = level.m_8055_(pos);
		if (!(state.m_60734_() instanceof CoveredTubeBlock)) {
			return ItemStack.f_41583_;
		}

		// The cover is read before the block is replaced, because replacing the block discards the
		// entity that holds it.
		BlockState cover = coverAt(level, pos);
		level.m_7731_(pos, sameTube(ECPneumatics.TUBE.get().m_49966_(), state), 3);
		return cover.m_60795_() ? ItemStack.f_41583_ : new ItemStack(cover.m_60734_());
	}

	// Transfers every property both source and target share.
	private static BlockState sameTube(BlockState state, BlockState from) {
		// Each pass returns a new state, so the result builds up every shared property; a property
		// the target lacks leaves it unchanged.
		for (Property<?> property : from.m_61147_()) {
			state = copy(state, from, property);
		}

		return state;
	}

	/**
	 * Typed by T so the value read from the source fits the target property's setter.
	 */
	private static <T extends Comparable<T>> BlockState copy(BlockState state, BlockState from, Property<T> property) {
		return state.m_61138_(property) ? state.m_61124_(property, from.m_61143_(property)) : state;
	}

	/**
	 * Sneak-right-clicking a bare tube with a block item covers the tube with that block.
	 */
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		Player player = event.getEntity();
		ItemStack stack = event.getItemStack();
		Level level = event.getLevel();
		BlockPos pos = event.getPos();
		if (!player.m_36341_()) {
			return;
		}

		if (!(stack.m_41720_() instanceof BlockItem item)
				|| !level.m_8055_(pos).m_60713_(ECPneumatics.TUBE.get())) {
			return;
		}

		// Uses the state the block would take from this click, and falls back to its default state
		// when that is null.
		BlockState cover = item.m_40614_().m_5573_(new BlockPlaceContext(player, event.getHand(), stack, event.getHitVec()));

		if (cover == null) {
			cover = item.m_40614_().m_49966_();
		}

		if (!CoveredCableBlock.isValidCover(cover, level, pos)) {
			return;
		}

		// Only the server places the cover; both sides cancel the click.
		if (!level.f_46443_ && cover(level, pos, cover)) {
			SoundType sound = cover.getSoundType(level, pos, player);
			// Volume is halfway between the sound's volume and 1, and pitch is scaled by 0.8, so a
			// sound with volume 1.0 and pitch 1.0 plays at 1.0 and 0.8.
			level.m_5594_(null, pos, sound.m_56777_(), SoundSource.BLOCKS, (sound.m_56773_() + 1.0F) / 2.0F, sound.m_56774_() * 0.8F);
			if (!player.m_150110_().f_35937_) {
				stack.m_41774_(1);
			}
		}

		// Reached whenever the cover is valid, so the click is cancelled even when cover()
		// returned false on the server.
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));
	}
}
