/*
 * Registers one multiblock part block per era drive plus a part block for each standalone machine.
 * Each block gets a MultiblockDefinition built from that machine's geometry, casing and state
 * factory, and one part block-entity type covers all of those blocks. Everything runs in static
 * field initialisers, so field order matters: the drive block map must exist before the drives are
 * registered. Each block fetches its definition lazily through a supplier, because the definition
 * field is still unassigned when the block is registered. At run time networkMember and tubeMember
 * resolve a part's master, take the member from its state and filter outward sides through the
 * geometry's declared connectors, while all and formable list definitions by shape count.
 */
package com.renvorio.engineeredcomputation.registration;

import com.renvorio.engineeredcomputation.crafting.CraftingComputerState;
import com.renvorio.engineeredcomputation.crafting.DataProcessorState;
import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.era.EraDrive;
import com.renvorio.engineeredcomputation.era.EraDriveGeometry;
import com.renvorio.engineeredcomputation.era.EraMachine;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockDefinition;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockOrientation;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlock;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;
import com.renvorio.engineeredcomputation.multiblock.era.EraDriveState;
import com.renvorio.engineeredcomputation.network.NetworkMember;
import com.renvorio.engineeredcomputation.pneumatic.TubeMember;
import com.renvorio.engineeredcomputation.storage.StorageRole;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * The multiblocks of Engineered Computation: one part block and one
 * definition per era drive, plus the crafting computer and the data
 * processor, all sharing a single part block-entity type.
 */
public final class ECMultiblocks {

    /** Shared by every part block; pistons cannot push parts. */
    private static final BlockBehaviour.Properties PART_PROPERTIES = BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283906_)
            .m_60913_(5.0F, 6.0F)
            .m_60918_(SoundType.f_56743_)
            .m_60999_()
            .m_60955_()
            .m_280606_()
            .m_60971_((state, level, pos) -> false)
            .m_278166_(PushReaction.BLOCK);

    /** Every drive's part block, keyed by drive. */
    private static final Map<EraDrive, RegistryObject<MultiblockPartBlock>> ERA_DRIVE_BLOCKS = new EnumMap<>(EraDrive.class);

    /** One definition per drive. */
    public static final Map<EraDrive, MultiblockDefinition<EraDriveState>> ERA_DRIVES = registerEraDrives();

    /**
     * Registers the drive's part block under its block name and records it in ERA_DRIVE_BLOCKS so
     * the part block-entity type can list it later; the block's definition supplier reads
     * ERA_DRIVES only when invoked, because this method runs while ERA_DRIVES is still being
     * initialised and that field is null.
     */
    private static RegistryObject<MultiblockPartBlock> registerEraDriveBlock(
            EraDrive drive) {
        RegistryObject<MultiblockPartBlock> block = com.renvorio.engineeredcomputation.registration.ECRegistrationHolder.BLOCKS.register(
                drive.blockName(),
                () -> new MultiblockPartBlock(PART_PROPERTIES, () -> ERA_DRIVES.get(drive))
        );
        ERA_DRIVE_BLOCKS.put(drive, block);
        return block;
    }

    /**
     * Walks every EraDrive in declaration order, registering its block and building a definition
     * from the drive's master and trigger positions, per-position shapes and era casing, with each
     * state created for the drive it belongs to; it must stay below ERA_DRIVE_BLOCKS, which
     * registerEraDriveBlock writes into directly.
     */
    private static Map<EraDrive, MultiblockDefinition<EraDriveState>> registerEraDrives() {
        Map<EraDrive, MultiblockDefinition<EraDriveState>> drives = new EnumMap<>(EraDrive.class);
        for (EraDrive drive : EraDrive.values()) {
            RegistryObject<MultiblockPartBlock> block = registerEraDriveBlock(drive);
            EraDriveGeometry geometry = drive.geometry();
            MultiblockDefinition.Builder<EraDriveState> builder = MultiblockDefinition.<EraDriveState>builder(id("multiblocks/" + drive.blockName()))
                    .positions(geometry.master(), geometry.trigger())
                    .shapes(geometry::shapeAt)
                    .blocks(block, ECContent.casing(drive.era()))
                    .state(host -> new EraDriveState(drive, host));
            // bulk storage and punchcard drives tick
            if (StorageRole.of(drive.era()) == StorageRole.BULK || drive.era() == ComputerEra.PUNCHCARD) builder.ticking();
            drives.put(drive, builder.build());
        }
        // The returned map is read-only, and its EnumMap iteration follows enum declaration order,
        // which all() keeps for drives with equal shape counts.
        return Collections.unmodifiableMap(drives);
    }

    /**
     * Declared before CRAFTING_COMPUTER because that definition's builder takes this
     * RegistryObject; the supplier reads ECMultiblocks.CRAFTING_COMPUTER only later, when the
     * block is actually constructed, by which time the field is assigned.
     */
    private static final RegistryObject<MultiblockPartBlock> CRAFTING_COMPUTER_BLOCK = ECRegistrationHolder.BLOCKS.register(
            EraMachine.CRAFTING_COMPUTER.blockName(),
            () -> new MultiblockPartBlock(PART_PROPERTIES, () -> ECMultiblocks.CRAFTING_COMPUTER));

    /**
     * Unlike the drives, whose ticking depends on era, this definition always ticks, and its state
     * is built from whatever the state callback passes with no drive argument.
     */
    public static final com.renvorio.engineeredcomputation.multiblock.core.MultiblockDefinition<CraftingComputerState> CRAFTING_COMPUTER = MultiblockDefinition.<CraftingComputerState>builder(
                    id("multiblocks/" + EraMachine.CRAFTING_COMPUTER.blockName())
            )
            .positions(EraMachine.CRAFTING_COMPUTER.geometry().master(), EraMachine.CRAFTING_COMPUTER.geometry().trigger())
            .shapes(EraMachine.CRAFTING_COMPUTER.geometry()::shapeAt)
            .blocks(CRAFTING_COMPUTER_BLOCK, com.renvorio.engineeredcomputation.registration.ECContent.casing(EraMachine.CRAFTING_COMPUTER.era()))
            .state(CraftingComputerState::new)
            .ticking()
            .build();

    /**
     * Same ordering rule as the crafting computer block: registered before DATA_PROCESSOR, with
     * the definition looked up lazily through the supplier.
     */
    private static final RegistryObject<MultiblockPartBlock> DATA_PROCESSOR_BLOCK = ECRegistrationHolder.BLOCKS.register(
            EraMachine.DATA_PROCESSOR.blockName(),
            () -> new MultiblockPartBlock(PART_PROPERTIES, () -> ECMultiblocks.DATA_PROCESSOR));

    /**
     * Takes the dedicated processor casing instead of looking up an era casing from the machine's
     * era, and always ticks.
     */
    public static final com.renvorio.engineeredcomputation.multiblock.core.MultiblockDefinition<DataProcessorState> DATA_PROCESSOR = MultiblockDefinition.<DataProcessorState>builder(
                    id("multiblocks/" + EraMachine.DATA_PROCESSOR.blockName())
            )
            .positions(EraMachine.DATA_PROCESSOR.geometry().master(), EraMachine.DATA_PROCESSOR.geometry().trigger())
            .shapes(EraMachine.DATA_PROCESSOR.geometry()::shapeAt)
            .blocks(DATA_PROCESSOR_BLOCK, com.renvorio.engineeredcomputation.registration.ECContent.PROCESSOR_CASING)
            .state(DataProcessorState::new)
            .ticking()
            .build();

    /**
     * One block-entity type shared by every part block; the supplier runs at block-entity
     * registration and resolves each RegistryObject then, so every drive block in ERA_DRIVE_BLOCKS
     * and both machine blocks must already be registered, and any new part block has to join this
     * stream to be valid for the type.
     */
    public static final RegistryObject<BlockEntityType<MultiblockPartBlockEntity>> PART_BLOCK_ENTITY =
            ECRegistrationHolder.BLOCK_ENTITIES.register("multiblock_part", () -> BlockEntityType.Builder.m_155273_(
                            MultiblockPartBlockEntity::new,
                            Stream.concat(
                                            ERA_DRIVE_BLOCKS.values().stream(),
                                            Stream.of(com.renvorio.engineeredcomputation.registration.ECMultiblocks.CRAFTING_COMPUTER_BLOCK,
                                                    com.renvorio.engineeredcomputation.registration.ECMultiblocks.DATA_PROCESSOR_BLOCK)
                                    ).map(RegistryObject::get)
                                    .toArray(MultiblockPartBlock[]::new))
                    .m_58966_(null));

    /**
     * Every multiblock id sits in the mod's namespace; callers supply the multiblocks/ prefix
     * followed by a block name.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("engineered_computation", path);
    }

    private ECMultiblocks() {
    }

    public static void init() {
        // touching this class runs the registrations above
    }

    /** The registered era drives, largest geometry first. */
    public static java.util.List<com.renvorio.engineeredcomputation.multiblock.core.MultiblockDefinition<EraDriveState>> all() {
        // Negating the shape count turns the ascending comparator into largest-first: counts 12
        // and 8 become -12 and -8, so the 12-shape drive comes first; equal counts keep
        // declaration order because sorted is stable on this ordered stream, and toList returns an
        // unmodifiable list.
        return ERA_DRIVES.entrySet().stream()
                .sorted(java.util.Comparator.comparingInt(entry -> -entry.getKey().geometry().shapes().size()))
                .map(Map.Entry::getValue)
                .toList();
    }

    /** Every formable definition, largest footprint first. */
    public static java.util.List<com.renvorio.engineeredcomputation.multiblock.core.MultiblockDefinition<?>> formable() {
        // Copies all() into a mutable ArrayList, so each call returns a fresh list, then re-sorts
        // because the two machines are appended at the end whatever their size; List.sort is
        // stable, so ties keep drives ahead of the crafting computer, which stays ahead of the
        // data processor.
        java.util.List<com.renvorio.engineeredcomputation.multiblock.core.MultiblockDefinition<?>> all =
                new java.util.ArrayList<>(all());
        all.add(CRAFTING_COMPUTER);
        all.add(DATA_PROCESSOR);
        // Largest geometry first.
        all.sort(java.util.Comparator.comparingInt(
                definition -> -geometryOf(definition).shapes().size()));
        return all;
    }

    private static com.renvorio.engineeredcomputation.era.EraDriveGeometry geometryOf(
            com.renvorio.engineeredcomputation.multiblock.core.MultiblockDefinition<?> definition) {
        // Recovers the geometry for sorting: drives map back through driveOf, the data processor
        // is matched by identity, and any other definition falls through to the crafting
        // computer's geometry.
        com.renvorio.engineeredcomputation.era.EraDrive drive = driveOf(definition);
        if (drive != null) return drive.geometry();
        return definition == DATA_PROCESSOR ? com.renvorio.engineeredcomputation.era.EraMachine.DATA_PROCESSOR.geometry()
                : com.renvorio.engineeredcomputation.era.EraMachine.CRAFTING_COMPUTER.geometry();
    }

    /** The drive a definition is, or {@code null} for the standalone
     *  machines. */
    @Nullable
    public static EraDrive driveOf(MultiblockDefinition<?> definition) {
        // Compares by reference, so only the exact instances built in registerEraDrives match; the
        // two machine definitions and anything else yield null.
        for (Map.Entry<EraDrive, MultiblockDefinition<EraDriveState>> entry : ERA_DRIVES.entrySet()) {
            if (entry.getValue() == definition) return entry.getKey();
        }
        return null;
    }

    public static void register(IEventBus modEventBus) {
    }

    /**
     * The network face of a multiblock part, or {@code null}.
     *
     * <p>Punchcard drives never join the network. A side facing out of
     * the structure only connects where the geometry declares a
     * connector.</p>
     */
    @Nullable
    public static NetworkMember networkMember(MultiblockPartBlockEntity part, @Nullable Direction side) {
        // Only the master holds the machine state, so every part resolves it first; a part with no
        // master exposes nothing.
        MultiblockPartBlockEntity master = part.getMaster();
        if (master == null) return null;
        NetworkMember member;
        EraDriveGeometry geometry;
        // Each branch pairs the state that serves as the NetworkMember with the geometry whose
        // connectors gate outward sides; a state of any other type exposes nothing.
        if (master.getState() instanceof EraDriveState drive) {
            // punchcard drives join the tube network instead
            if (drive.getEra() == ComputerEra.PUNCHCARD) return null;
            member = drive;
            geometry = drive.getDrive().geometry();
        } else if (master.getState() instanceof CraftingComputerState computer) {
            member = computer;
            geometry = EraMachine.CRAFTING_COMPUTER.geometry();
        } else if (master.getState() instanceof DataProcessorState processor) {
            member = processor;
            geometry = EraMachine.DATA_PROCESSOR.geometry();
        } else {
            return null;
        }
        // a null side or a side inside the structure always gets the member
        if (side != null && !isSameStructure(part, side)) {
            // The side arrives in world orientation and is turned back into the unrotated
            // template's frame using this part's FACING, so it can be checked against the
            // connectors declared at the part's position in the multiblock.
            Direction facing = part.m_58900_().m_61143_(MultiblockPartBlock.FACING);
            Direction templateSide = MultiblockOrientation.toTemplateSide(side, facing);
            return geometry.connectsOn(part.getPosInMultiblock(), templateSide) ? member : null;
        }
        return member;
    }

    /** A tube carrier destination, but only of the punchcard drive. */
    @Nullable
    public static TubeMember tubeMember(MultiblockPartBlockEntity part, @Nullable Direction side) {
        // Mirrors networkMember for the tube network: only a formed punchcard drive answers, the
        // same inward and outward side rule applies, and the only member returned is
        // TubeMember.END.
        MultiblockPartBlockEntity master = part.getMaster();
        if (master == null || !(master.getState() instanceof EraDriveState drive)
                || drive.getEra() != ComputerEra.PUNCHCARD) return null;
        if (side != null && !isSameStructure(part, side)) {
            Direction facing = part.m_58900_().m_61143_(MultiblockPartBlock.FACING);
            return drive.getDrive().geometry().connectsOn(part.getPosInMultiblock(),
                    MultiblockOrientation.toTemplateSide(side, facing)) ? TubeMember.END : null;
        }
        return TubeMember.END;
    }

    /** Another part of this structure on that side, judged by a shared
     *  master position. */
    private static boolean isSameStructure(MultiblockPartBlockEntity part, Direction side) {
        // False when the block entity has no level; otherwise it compares master positions with
        // the block entity one step along side, so two touching parts of different structures
        // count as an outside face.
        return part.m_58904_() != null
                && part.m_58904_().m_7702_(part.m_58899_().m_121945_(side)) instanceof MultiblockPartBlockEntity other
                && other.getMasterPos().equals(part.getMasterPos());
    }
}
