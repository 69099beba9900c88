// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.Nullable;

/**
 * A plain in-memory world: block states and block entities in maps keyed by position. Setting a
 * block runs the game's sequence: the old block's onRemove, the new block's onPlace, the block
 * entity from EntityBlock.newBlockEntity, then (by flags) neighbour updates (neighborChanged) and
 * shape updates (updateShape) around it. {@link #tick()} advances the game time and ticks every
 * block entity through the ticker its block returns from getTicker.
 */
public abstract class Level implements LevelAccessor {
    // Block update flags, as the game numbers them.
    private static final int UPDATE_NEIGHBORS = 1;
    private static final int UPDATE_CLIENTS = 2;
    private static final int UPDATE_INVISIBLE = 4;
    private static final int UPDATE_KNOWN_SHAPE = 16;
    private static final int UPDATE_SUPPRESS_DROPS = 32;
    private static final int UPDATE_MOVE_BY_PISTON = 64;
    private static final Direction[] UPDATE_SHAPE_ORDER = {
            Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP};
    private static final Direction[] NEIGHBOR_UPDATE_ORDER = {
            Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;

    /** The overworld's dimension key. */
    public static final ResourceKey<Level> f_46428_ =
            ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216335_(0L);
    @Nullable
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final List<Player> players = new ArrayList<>();
    private final List<Drop> drops = new ArrayList<>();
    private long gameTime;

    protected Level(boolean clientSide, @Nullable ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        this.f_46443_ = clientSide;
        this.dimension = dimension;
        this.registryAccess = registryAccess;
    }

    /*================================ Blocks ================================*/

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos.m_121878_());
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return FluidState.EMPTY;
    }

    /** Whether the position is inside the world's height. */
    public boolean m_46749_(BlockPos pos) {
        return pos.m_123342_() >= MIN_Y && pos.m_123342_() < MAX_Y;
    }

    public LevelChunk m_46745_(BlockPos pos) {
        return new LevelChunk(this, new ChunkPos(pos));
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, UPDATE_NEIGHBORS | UPDATE_CLIENTS);
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return m_6933_(pos, state, flags, 512);
    }

    @Override
    public boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (!m_46749_(pos)) return false;
        pos = pos.m_7949_();
        boolean isMoving = (flags & UPDATE_MOVE_BY_PISTON) != 0;
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        long key = pos.m_121878_();
        if (state.m_60795_()) blocks.remove(key);
        else blocks.put(key, state);

        Block block = state.m_60734_();
        if (!f_46443_) {
            old.m_60753_(this, pos, state, isMoving);
        } else if (!old.m_60713_(block) && old.m_155947_()) {
            m_46747_(pos);
        }
        // The old block's removal may have changed the position again.
        if (!m_8055_(pos).m_60713_(block)) return false;
        if (!f_46443_) {
            state.m_60696_(this, pos, old, isMoving);
        }
        if (state.m_155947_()) {
            BlockEntity existing = blockEntities.get(key);
            if (existing == null || existing.m_58901_()) {
                BlockEntity created = ((EntityBlock) block).m_142194_(pos, state);
                if (created != null) m_151523_(created);
            } else {
                existing.m_155250_(state);
            }
        }
        if (m_8055_(pos) == state) {
            markAndNotifyBlock(pos, null, old, state, flags, recursionLeft);
        }
        return true;
    }

    /** Stand-in: every position holding a block other than air. */
    public List<BlockPos> positions() {
        return blocks.keySet().stream().map(BlockPos::m_122022_).toList();
    }

    /**
     * Stand-in for chunk loading: puts a saved block back without placement hooks or updates,
     * with its block entity loaded from the tag (on a client, as an update tag).
     */
    public void loadBlock(BlockPos pos, BlockState state, @Nullable CompoundTag entityTag) {
        pos = pos.m_7949_();
        m_46747_(pos);
        if (state.m_60795_()) {
            blocks.remove(pos.m_121878_());
            return;
        }
        blocks.put(pos.m_121878_(), state);
        if (!(state.m_60734_() instanceof EntityBlock entityBlock)) return;
        BlockEntity blockEntity = entityBlock.m_142194_(pos, state);
        if (blockEntity == null) return;
        m_151523_(blockEntity);
        if (entityTag != null) {
            if (f_46443_) blockEntity.handleUpdateTag(entityTag);
            else blockEntity.m_142466_(entityTag);
        }
    }

    /** Forge: after a block change, notifies clients, neighbours and neighbour shapes as the flags ask. */
    public void markAndNotifyBlock(BlockPos pos, @Nullable LevelChunk chunk, BlockState oldState, BlockState newState,
                                   int flags, int recursionLeft) {
        if (m_8055_(pos) != newState) return;
        if ((flags & UPDATE_CLIENTS) != 0 && (!f_46443_ || (flags & UPDATE_INVISIBLE) == 0)) {
            m_7260_(pos, oldState, newState, flags);
        }
        if ((flags & UPDATE_NEIGHBORS) != 0) {
            m_46672_(pos, oldState.m_60734_());
        }
        if ((flags & UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            updateNeighbourShapes(pos, newState, flags & ~(UPDATE_NEIGHBORS | UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
        }
    }

    /** Asks each neighbour to update its shape for the changed block, replacing it if it answers differently. */
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (Direction direction : UPDATE_SHAPE_ORDER) {
            BlockPos neighborPos = pos.m_121945_(direction);
            BlockState neighbor = m_8055_(neighborPos);
            BlockState updated = neighbor.m_60728_(direction.m_122424_(), state, this, neighborPos, pos);
            if (updated != neighbor) {
                if (updated.m_60795_()) {
                    if (!f_46443_) destroyBlock(neighborPos, (flags & UPDATE_SUPPRESS_DROPS) == 0, recursionLeft);
                } else {
                    m_6933_(neighborPos, updated, flags & ~UPDATE_SUPPRESS_DROPS, recursionLeft);
                }
            }
        }
    }

    /** Tells the six neighbours that the block at pos changed. */
    public void m_46672_(BlockPos pos, Block changed) {
        for (Direction direction : NEIGHBOR_UPDATE_ORDER) {
            m_46586_(pos.m_121945_(direction), changed, pos);
        }
    }

    /** Tells the block at pos that its neighbour at fromPos changed. */
    public void m_46586_(BlockPos pos, Block changed, BlockPos fromPos) {
        m_8055_(pos).m_60690_(this, pos, changed, fromPos, false);
    }

    @Override
    public boolean m_46961_(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, 512);
    }

    private boolean destroyBlock(BlockPos pos, boolean dropBlock, int recursionLeft) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (dropBlock) {
            BlockEntity blockEntity = state.m_155947_() ? m_7702_(pos) : null;
            Block.m_49881_(state, this, pos, blockEntity, null, ItemStack.f_41583_);
        }
        return m_6933_(pos, m_6425_(pos).m_76188_(), UPDATE_NEIGHBORS | UPDATE_CLIENTS, recursionLeft);
    }

    /** Sends a block change to clients; nothing travels in the stand-in. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /*============================ Block entities ============================*/

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.get(pos.m_121878_());
        return blockEntity == null || blockEntity.m_58901_() ? null : blockEntity;
    }

    /** Puts a block entity at its position, if the block there has one; a replaced entity is removed. */
    public void m_151523_(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.m_58899_();
        if (!m_8055_(pos).m_155947_()) return;
        blockEntity.m_142339_(this);
        blockEntity.m_6339_();
        BlockEntity old = blockEntities.put(pos.m_121878_(), blockEntity);
        if (old != null && old != blockEntity) old.m_7651_();
    }

    public void m_46747_(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos.m_121878_());
        if (removed != null) removed.m_7651_();
    }

    /*================================ Ticking ================================*/

    /** One game tick: the time advances and every block entity ticks. */
    public void tick() {
        gameTime++;
        m_46463_();
    }

    /** Ticks each block entity through the ticker its block returns for it. */
    public void m_46463_() {
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            if (blockEntity.m_58901_() || blockEntities.get(blockEntity.m_58899_().m_121878_()) != blockEntity) continue;
            tickBlockEntity(blockEntity);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockPos pos = blockEntity.m_58899_();
        BlockState state = m_8055_(pos);
        BlockEntityType<T> type = (BlockEntityType<T>) blockEntity.m_58903_();
        if (!type.m_155262_(state)) return;
        BlockEntityTicker<T> ticker = state.m_155944_(this, type);
        if (ticker != null) ticker.m_155252_(this, pos, state, blockEntity);
    }

    public long m_46467_() {
        return gameTime;
    }

    /** setGameTime: the host puts a loaded world's time back (the game keeps it in level.dat). */
    public void setGameTime(long time) {
        gameTime = time;
    }

    /*============================= World facts ==============================*/

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    @Nullable
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Override
    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    /** The lookup of a (built-in) registry, e.g. the blocks for reading saved block states. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> HolderGetter<T> m_246945_(ResourceKey<? extends Registry<? extends T>> key) {
        return (HolderGetter<T>) (Object) BuiltInRegistries.registry((ResourceKey) key).m_255303_();
    }

    public FeatureFlagSet m_246046_() {
        return FeatureFlagSet.m_246902_();
    }

    public abstract RecipeManager m_7465_();

    public List<? extends Player> m_6907_() {
        return Collections.unmodifiableList(players);
    }

    /** Plays a sound; the stand-in has none. */
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** A level event (sound or particles); nothing to show in the stand-in. */
    public void m_46796_(int type, BlockPos pos, int data) {
    }

    /*============================ Dropped items =============================*/

    /** An item stack lying in the world. */
    public record Drop(double x, double y, double z, ItemStack stack) {
    }

    /** Stand-in for spawning an item entity: the stack is recorded as dropped at the point. */
    public void dropItem(double x, double y, double z, ItemStack stack) {
        if (!stack.m_41619_()) drops.add(new Drop(x, y, z, stack));
    }

    /** Stand-in: the items dropped so far (the host may clear the list after showing it). */
    public List<Drop> drops() {
        return drops;
    }
}
