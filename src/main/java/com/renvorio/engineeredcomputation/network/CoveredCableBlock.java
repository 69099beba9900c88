/*
 * Wraps a bare network cable in a full block whose sound, pick item and drops come from a stored
 * cover state. A sneak right-click with a block item goes through onRightClickBlock to cover. That
 * checks isValidCover, swaps in the opaque or clear variant with every connection property carried
 * over, and then stores the cover in the new block entity. uncover reverses this and hands back
 * the cover as an item. A player break runs uncover instead of removing the block. The cover lives
 * only in CoveredCableBlockEntity, so each lookup goes through coverAt, which falls back to a
 * no-cover state.
 */
package com.renvorio.engineeredcomputation.network;

import com.renvorio.engineeredcomputation.pneumatic.PneumaticTubeBlock;
import com.renvorio.engineeredcomputation.registration.ECCables;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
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
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;

/**
 * A network cable hidden inside a full block. The {@link CoveredCableBlockEntity} holds the
 * cover state; breaking the block drops the cover and leaves the bare cable behind.
 *
 * <p>The clear variant is used for covers that don't occlude: it lets skylight through, is
 * fully bright and has no visual shape of its own.
 */
public class CoveredCableBlock extends NetworkCableBlock implements EntityBlock {

    /**
     * Block tag checked last in isValidCover; any block carrying it is refused as a cover even
     * when every other test passes.
     */
    public static final TagKey<Block> CANNOT_COVER =
            TagKey.m_203882_(Registries.f_256747_, ResourceLocation.fromNamespaceAndPath("engineered_computation", "cannot_cover"));

    /**
     * Fixed per block instance by the constructor; cover picks which instance to place from the
     * cover state, so switching between clear and opaque always means replacing the block itself.
     */
    private final boolean clear;

    public CoveredCableBlock(boolean clear, BlockBehaviour.Properties properties) {
        super(properties);
        this.clear = clear;
    }

    public boolean isClear() {
        return clear;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Every covered cable gets a block entity to hold its cover; cover writes the cover into
        // it right after placing the block.
        return new CoveredCableBlockEntity(pos, state);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Returns one fixed shape from Shapes for every state, so collision ignores both the cover
        // and the cable's connections.
        return Shapes.m_83144_();
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return clear;
    }

    @Override
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        // Opaque variants keep the inherited value; only the clear variant forces 1.0.
        return clear ? 1.0f : super.m_7749_(state, level, pos);
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return clear ? Shapes.m_83040_() : super.m_5909_(state, level, pos, context);
    }

    @Override
    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, @Nullable Entity entity) {
        BlockState cover = coverAt(level, pos);
        // Falls back to the cable's own sound when coverAt finds no cover; otherwise the cover
        // state answers as if it stood at this position.
        return cover.m_60795_() ? super.getSoundType(state, level, pos, entity) : cover.getSoundType(level, pos, entity);
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        BlockState cover = coverAt(level, pos);
        // Gives an item of the cover's block, or the bare cable item when no cover is stored.
        return cover.m_60795_() ? new ItemStack(ECCables.item().get()) : new ItemStack(cover.m_60734_());
    }

    /*
     * Breaking a covered cable only strips the cover: the bare cable stays in place, and the
     * cover drops unless the player is in creative mode.
     */
    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
        m_5707_(level, pos, state, player);
        // Only the server changes the world and spawns the drop; the client leaves the block alone
        // and waits for the server's update.
        if (!level.f_46443_) {
            ItemStack cover = uncover(level, pos);
            if (!player.m_150110_().f_35937_ && !cover.m_41619_()) m_49840_(level, pos, cover);
        }
        // Returning false reports that the block was not removed, so no ordinary removal or
        // harvest follows; uncover has already placed the bare cable here.
        return false;
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        // Copies the inherited drops into a mutable list, then adds one item of the cover's block
        // when the loot context carries a CoveredCableBlockEntity with a cover, e.g. a cover of
        // stone adds one stone item.
        List<ItemStack> drops = new ArrayList<>(super.m_49635_(state, params));
        if (params.m_287159_(LootContextParams.f_81462_) instanceof CoveredCableBlockEntity cable
                && !cable.getCover().m_60795_()) {
            drops.add(new ItemStack(cable.getCover().m_60734_()));
        }
        return drops;
    }

    /*===================================== Cover management ====================================*/

    private static BlockState coverAt(BlockGetter level, BlockPos pos) {
        // Any other block entity, or none, yields the fallback state that every caller tests with
        // m_60795_ as meaning no cover.
        return level.m_7702_(pos) instanceof CoveredCableBlockEntity cable
                ? cable.getCover() : Blocks.f_50016_.m_49966_();
    }

    public static boolean isValidCover(BlockState state, BlockGetter level, BlockPos pos) {
        // Every check must pass. Falling blocks, other cables and pneumatic tubes are refused so a
        // cover can never hold a cable or tube. Blocks that have their own block entity are
        // refused too, since only the state is stored.
        return !state.m_60795_()
                && state.m_60799_() == RenderShape.MODEL
                && !state.m_155947_()
                && state.m_60838_(level, pos)
                && !(state.m_60734_() instanceof FallingBlock)
                && !(state.m_60734_() instanceof NetworkCableBlock)
                && !(state.m_60734_() instanceof PneumaticTubeBlock)
                && !state.m_60803_()
                && !state.m_204336_(CANNOT_COVER);
    }

    /**
     * Hide the cable at the position behind the given block state. The cable's connection
     * state is preserved.
     *
     * @return {@code true} if the cable was covered
     */
    public static boolean cover(Level level, BlockPos pos, BlockState cover) {
        BlockState cable = level.m_8055_(pos);
        // Only a bare cable can be covered; an already covered one fails here, so covers never
        // stack.
        if (!cable.m_60713_(ECCables.block().get()) || !isValidCover(cover, level, pos)) return false;

        // The cover state decides the variant: a state for which m_60815_ holds gets the opaque
        // block, any other gets the clear one.
        Block variant = (cover.m_60815_() ? ECCables.covered() : ECCables.clearCovered()).get();
        // Flag 3 notifies neighbours and clients. The block entity only exists once this state is
        // placed, so the cover must be stored after this call.
        level.m_7731_(pos, withConnections(variant.m_49966_(), cable), 3);
        if (level.m_7702_(pos) instanceof CoveredCableBlockEntity be) be.setCover(cover);
        return true;
    }

    /**
     * Reveal the cable at the position, returning the block it was hiding (or
     * {@link ItemStack#f_41583_} if it was not covered).
     */
    public static ItemStack uncover(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Anything that is not a covered cable is left untouched and yields the empty stack.
        if (!(state.m_60734_() instanceof CoveredCableBlock)) return ItemStack.f_41583_;

        // Read before setBlock, because replacing the block discards the block entity that holds
        // the cover.
        BlockState cover = coverAt(level, pos);
        level.m_7731_(pos, withConnections(ECCables.block().get().m_49966_(), state), 3);
        return cover.m_60795_() ? ItemStack.f_41583_ : new ItemStack(cover.m_60734_());
    }

    private static BlockState withConnections(BlockState to, BlockState from) {
        // Copies each connection flag one by one, so both states must define every property in
        // CONNECTIONS.
        for (BooleanProperty property : CONNECTIONS.values()) to = to.m_61124_(property, from.m_61143_(property));
        return to;
    }

    /*======================================== Entry point ======================================*/

    /**
     * Sneak-right-clicking a bare cable with a block item covers it with that block.
     * Cancelling {@link PlayerInteractEvent.RightClickBlock} keeps the item from being used
     * as well.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();
        Level level = event.getLevel();
        BlockPos pos = event.getPos();

        // Returns without touching the event unless the player is sneaking, holds a block item and
        // targets a bare cable, so normal use is unaffected.
        if (!player.m_36341_() || !(stack.m_41720_() instanceof BlockItem blockItem)
                || !level.m_8055_(pos).m_60713_(ECCables.block().get())) return;

        // Asks the block for the state it would place here, so a directional cover keeps its
        // facing; a null answer falls back to the default state below.
        BlockState cover = blockItem.m_40614_().m_5573_(
                new BlockPlaceContext(player, event.getHand(), stack, event.getHitVec()));
        if (cover == null) cover = blockItem.m_40614_().m_49966_();
        // Validated on both sides so the client cancels the same clicks the server handles.
        if (!isValidCover(cover, level, pos)) return;

        if (!level.f_46443_ && cover(level, pos, cover)) {
            SoundType sound = cover.getSoundType(level, pos, player);
            // Volume is halfway between the sound's own volume and 1 and pitch is lowered by a
            // fifth, e.g. volume 0.6 and pitch 1.0 play at 0.8 and 0.8.
            level.m_5594_(null, pos, sound.m_56777_(), SoundSource.BLOCKS,
                    (sound.m_56773_() + 1.0F) / 2.0F, sound.m_56774_() * 0.8F);
            // One item is consumed unless the player's abilities flag f_35937_ is set.
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        }
        // Cancelled on both sides even if cover failed on the server, so a valid cover item is
        // never placed as a block instead.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));
    }
}
