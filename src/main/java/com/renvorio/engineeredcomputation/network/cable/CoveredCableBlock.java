/*
 * Hides a bare network cable inside a full block that wears another block as its cover, and the
 * block entity stores that cover. A sneak right-click with a block item goes through
 * onRightClickBlock: it builds the item's placement state, checks it with isValidCover, then calls
 * cover. cover swaps in the opaque or clear variant, copying the six connection flags and the cut.
 * Breaking the block calls uncover, which puts back the bare cable with the same flags and cut and
 * drops the cover. Sound, mining speed and pick-block all read the cover through coverAt and fall
 * back to the cable when it is air.
 */
package com.renvorio.engineeredcomputation.network.cable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.renvorio.engineeredcomputation.connector.ConnectorBlockEntity;
import com.renvorio.engineeredcomputation.pneumatic.tube.PneumaticTubeBlock;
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
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;

/**
 * A network cable hidden inside a full block. The block entity remembers the cover; a
 * {@link #clear} cover lets skylight through. Sneak-right-clicking a bare cable with a block
 * item covers it, and breaking the block gives the cover back and leaves the bare cable.
 */
public class CoveredCableBlock extends NetworkCableBlock implements EntityBlock {

    /**
     * Reads a "clear" flag next to the block properties, so the same class can rebuild both the
     * opaque and the clear variant through the constructor.
     */
    public static final MapCodec<CoveredCableBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.BOOL.fieldOf("clear").forGetter(CoveredCableBlock::isClear),
            propertiesCodec()
    ).apply(instance, CoveredCableBlock::new));

    /** Blocks that may not be used as a cover. */
    public static final TagKey<Block> CANNOT_COVER = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("engineered_computation", "cannot_cover"));

    /**
     * Fixed per registered variant; cover picks the clear variant whenever the cover block cannot
     * occlude, and this flag then drives skylight, shade and visual shape.
     */
    private final boolean clear;

    public CoveredCableBlock(boolean clear, BlockBehaviour.Properties properties) {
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

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CoveredCableBlockEntity(pos, state);
    }

    /**
     * A full cube whatever the connections are, so the hit box matches the cover rather than the
     * thin arms the parent builds.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return clear;
    }

    // --- The cover's face -----------------------------------------------------------

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        // A clear cover casts no ambient-occlusion shade.
        return clear ? 1.0F : super.getShadeBrightness(state, level, pos);
    }

    /**
     * The clear variant reports no visual shape, the way see-through blocks do, while the opaque
     * one keeps the inherited shape.
     */
    @Override
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return clear ? Shapes.empty() : super.getVisualShape(state, level, pos, context);
    }

    @Override
    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, @Nullable Entity entity) {
        // A cover of air means there is nothing to borrow from, so the cable's own sound type is
        // used.
        BlockState cover = coverAt(level, pos);
        return cover.isAir() ? super.getSoundType(state, level, pos, entity) : cover.getSoundType(level, pos, entity);
    }

    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Mining speed is the cover's: a cable covered in stone breaks at stone's pace, and a
        // missing cover falls back to the cable's own properties.
        BlockState cover = coverAt(level, pos);
        return cover.isAir()
                ? super.getDestroyProgress(state, player, level, pos)
                : cover.getDestroyProgress(player, level, pos);
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        BlockState cover = coverAt(level, pos);
        // Pick-block yields the cover's item, or the bare cable item when no cover is stored.
        return cover.isAir() ? ECCables.item().toStack() : new ItemStack(cover.getBlock());
    }

    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player,
                                       boolean willHarvest, FluidState fluid) {
        // Only the server swaps blocks, and uncover has already replaced this block with the bare
        // cable before false is returned. Players with instabuild get no cover item back.
        if (!level.isClientSide) {
            ItemStack cover = uncover(level, pos);
            if (!player.getAbilities().instabuild && !cover.isEmpty()) {
                popResource(level, pos, cover);
            }
        }
        // The core cable itself stays: you mined the block, not the network.
        return false;
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Whenever loot is rolled with this block entity in the parameters, one item of the
        // cover's block is added to the inherited drops; an air cover adds nothing.
        List<ItemStack> drops = new ArrayList<>(super.getDrops(state, params));
        if (params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof CoveredCableBlockEntity cable
                && !cable.getCover().isAir()) {
            drops.add(new ItemStack(cable.getCover().getBlock()));
        }
        return drops;
    }

    // --- Covering -------------------------------------------------------------------

    private static BlockState coverAt(BlockGetter level, BlockPos pos) {
        // Yields air instead of null when the entity is missing or of another type, so every
        // caller only needs an isAir test.
        return level.getBlockEntity(pos) instanceof CoveredCableBlockEntity cable
                ? cable.getCover()
                : Blocks.AIR.defaultBlockState();
    }

    /**
     * What a cable will agree to hide behind: an ordinary, static, full-cube block with no inner
     * workings ({@code engineered_computation:cannot_cover} for the few that are).
     */
    public static boolean isValidCover(BlockState state, BlockGetter level, BlockPos pos) {
        // The cover is not placed yet, so the full-block collision test uses the cable's position.
        // Blocks that are cables, tubes, falling blocks, signal sources or carriers of a block
        // entity are all refused.
        return !state.isAir()
                && state.getRenderShape() == RenderShape.MODEL
                && !state.hasBlockEntity()
                && state.isCollisionShapeFullBlock(level, pos)
                && !(state.getBlock() instanceof FallingBlock)
                && !(state.getBlock() instanceof NetworkCableBlock)
                && !(state.getBlock() instanceof PneumaticTubeBlock)
                && !state.isSignalSource()
                && !state.is(CANNOT_COVER);
    }

    /**
     * Covers the cable at {@code pos} with {@code cover}, keeping its connections and its cut.
     */
    public static boolean cover(Level level, BlockPos pos, BlockState cover) {
        BlockState current = level.getBlockState(pos);
        // Only the bare cable block is accepted, so an already covered cable is never covered a
        // second time.
        if (!current.is(ECCables.block().get()) || !isValidCover(cover, level, pos)) {
            return false;
        }
        // The cut must be read before setBlock, because replacing the block also replaces its
        // block entity; with no connector entity it counts as 0.
        int cut = level.getBlockEntity(pos) instanceof ConnectorBlockEntity connector ? connector.getCut() : 0;
        // For example, glass cannot occlude and gets the clear variant, while stone gets the
        // opaque one.
        Block covered = (cover.canOcclude() ? ECCables.covered() : ECCables.clearCovered()).get();
        BlockState swapped = covered.defaultBlockState();
        // Copies all six connection flags so the arms and their network links survive the swap.
        for (BooleanProperty property : CONNECTIONS.values()) {
            swapped = swapped.setValue(property, current.getValue(property));
        }
        level.setBlock(pos, swapped, Block.UPDATE_ALL);
        // This is the fresh entity made by setBlock; setCover also sends a block update so clients
        // receive the new cover.
        if (level.getBlockEntity(pos) instanceof CoveredCableBlockEntity entity) {
            entity.setCut(cut);
            entity.setCover(cover);
        }
        return true;
    }

    /**
     * Uncovers the cable at {@code pos}, returning what was hiding inside (empty for anything
     * that is not a covered cable).
     */
    public static ItemStack uncover(Level level, BlockPos pos) {
        BlockState current = level.getBlockState(pos);
        // Accepts either variant, since both are CoveredCableBlock.
        if (!(current.getBlock() instanceof CoveredCableBlock)) {
            return ItemStack.EMPTY;
        }
        // Cover and cut are read before setBlock replaces the block entity that holds them.
        BlockState cover = coverAt(level, pos);
        int cut = level.getBlockEntity(pos) instanceof ConnectorBlockEntity connector ? connector.getCut() : 0;
        BlockState bare = ((NetworkCableBlock) ECCables.block().get()).defaultBlockState();
        for (BooleanProperty property : CONNECTIONS.values()) {
            bare = bare.setValue(property, current.getValue(property));
        }
        level.setBlock(pos, bare, Block.UPDATE_ALL);
        // A cut of zero is not written back to the new entity.
        if (cut != 0 && level.getBlockEntity(pos) instanceof ConnectorBlockEntity connector) {
            connector.setCut(cut);
        }
        // Returns one item of the cover's block only, so state properties such as a log's axis are
        // not kept in the returned stack.
        return cover.isAir() ? ItemStack.EMPTY : new ItemStack(cover.getBlock());
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        ItemStack held = event.getItemStack();
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        // Requires sneaking, a held block item and a bare cable; in every other case the event
        // passes on untouched.
        if (!player.isSecondaryUseActive() || !(held.getItem() instanceof BlockItem blockItem)
                || !level.getBlockState(pos).is(ECCables.block().get())) {
            return;
        }
        // Uses the player's actual hit, so a log keeps the axis it would have had if placed
        // normally; when a block has no placement state, its default state is used.
        BlockState state = blockItem.getBlock().getStateForPlacement(
                new BlockPlaceContext(
                        player, event.getHand(), held, event.getHitVec()));
        if (state == null) {
            state = blockItem.getBlock().defaultBlockState();
        }
        // An unfit cover returns before cancelling, so the click behaves as it would without this
        // handler.
        if (!isValidCover(state, level, pos)) {
            return;
        }
        if (!level.isClientSide && cover(level, pos, state)) {
            SoundType sound = state.getSoundType(level, pos, player);
            // Plays the cover's place sound with the volume averaged with 1 and the pitch scaled
            // by 0.8, e.g. volume 1.0 stays 1.0 and pitch 1.0 becomes 0.8.
            level.playSound(null, pos, sound.getPlaceSound(), SoundSource.BLOCKS,
                    (sound.getVolume() + 1.0F) / 2.0F, sound.getPitch() * 0.8F);
            held.consume(1, player);
        }
        // Cancelled on both sides, even when cover fails, so the held block is never placed
        // normally; sidedSuccess reports success on the client and consume on the server.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
    }
}
