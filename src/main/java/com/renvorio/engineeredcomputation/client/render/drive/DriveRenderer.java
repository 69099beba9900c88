package com.renvorio.engineeredcomputation.client.render.drive;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renvorio.engineeredcomputation.client.render.AnimationClock;
import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.era.EraDrive;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockContext;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockOrientation;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;
import com.renvorio.engineeredcomputation.registration.ECCapabilities;
import com.renvorio.engineeredcomputation.registration.ECCatalogue;
import com.renvorio.engineeredcomputation.registration.ECDataCells;
import com.renvorio.engineeredcomputation.registration.ECMultiblocks;
import com.renvorio.engineeredcomputation.storage.cell.CellStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;
import java.util.function.IntUnaryOperator;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.BlockModelRotation;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.model.IQuadTransformer;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Renders a multiblock drive's removable media — floppies, card decks, drums,
 * disk packs and tape reels — and its status lamps, from the master part.
 */
public class DriveRenderer implements BlockEntityRenderer<MultiblockPartBlockEntity> {

    static final List<ResourceLocation> FLOPPY_DISKS = tiered("block/era5_floppy_workstation_disk", ComputerEra.FLOPPY);
    static final ResourceLocation FLOPPY_LIGHT = id("block/era5_floppy_workstation_light");
    static final List<ResourceLocation> BANK_FLOPPY_DISKS = tiered("block/era5_floppy_bank_disk", ComputerEra.FLOPPY);
    static final ResourceLocation BANK_FLOPPY_LIGHT = id("block/era5_floppy_bank_light");
    /**
     * The bank's bay that its disk and light models are placed at; the other
     * bays are offset from it.
     */
    private static final int BANK_MODELLED_SLOT = 2;
    static final List<ResourceLocation> PROCESSOR_FLOPPY_DISKS = tiered("block/era5_floppy_processor_disk", ComputerEra.FLOPPY);
    static final ResourceLocation PROCESSOR_FLOPPY_LIGHT = id("block/era5_floppy_processor_light");

    /** Where each compact bay sits, in model pixels, in compact-slot order. */
    private static final Map<EraDrive, List<Vector3f>> COMPACT_BAYS = Map.of(
        // The processor's two bays.
        EraDrive.FLOPPY_PROCESSOR,
        List.of(new Vector3f(0f, 19f, -15f), new Vector3f(-8f, 19f, -15f)),
        // The compact bay's four.
        EraDrive.COMPACT_FLOPPY_BAY,
        List.of(new Vector3f(0f, 22f, 1f), new Vector3f(-8f, 22f, 1f),
                new Vector3f(0f, 16f, 1f), new Vector3f(-8f, 16f, 1f)));
    /** How far a compact disk slides out, in blocks. */
    private static final float COMPACT_SLIDE = 0.125f;

    static final ResourceLocation COMPUTER_DISK = id("block/era5_crafting_computer_disk_1");
    static final ResourceLocation COMPUTER_LIGHT = id("block/era5_crafting_computer_light");
    /** Vertical spacing between the computer's bays. */
    private static final float COMPUTER_BAY_STEP = 0.625f;
    /** Horizontal offset of the computer's second bay column. */
    private static final float COMPUTER_COLUMN_STEP = 2f;
    /** Bays per column on the computer's face. */
    private static final int COMPUTER_COLUMN_BAYS = 4;

    /**
     * The deck count is fixed at four rather than taken from an era's cells.
     */
    static final List<ResourceLocation> CARD_DECKS = tiered("block/era1_card_deck", ECCatalogue.DECK_TIERS);
    /**
     * Each deck bay steps up and back. Slot 2, for example, sits at y 0.375 and z -0.75 before
     * sliding.
     */
    private static final float DECK_STEP_Y = 0.1875f;
    private static final float DECK_STEP_Z = 0.375f;
    /** How far a deck rises when slid out. */
    private static final float DECK_DROP = 0.5f;

    static final List<ResourceLocation> BANK_DRUMS = tiered("block/era2_drum_bank_drum", ComputerEra.DRUM);
    /** Vertical spacing between drums. */
    private static final float DRUM_STEP_Y = 0.5625f;
    /** Height of the drum's spin axis. */
    private static final float DRUM_AXIS_Y = 1.4375f;
    /** Depth of the drum's spin axis. */
    private static final float DRUM_AXIS_Z = 1.25f;
    /** How far a drum slides out. */
    private static final float DRUM_SLIDE = 0.75f;
    /** Revolutions per second of a networked drum. */
    private static final float DRUM_TURNS = 0.5f;

    static final ResourceLocation PROCESSOR_LAMP = id("block/era5_data_processor_light");
    /** Spacing of the processor's 3x3 lamp grid. */
    private static final float PROCESSOR_LAMP_STEP = 0.125f;

    /** Vertical spacing between floppy bays. */
    private static final float FLOPPY_BAY_STEP = 0.5625f; // 9/16
    /** Block-space travel of an out-slid floppy: 5px of a 16px model. */
    private static final float FLOPPY_SLIDE = 0.3125f;

    /** How far the master's render box reaches past its block. */
    private static final int RENDER_REACH = 5;

    /**
     * Animation state lives in these per-renderer objects, keyed by part, so it survives between
     * frames.
     */
    private final DiskPackAnimation diskPack = new DiskPackAnimation();
    private final TapeReels tapeReels = new TapeReels();
    private final FloppyBays floppyBays = new FloppyBays();
    /** Mesh centre per model, measured from its quads. */
    private final Map<BakedModel, Vector3f> centres = new WeakHashMap<>();

    public DriveRenderer(BlockEntityRendererProvider.Context context) {
    }

    /** Every model this renderer can draw, as standalone model locations. */
    public static List<ModelResourceLocation> models() {
        // Every model drawn must appear here, because draw fetches them as standalone models and
        // nothing else registers them.
        return java.util.stream.Stream.of(FLOPPY_DISKS.stream(), BANK_FLOPPY_DISKS.stream(), CARD_DECKS.stream(), BANK_DRUMS.stream(),
                PROCESSOR_FLOPPY_DISKS.stream(),
            Stream.of(FLOPPY_LIGHT, BANK_FLOPPY_LIGHT, PROCESSOR_FLOPPY_LIGHT, COMPUTER_DISK, COMPUTER_LIGHT, PROCESSOR_LAMP), DiskPackAnimation.models().stream())
            .flatMap(model -> model)
            .map(ModelResourceLocation::standalone)
            .toList();
    }

    @Override
    public void render(MultiblockPartBlockEntity part, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Only the master draws, so a multiblock is drawn once. The level check also covers
        // lightAt and isNetworked, which read it without checking.
        if (!part.isMaster() || part.getLevel() == null) return;

        if (part.getDefinition() == ECMultiblocks.CRAFTING_COMPUTER) {
            drawComputerBays(part, partialTick, pose, buffers, packedOverlay);
            return;
        }
        if (part.getDefinition() == ECMultiblocks.DATA_PROCESSOR) {
            drawProcessorLamps(part, pose, buffers, packedOverlay);
            return;
        }

        EraDrive drive = ECMultiblocks.driveOf(part.getDefinition());
        // Bit n set means slot n holds a cartridge.
        int filled = part.getClientSyncData().getInt("filled_slots");

        switch (drive) {
            case FLOPPY_WORKSTATION -> drawFloppies(part, drive, FLOPPY_DISKS, FLOPPY_LIGHT, 0, filled, partialTick, pose, buffers, packedOverlay);
            case FLOPPY_BANK -> drawFloppies(part, drive, BANK_FLOPPY_DISKS, BANK_FLOPPY_LIGHT, BANK_MODELLED_SLOT, filled, partialTick, pose, buffers, packedOverlay);
            case FLOPPY_PROCESSOR, COMPACT_FLOPPY_BAY ->
                drawFloppies(part, drive, PROCESSOR_FLOPPY_DISKS, PROCESSOR_FLOPPY_LIGHT, 0, filled, partialTick, pose, buffers, packedOverlay);
            // Any set bit counts as loaded; the disk pack has a single load state.
            case DISK_MAINFRAME -> diskPack.render(this, part, DiskPackAnimation.MAINFRAME, filled != 0, isNetworked(part, drive), partialTick, pose, buffers, packedOverlay);
            case DISK_BANK -> diskPack.render(this, part, DiskPackAnimation.BANK, filled != 0, isNetworked(part, drive), partialTick, pose, buffers, packedOverlay);
            case TAPE_DRIVE -> tapeReels.render(
                part, isNetworked(part, drive), partialTick, pose, buffers, packedOverlay);
            case PUNCHCARD_VAULT -> drawDecks(part, drive, filled, partialTick, pose, buffers, packedOverlay);
            case DRUM_BANK -> drawDrums(part, drive, filled, partialTick, pose, buffers, packedOverlay);
            // A definition with no drive gives null, which would make the switch throw without the
            // null case.
            case null, default -> {}
        }
    }

    /**
     * Draws a floppy drive's disks, sliding with their fill state, and each
     * bay's status light.
     */
    private void drawFloppies(
        MultiblockPartBlockEntity part, EraDrive drive,
        List<ResourceLocation> disks, ResourceLocation light, int modelledSlot,
        int filled, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedOverlay
    ) {
        int status = part.getClientSyncData().getInt("cell_status");
        // Each slot's tier is a 4-bit field stored plus one, so zero means unknown.
        int tierBits = part.getClientSyncData().getInt("cell_tiers");
        // Must run before floppyBays.tiers for the same part, because tiers reads the entry this
        // call creates.
        float[] out = floppyBays.slideOut(part, filled, drive.slots(), AnimationClock.now(part.getLevel(), partialTick));
        int[] seen = new int[drive.slots()];
        // For example, cell_tiers 0x320 gives slot 0 -1 (unknown), slot 1 tier 1 and slot 2 tier
        // 2. An int holds eight such fields.
        for (int slot = 0; slot < drive.slots(); slot++) seen[slot] = ((tierBits >> 4 * slot) & 0xF) - 1;
        // Unknown slots keep the tier last seen, so an ejecting disk keeps its model.
        int[] tiers = floppyBays.tiers(part, seen);

        for (int slot = 0; slot < drive.slots(); slot++) {
            // Compact bays have their own positions; see COMPACT_BAYS.
            if (drive.isCompactSlot(slot)) {
                drawCompactBay(part, drive, slot, tiers[slot], out[slot], CellStatus.unpack(status, slot), pose, buffers, packedOverlay);
                continue;
            }
            float slide = out[slot];
            // Offset from the modelled bay. For the bank, slot 0 sits 0.5625 * (0 - 2) = -1.125
            // blocks from the model's own bay.
            float bay = FLOPPY_BAY_STEP * (slot - modelledSlot);
            if (slide != FloppyBays.HIDDEN) {
                // Clamp to the models available.
                draw(part, disks.get(Math.min(tiers[slot], disks.size() - 1)),
                    new Matrix4f().translation(0F, bay, FLOPPY_SLIDE * slide),
                    pose, buffers, packedOverlay);
            }
            CellStatus cell = CellStatus.unpack(status, slot);
            // The light is drawn even when the bay is empty or the disk is hidden.
            draw(part, light, new Matrix4f().translation(0F, bay, 0F),
                pose, buffers, packedOverlay, quad -> QuadStyle.SOLID, 1f,
                FloppyBays.lightColour(cell), packed -> FloppyBays.lightLevel(cell, packed));
        }
    }

    /** A compact bay's disk, if shown, and its status light. */
    private void drawCompactBay(
        MultiblockPartBlockEntity part, EraDrive drive, int slot, int tier,
        float out, CellStatus cell, PoseStack pose, MultiBufferSource buffers, int packedOverlay
    ) {
        // This index assumes the compact slots are the last compactSlots() ones. With six slots,
        // four of them compact, slot 2 maps to bay 0.
        Vector3f at = COMPACT_BAYS.get(drive).get(slot - (drive.slots() - drive.compactSlots()));
        // Half a turn about the block's centre.
        Matrix4f turned = new Matrix4f().translation(0.5f, 0f, 0.5f).rotateY((float) Math.PI).translate(-0.5f, 0f, -0.5f);
        // Pixels become blocks with x and z negated: (-8, 19, -15) becomes (0.5, 1.1875, 0.9375).
        // The half turn is applied to the model before this offset.
        Matrix4f bay = new Matrix4f().translation(-at.x() / 16f, at.y() / 16f, -at.z() / 16f).mul(turned);

        if (out != FloppyBays.HIDDEN) {
            // Multiplied on the left, so the slide runs along the drive's z, not the turned
            // model's.
            draw(part, TerminalDiskRenderer.DISKS.get(Mth.clamp(tier, 0, TerminalDiskRenderer.DISKS.size() - 1)),
                new Matrix4f().translation(0f, 0f, COMPACT_SLIDE * out).mul(bay), pose, buffers, packedOverlay);
        }
        // The light is drawn whether or not the bay holds a disk.
        draw(part, TerminalDiskRenderer.LIGHT, bay, pose, buffers, packedOverlay,
            quad -> QuadStyle.SOLID, 1f, FloppyBays.lightColour(cell), l -> FloppyBays.lightLevel(cell, l));
    }

    /** The punch-card vault: a column of decks, one per bay, each its own model. */
    private void drawDecks(
        MultiblockPartBlockEntity part, EraDrive drive, int filled, float partialTick,
        PoseStack pose, MultiBufferSource buffers, int packedOverlay
    ) {
        int tierBits = part.getClientSyncData().getInt("cell_tiers");
        float[] out = floppyBays.slideOut(part, filled, drive.slots(), AnimationClock.now(part.getLevel(), partialTick));
        int[] seen = new int[drive.slots()];
        // The same 4-bit, plus-one decoding as for floppies.
        for (int slot = 0; slot < drive.slots(); slot++) seen[slot] = ((tierBits >> 4 * slot) & 0xF) - 1;
        int[] decks = floppyBays.tiers(part, seen);

        for (int slot = 0; slot < drive.slots(); slot++) {
            if (out[slot] == FloppyBays.HIDDEN) continue;
            draw(part, CARD_DECKS.get(Mth.clamp(decks[slot], 0, CARD_DECKS.size() - 1)),
                new Matrix4f().translation(0f,
                    DECK_STEP_Y * slot + DECK_DROP * out[slot],
                    -DECK_STEP_Z * slot),
                pose, buffers, packedOverlay);
        }
    }

    /**
     * The drum rack: each bay's drum slides out of its column, and spins while
     * the drive is networked.
     */
    private void drawDrums(
        MultiblockPartBlockEntity part, EraDrive drive, int filled, float partialTick,
        PoseStack pose, MultiBufferSource buffers, int packedOverlay
    ) {
        int tierBits = part.getClientSyncData().getInt("cell_tiers");
        // One clock for both the slide and the spin.
        double now = AnimationClock.now(part.getLevel(), partialTick);
        float[] out = floppyBays.slideOut(part, filled, drive.slots(), now);
        int[] seen = new int[drive.slots()];
        for (int slot = 0; slot < drive.slots(); slot++) seen[slot] = ((tierBits >> 4 * slot) & 0xF) - 1;
        int[] drums = floppyBays.tiers(part, seen);
        // The clock is in ticks, so /20 gives seconds, then turns, and % 1 keeps one turn's
        // fraction before radians. That keeps the float angle small. At 30 ticks: 0.75 turn, or
        // 3π/2.
        float spin = isNetworked(part, drive) ? (float) (now / 20.0 * DRUM_TURNS % 1.0 * (float) (2.0 * Math.PI)) : 0f;

        for (int slot = 0; slot < drive.slots(); slot++) {
            if (out[slot] == FloppyBays.HIDDEN) continue;
            draw(part, BANK_DRUMS.get(Mth.clamp(drums[slot], 0, BANK_DRUMS.size() - 1)),
                new Matrix4f().translation(0f, DRUM_STEP_Y * slot, DRUM_SLIDE * out[slot])
                    .translate(0f, DRUM_AXIS_Y, DRUM_AXIS_Z).rotateX(spin)
                    .translate(0f, -DRUM_AXIS_Y, -DRUM_AXIS_Z),
                pose, buffers, packedOverlay);
        }
    }

    /** A data processor's lamps: one per filled slot, in a 3x3 grid. */
    private void drawProcessorLamps(MultiblockPartBlockEntity part, PoseStack pose, MultiBufferSource buffers, int packedOverlay) {
        // Only the low nine bits are read, one per lamp. Every lamp is lit as SPACE, so lit lamps
        // always glow green at full brightness.
        int filled = part.getClientSyncData().getInt("filled");
        CellStatus lit = CellStatus.SPACE;
        for (int slot = 0; slot < 9; slot++) {
            if ((filled & 1 << slot) == 0) continue;
            draw(part, PROCESSOR_LAMP,
                new Matrix4f().translation(PROCESSOR_LAMP_STEP * (slot % 3), -PROCESSOR_LAMP_STEP * (slot / 3), 0f),
                pose, buffers, packedOverlay, quad -> QuadStyle.SOLID, 1f, FloppyBays.lightColour(lit), l -> FloppyBays.lightLevel(lit, l));
        }
    }

    /** The computer's floppy bays: eight slots in two columns of four, each with a light. */
    private void drawComputerBays(MultiblockPartBlockEntity part, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedOverlay) {
        int filled = part.getClientSyncData().getInt("filled");
        int bays = 8;
        float[] out = floppyBays.slideOut(part, filled, bays, AnimationClock.now(part.getLevel(), partialTick));
        for (int slot = 0; slot < bays; slot++) {
            // Slots 0–3 form the first column and 4–7 the second. Slot 5 sits at x 2, y -0.625.
            Matrix4f bay = new Matrix4f().translation(slot < COMPUTER_COLUMN_BAYS ? 0f : COMPUTER_COLUMN_STEP, -COMPUTER_BAY_STEP * (slot % COMPUTER_COLUMN_BAYS), 0f);
            if (out[slot] != FloppyBays.HIDDEN) {
                // The copy keeps bay untouched for the light drawn below. The slide is the
                // floppy's 5/16 block.
                draw(part, COMPUTER_DISK, new Matrix4f(bay).translate(0F, 0F, FLOPPY_SLIDE * out[slot]),
                    pose, buffers, packedOverlay);
            }
            // This light follows only the fill bit: green when filled, dim EMPTY otherwise.
            CellStatus cell = (filled & 1 << slot) != 0 ? CellStatus.SPACE : CellStatus.EMPTY;
            draw(part, COMPUTER_LIGHT, bay, pose, buffers, packedOverlay,
                quad -> QuadStyle.SOLID, 1f, FloppyBays.lightColour(cell), light -> FloppyBays.lightLevel(cell, light));
        }
    }

    /** Draws a model at the cartridge's bay, facing the drive's front. */
    void draw(MultiblockPartBlockEntity part, ResourceLocation modelId, Matrix4f local, PoseStack pose, MultiBufferSource buffers, int packedOverlay) {
        draw(part, modelId, local, pose, buffers, packedOverlay, quad -> QuadStyle.SOLID, 1f);
    }

    /** How a quad is drawn. */
    enum QuadStyle {
        /** Drawn on the cutout sheet. */
        SOLID,
        /** Drawn on the translucent sheet at the given alpha. */
        SEE_THROUGH,
        /** Not drawn. */
        HIDDEN
    }

    /**
     * Draws a model at the cartridge's bay, facing the drive's front, with a
     * per-quad style; see-through quads use {@code alpha}.
     */
    void draw(
        MultiblockPartBlockEntity part, ResourceLocation modelId, Matrix4f local,
        PoseStack pose, MultiBufferSource buffers, int packedOverlay,
        Function<BakedQuad, QuadStyle> style, float alpha
    ) {
        draw(part, modelId, local, pose, buffers, packedOverlay, style, alpha,
            0xFFFFFF /*white: the baked model's own painting shows through unchanged*/,
            IntUnaryOperator.identity());
    }

    /**
     * {@code colour} tints the quads and {@code lighting} maps the light sampled
     * at the model's placed centre.
     */
    private void draw(
        MultiblockPartBlockEntity part, ResourceLocation modelId, Matrix4f local,
        PoseStack pose, MultiBufferSource buffers, int packedOverlay,
        Function<BakedQuad, QuadStyle> style, float alpha,
        int colour, IntUnaryOperator lighting
    ) {
        // Unpacks 0xRRGGBB into 0–1 factors. For 0x60CE70 that is about 0.376, 0.808, 0.439.
        float red = ((colour >> 16) & 0xFF) / 255f, green = ((colour >> 8) & 0xFF) / 255f, blue = (colour & 0xFF) / 255f;
        Minecraft mc = Minecraft.getInstance();
        BakedModel model = mc.getModelManager().getModel(ModelResourceLocation.standalone(modelId));
        Direction facing = part.getFacing();
        // Light is sampled at the mesh's centre, moved by the local transform.
        Vector3f centre = centres.computeIfAbsent(model, DriveRenderer::centreOf);
        // The centre is placed by the local transform only; lightAt applies the facing.
        Vector4f moved = local.transform(new Vector4f(centre, 1f));
        int light = lighting.applyAsInt(lightAt(part, new Vector3f(moved.x(), moved.y(), moved.z())));

        pose.pushPose();
        // Facing first, then local, so local offsets are in the drive's own front-facing frame.
        rotate(pose, facing);
        pose.mulPose(local);
        // Opaque and see-through quads go to different render layers.
        List<BakedQuad> quads = allQuads(model);
        VertexConsumer solid = buffers.getBuffer(Sheets.cutoutBlockSheet());
        // style is applied up to three times per quad, so it must give the same answer each time.
        // Solid quads ignore alpha.
        for (BakedQuad quad : quads) {
            if (style.apply(quad) == QuadStyle.SOLID) solid.putBulkData(pose.last(), quad, red, green, blue, 1f, light, packedOverlay);
        }
        // The translucent buffer is requested only when some quad needs it.
        if (quads.stream().anyMatch(q -> style.apply(q) == QuadStyle.SEE_THROUGH)) {
            VertexConsumer translucent = buffers.getBuffer(Sheets.translucentCullBlockSheet());
            for (BakedQuad quad : quads) {
                if (style.apply(quad) == QuadStyle.SEE_THROUGH) translucent.putBulkData(pose.last(), quad, red, green, blue, alpha, light, packedOverlay);
            }
        }
        pose.popPose();
    }

    /** Turns a model to the part's facing. */
    static void rotate(PoseStack pose, Direction facing) {
        // blockCenterToCorner makes the turn pivot on the block's centre, not its corner.
        pose.mulPose(BlockModelRotation.by(0, yRotation(facing)).getRotation().blockCenterToCorner().getMatrix());
    }

    /** The light at a point given in MODEL space. */
    static int lightAt(MultiblockPartBlockEntity part, Vector3f point) {
        // containing floors each axis, so -0.1 falls in cell -1.
        BlockPos cell = BlockPos.containing(point.x(), point.y(), point.z());
        return LevelRenderer.getLightColor(part.getLevel(), part.getBlockPos().offset(MultiblockOrientation.toWorldOffset(cell, part.getFacing())));
    }

    /** Whether any of the drive's network ports has a network member on its other side. */
    static boolean isNetworked(MultiblockPartBlockEntity master, EraDrive drive) {
        MultiblockContext ctx = master.getContext();
        return drive.geometry().ports().stream().anyMatch(port -> {
            // Port sides are defined for an unrotated drive, so they are turned to the facing. The
            // neighbour is then asked from the side facing the port.
            Direction side = MultiblockOrientation.rotationFor(ctx.facing()).rotate(port.side());
            return master.getLevel().getCapability(
                ECCapabilities.NETWORK_MEMBER,
                ctx.toAbsolute(port.pos()).relative(side),
                side.getOpposite()
            ) != null;
        });
    }

    /** The block-state y-rotation for a facing. */
    static int yRotation(Direction facing) {
        // NORTH, UP and DOWN all give 0.
        return switch (facing) {
            case EAST -> 90;
            case SOUTH -> 180;
            case WEST -> 270;
            default -> 0;
        };
    }

    /** A model's unculled quads plus those for every cull direction. */
    public static List<BakedQuad> allQuads(BakedModel model) {
        // A fixed seed makes models with random variants return the same quads on every call,
        // which the cached centres rely on.
        RandomSource random = RandomSource.create(42L);
        // A null side gives the unculled quads; each direction below adds its culled ones.
        List<BakedQuad> quads = new ArrayList<>(model.getQuads(null, null, random, ModelData.EMPTY, null));
        for (Direction direction : Direction.values()) {
            quads.addAll(model.getQuads(null, direction, random, ModelData.EMPTY, null));
        }
        return quads;
    }

    private static Vector3f centreOf(BakedModel model) {
        Vector3f sum = new Vector3f();
        int count = 0;
        for (BakedQuad quad : allQuads(model)) {
            for (int vertex = 0; vertex < 4; vertex++) {
                // Each quad has four vertices. Positions are read as floats stored in the int
                // vertex data.
                int offset = vertex * IQuadTransformer.STRIDE + IQuadTransformer.POSITION;
                int[] data = quad.getVertices();
                sum.add(Float.intBitsToFloat(data[offset]), Float.intBitsToFloat(data[offset + 1]), Float.intBitsToFloat(data[offset + 2]));
                count++;
            }
        }
        // A model with no quads centres on the origin instead of dividing zero by zero.
        return count == 0 ? sum : sum.div(count);
    }

    @Override
    public AABB getRenderBoundingBox(MultiblockPartBlockEntity part) {
        // The master's box spans 11 blocks on each axis, so the drive is not culled while its
        // master block is off screen.
        return part.isMaster() ? new AABB(part.getBlockPos()).inflate(RENDER_REACH) : new AABB(part.getBlockPos());
    }

    /** A mod-namespace {@link ResourceLocation}. */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("engineered_computation", path);
    }

    /** One model per cell tier of the era, so that model and item tier cannot drift apart. */
    private static List<ResourceLocation> tiered(String path, ComputerEra era) {
        return tiered(path, ECDataCells.cellsOf(era).size());
    }

    private static List<ResourceLocation> tiered(String path, int tiers) {
        // Suffixes run from _1, so index 0 is the _1 model. For example, tiered(p, 4) gives p_1 to
        // p_4.
        return IntStream.rangeClosed(1, tiers).mapToObj(t -> id(path + "_" + t)).toList();
    }

    /** Smoothstep of {@code t}, clamped to [0, 1]. */
    static float ease(float t) {
        t = Mth.clamp(t, 0f, 1f);
        // Smoothstep: 0.25 maps to 0.15625, 0.5 to 0.5, and the ends stay at 0 and 1.
        return t * t * (3f - 2f * t);
    }
}
