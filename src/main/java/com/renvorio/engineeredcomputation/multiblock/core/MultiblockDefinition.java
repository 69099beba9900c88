/*
 * Forms a multiblock from a structure template and reverts it again, using the template's non-air
 * blocks as the single description of its layout. The blocks are read from the template's saved
 * NBT and cached together with the trigger block state, and the cache is reused only while the
 * level returns the same template instance. tryForm checks every template block at its rotated
 * world position before anything changes, then places part blocks quietly, initializes each one,
 * and only then notifies neighbours and sends packets to watching players. disassemble marks every
 * part first, lets the master's state react, then puts the rotated template blocks back. Instances
 * come only from the Builder, and rotated shapes are computed lazily and cached per position and
 * facing.
 */
package com.renvorio.engineeredcomputation.multiblock.core;

import com.renvorio.engineeredcomputation.EngineeredComputation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The static description of an assemblable multiblock.
 *
 * <p>A multiblock is a structure template plus the metadata needed to form it in the world:
 * the master position, the trigger position the player clicks, and the collision shape of
 * each part.
 *
 * <p>Per-multiblock runtime state lives in the {@link MultiblockState}.
 */
public final class MultiblockDefinition<S extends MultiblockState> {

    private final ResourceLocation templateLocation;
    private final BlockPos masterPos;
    private final BlockPos triggerPos;
    /**
     * Maps a position in template coordinates to its unrotated shape; the Builder's default
     * returns the same shape for every position.
     */
    private final Function<BlockPos, VoxelShape> shapes;
    private final Function<MultiblockStateHost, S> stateFactory;
    private final Supplier<? extends Block> partBlock;
    private final Supplier<? extends Block> templateBlock;
    private final boolean ticking;

    /**
     * Memoizes rotated shapes per position and facing, and entries are never removed, so its size
     * is bounded by the distinct pairs ever passed to shapeAt.
     */
    private final Map<ShapeKey, VoxelShape> shapeCache = new ConcurrentHashMap<>();

    /**
     * Cached read of the template; it is rebuilt when the level hands back a different template
     * instance.
     */
    @Nullable
    private volatile LoadedTemplate loaded;

    /**
     * Each required value the Builder left unset throws NullPointerException here; shapes is not
     * checked because the Builder gives it a default, and ticking stays false unless ticking() was
     * called.
     */
    private MultiblockDefinition(Builder<S> builder) {
        this.templateLocation = Objects.requireNonNull(builder.templateLocation);
        this.masterPos = Objects.requireNonNull(builder.masterPos);
        this.triggerPos = Objects.requireNonNull(builder.triggerPos);
        this.shapes = builder.shapes;
        this.stateFactory = Objects.requireNonNull(builder.stateFactory);
        this.partBlock = Objects.requireNonNull(builder.partBlock);
        this.templateBlock = Objects.requireNonNull(builder.templateBlock);
        this.ticking = builder.ticking;
    }

    public static <S extends MultiblockState> Builder<S> builder(ResourceLocation templateLocation) {
        return new Builder<S>(templateLocation);
    }

    public BlockPos masterPos() {
        return masterPos;
    }

    public Block partBlock() {
        return partBlock.get();
    }

    public Block templateBlock() {
        return templateBlock.get();
    }

    public boolean isTicking() {
        return ticking;
    }

    /**
     * Package-private factory that gives a host its own state object from the Builder's state
     * function.
     */
    S createState(MultiblockStateHost host) {
        return stateFactory.apply(host);
    }

    /**
     * @return the collision/interaction shape for a block at {@code posInMultiblock}, rotated to face {@code facing}
     */
    public VoxelShape shapeAt(BlockPos posInMultiblock, Direction facing) {
        // The rotation runs only on the first request for a key; because ShapeKey is a record,
        // later calls with an equal position and facing return the cached shape.
        return shapeCache.computeIfAbsent(new ShapeKey(posInMultiblock, facing),
                key -> MultiblockOrientation.rotateShape(shapes.apply(key.pos()), key.facing()));
    }

    /**
     * Tries to form this multiblock when its trigger block is clicked on a horizontal side.
     *
     * <p>The multiblock faces away from the clicked side, so it may face any of the four
     * horizontal directions. Every template block must be present before anything is replaced.
     */
    public boolean tryForm(Level level, BlockPos clicked, Direction side) {
        // Forming happens only on the server, and clicks on a top or bottom face are rejected
        // because the facing must be horizontal.
        if (!(level instanceof ServerLevel serverLevel) || side.m_122434_() == Direction.Axis.Y) {
            return false;
        }

        LoadedTemplate template = getTemplate(serverLevel);
        // Only the block type of the clicked block is compared with the trigger, not its full
        // state; a missing template or trigger also ends here.
        if (template == null || !level.m_8055_(clicked).m_60713_(template.trigger().m_60734_())) {
            return false;
        }

        // The multiblock faces away from the clicked side, so clicking a block's north face gives
        // a facing of south.
        Direction facing = side.m_122424_();
        // The origin is the clicked position minus the trigger's rotated offset; for example, a
        // rotated offset of (2,0,1) from a click at (10,64,10) gives an origin of (8,64,9).
        BlockPos origin = clicked.m_121996_(MultiblockOrientation.toWorldOffset(triggerPos, facing));

        // This first pass only reads, so any mismatch returns false with the world unchanged.
        for (StructureTemplate.StructureBlockInfo info : template.blocks()) {
            BlockPos here = origin.m_121955_(MultiblockOrientation.toWorldOffset(info.f_74675_(), facing));
            if (!level.m_8055_(here).m_60713_(info.f_74676_().m_60734_())) {
                return false;
            }
        }

        // Every part gets the same state with only FACING set, so a part learns its place in the
        // layout solely through initialize on its block entity.
        BlockState partState = partBlock().m_49966_().m_61124_(MultiblockPartBlock.FACING, facing);
        List<BlockPos> placed = new ArrayList<>();
        // Holds the states being replaced, index-aligned with placed so the notify loop can pass
        // each old state with its position.
        List<BlockState> replaced = new ArrayList<>();
        for (StructureTemplate.StructureBlockInfo info : template.blocks()) {
            BlockPos here = origin.m_121955_(MultiblockOrientation.toWorldOffset(info.f_74675_(), facing));
            replaced.add(level.m_8055_(here));
            // Place quietly so no part is announced before it knows its position in the multiblock.
            level.m_7731_(here, partState, 4);
            // A position whose block entity is not a part block entity is still placed and
            // notified, but is never initialized.
            if (level.m_7702_(here) instanceof MultiblockPartBlockEntity part) {
                part.initialize(info.f_74675_());
            }
            placed.add(here);
        }

        // Notify only once every part has been placed and initialized.
        for (int i = 0; i < placed.size(); i++) {
            level.markAndNotifyBlock(
                    placed.get(i), level.m_46745_(placed.get(i)), replaced.get(i), partState, 3, 512);
        }

        // Packets are sent explicitly so watching clients receive each part's state and block
        // entity data after the quiet placement.
        sendToWatchers(serverLevel, placed);
        return true;
    }

    /**
     * Sends each part's block state and block entity data to the players watching its chunk.
     */
    private static void sendToWatchers(ServerLevel level, List<BlockPos> placed) {
        for (BlockPos pos : placed) {
            // Players tracking the chunk that holds this part; when there are none, no packet is
            // built.
            List<ServerPlayer> watching = level.m_7726_().f_8325_.m_183262_(new ChunkPos(pos), false);
            if (watching.isEmpty()) {
                continue;
            }

            ClientboundBlockUpdatePacket packet = new ClientboundBlockUpdatePacket(level, pos);
            // The part's own update packet, which may be null; only a non-null packet is sent
            // after the block update.
            Packet<?> data = level.m_7702_(pos) instanceof MultiblockPartBlockEntity part
                    ? part.m_58483_() : null;
            for (ServerPlayer player : watching) {
                player.f_8906_.m_9829_(packet);
                if (data != null) {
                    player.f_8906_.m_9829_(data);
                }
            }
        }
    }

    /**
     * Removes this multiblock, called when one of its parts is broken.
     */
    public void disassemble(Level level, MultiblockPartBlockEntity broken) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        LoadedTemplate template = getTemplate(serverLevel);
        if (template == null) {
            return;
        }

        // Positions are rebuilt from the facing and master position stored in the broken part, so
        // the trigger position plays no role here.
        Direction facing = broken.getFacing();
        BlockPos masterWorldPos = broken.getMasterPos();
        BlockPos origin = masterWorldPos.m_121996_(
                MultiblockOrientation.toWorldOffset(masterPos, facing));

        List<BlockPos> positions = new ArrayList<>(template.blocks().size());
        for (StructureTemplate.StructureBlockInfo info : template.blocks()) {
            positions.add(origin.m_121955_(MultiblockOrientation.toWorldOffset(info.f_74675_(), facing)));
        }

        // Mark every part as disassembling before any block is replaced, so the neighbour
        // updates caused by the replacements don't start another disassembly.
        broken.markDisassembling();
        // Only parts that belong to this definition are marked, and this happens before any block
        // is replaced.
        for (BlockPos pos : positions) {
            if (level.m_7702_(pos) instanceof MultiblockPartBlockEntity part && part.getDefinition() == this) {
                part.markDisassembling();
            }
        }

        // The master's state hook runs only when a master and its state exist; otherwise
        // disassembly continues without it.
        MultiblockPartBlockEntity master = broken.isMaster() ? broken : broken.getMaster();
        if (master != null && master.getState() != null) {
            master.getState().onDisassemble(master.getContext());
        }

        Rotation rotation = MultiblockOrientation.rotationFor(facing);
        // positions is index-aligned with template.blocks(), so index i picks the original block
        // state for each position.
        for (int i = 0; i < positions.size(); i++) {
            BlockPos pos = positions.get(i);
            if (pos.equals(broken.m_58899_())) {
                // The broken block is not restored.
                continue;
            }
            // Only positions that still hold the part block are restored; anything else found
            // there is left alone.
            if (level.m_8055_(pos).m_60713_(partBlock())) {
                level.m_46597_(pos,
                        template.blocks().get(i).f_74676_().m_60717_(rotation));
            }
        }
    }

    /**
     * @return the template's block at {@code posInMultiblock}, rotated for {@code facing};
     *         {@code null} if the template is unavailable or has no block there
     */
    @Nullable
    public BlockState getOriginalBlock(ServerLevel level, BlockPos posInMultiblock, Direction facing) {
        LoadedTemplate template = getTemplate(level);
        if (template == null) {
            return null;
        }
        for (StructureTemplate.StructureBlockInfo info : template.blocks()) {
            if (info.f_74675_().equals(posInMultiblock)) {
                return info.f_74676_().m_60717_(MultiblockOrientation.rotationFor(facing));
            }
        }
        return null;
    }

    @Nullable
    private LoadedTemplate getTemplate(ServerLevel level) {
        // The template is looked up by location on every call; when it is missing, this logs and
        // returns null, and every caller then does nothing.
        StructureTemplate source = level.m_215082_()
                .m_230407_(templateLocation)
                .orElse(null);
        if (source == null) {
            EngineeredComputation.LOGGER.error("Multiblock template {} does not exist", templateLocation);
            return null;
        }

        LoadedTemplate current = loaded;
        // Identity comparison: a newly loaded template instance forces the blocks to be read
        // again.
        if (current != null && current.source() == source) {
            return current;
        }

        // Read the non-air blocks straight from the template's saved palette.
        List<StructureTemplate.StructureBlockInfo> blocks =
                readBlocks(source, level.m_246945_(Registries.f_256747_));

        // The loop does not stop at the first match, so if several entries share the trigger
        // position the last one wins.
        BlockState trigger = null;
        for (StructureTemplate.StructureBlockInfo info : blocks) {
            if (info.f_74675_().equals(triggerPos)) {
                trigger = info.f_74676_();
            }
        }

        if (trigger == null) {
            EngineeredComputation.LOGGER.error(
                    "Multiblock template {} has no block at its trigger position {}", templateLocation, triggerPos);
            return null;
        }

        // The block list is stored as an immutable copy, so callers cannot change the cached
        // layout.
        current = new LoadedTemplate(source, List.copyOf(blocks), trigger);
        loaded = current;
        return current;
    }

    private static List<StructureTemplate.StructureBlockInfo> readBlocks(
            StructureTemplate template, HolderGetter<Block> blockLookup) {
        // The template is saved to NBT; when it has several palettes only the first is read,
        // otherwise the single palette list is used.
        CompoundTag tag = template.m_74618_(new CompoundTag());
        ListTag paletteTag = tag.m_128425_("palettes", Tag.TAG_LIST)
                ? tag.m_128437_("palettes", Tag.TAG_LIST).m_128744_(0)
                : tag.m_128437_("palette", Tag.TAG_COMPOUND);

        List<BlockState> palette = new ArrayList<>(paletteTag.size());
        for (int i = 0; i < paletteTag.size(); i++) {
            palette.add(NbtUtils.m_247651_(blockLookup, paletteTag.m_128728_(i)));
        }

        ListTag blocksTag = tag.m_128437_("blocks", Tag.TAG_COMPOUND);
        List<StructureTemplate.StructureBlockInfo> blocks = new ArrayList<>(blocksTag.size());
        for (int i = 0; i < blocksTag.size(); i++) {
            CompoundTag blockTag = blocksTag.m_128728_(i);
            ListTag posTag = blockTag.m_128437_("pos", Tag.TAG_INT);
            // Each block entry points into the palette by index, and its position is read from
            // three ints in x, y, z order.
            BlockState state = palette.get(blockTag.m_128451_("state"));
            // Air entries are dropped, so air in the template is neither checked when forming nor
            // restored when disassembling.
            if (!state.m_60795_()) {
                blocks.add(new StructureTemplate.StructureBlockInfo(
                        new BlockPos(posTag.m_128763_(0), posTag.m_128763_(1), posTag.m_128763_(2)),
                        state,
                        null));
            }
        }

        return blocks;
    }

    /**
     * Keeps the source template next to the blocks read from it, so getTemplate can tell whether
     * the cache is still current.
     */
    private record LoadedTemplate(
            StructureTemplate source,
            List<StructureTemplate.StructureBlockInfo> blocks,
            BlockState trigger) {}

    /**
     * Cache key for shapeCache; record equality makes equal position and facing pairs share one
     * entry.
     */
    private record ShapeKey(BlockPos pos, Direction facing) {}

    public static final class Builder<S extends MultiblockState> {

        private final ResourceLocation templateLocation;
        private BlockPos masterPos;
        private BlockPos triggerPos;
        /**
         * The default shape, used when shapes(...) is never called.
         */
        private Function<BlockPos, VoxelShape> shapes = pos -> Shapes.m_83144_();
        private Function<MultiblockStateHost, S> stateFactory;
        private Supplier<? extends Block> partBlock;
        private Supplier<? extends Block> templateBlock;
        private boolean ticking;

        private Builder(ResourceLocation templateLocation) {
            this.templateLocation = templateLocation;
        }

        /**
         * @param master  the master block's position in the multiblock coordinate system
         * @param trigger the position in the multiblock coordinate system of the block that is
         *                clicked to form the multiblock
         */
        public Builder<S> positions(BlockPos master, BlockPos trigger) {
            this.masterPos = master;
            this.triggerPos = trigger;
            return this;
        }

        public Builder<S> shapes(Function<BlockPos, VoxelShape> shapes) {
            this.shapes = shapes;
            return this;
        }

        public Builder<S> state(Function<MultiblockStateHost, S> stateFactory) {
            this.stateFactory = stateFactory;
            return this;
        }

        public Builder<S> blocks(Supplier<? extends Block> partBlock, Supplier<? extends Block> templateBlock) {
            this.partBlock = partBlock;
            this.templateBlock = templateBlock;
            return this;
        }

        public Builder<S> ticking() {
            this.ticking = true;
            return this;
        }

        /**
         * The constructor's null checks reject a Builder whose positions, state or blocks were
         * never set.
         */
        public MultiblockDefinition<S> build() {
            return new MultiblockDefinition<S>(this);
        }
    }
}
