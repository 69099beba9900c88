package com.renvorio.engineeredcomputation.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.era.EraDrive;
import com.renvorio.engineeredcomputation.era.NetworkPort;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockContext;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockOrientation;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;
import com.renvorio.engineeredcomputation.network.NetworkMemberBlock;
import com.renvorio.engineeredcomputation.registration.ECCatalogue;
import com.renvorio.engineeredcomputation.registration.ECMultiblocks;
import com.renvorio.engineeredcomputation.storage.CellStatus;
import com.renvorio.engineeredcomputation.storage.ECDataCells;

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
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraftforge.client.model.IQuadTransformer;
import net.minecraftforge.client.model.data.ModelData;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Draws the contained media and lamps of a multiblock's master block: floppy
 * disks, card decks, drums, disk packs, tape reels and status lamps. Every
 * model drawn is fetched from the model manager by its resource location.
 */
public class DriveRenderer implements BlockEntityRenderer<MultiblockPartBlockEntity> {

  /** Every model resource this renderer draws. */
  public static List<ResourceLocation> models() {
    // Lists the same locations the draw calls fetch, so every model this renderer draws can be
    // gathered from this one place.
    return Stream.of(
        FLOPPY_DISKS.stream(), BANK_FLOPPY_DISKS.stream(), CARD_DECKS.stream(), BANK_DRUMS.stream(),
        Stream.of(FLOPPY_LIGHT, BANK_FLOPPY_LIGHT, COMPUTER_DISK, COMPUTER_LIGHT, PROCESSOR_LAMP),
        DiskPackAnimation.models().stream()
    ).flatMap(s -> s).toList();
  }

  static final List<ResourceLocation> FLOPPY_DISKS = tiered(
    "block/era5_floppy_workstation_disk", ComputerEra.FLOPPY);
  static final ResourceLocation FLOPPY_LIGHT = id("block/era5_floppy_workstation_light");

  // The bank's disk and lamp models sit at this slot; the other bays are offset from it.
  static final List<ResourceLocation> BANK_FLOPPY_DISKS = tiered(
    "block/era5_floppy_bank_disk", ComputerEra.FLOPPY);
  static final ResourceLocation BANK_FLOPPY_LIGHT = id("block/era5_floppy_bank_light");
  /**
   * With slot 2 modelled, slot 0 sits two bays below the model (-18/16) and slot 3 one bay above
   * it.
   */
  private static final int BANK_MODELLED_SLOT = 2;

  // The crafting computer's bays are two columns of four, each with a disk and a lamp.
  static final ResourceLocation COMPUTER_DISK = id("block/era5_crafting_computer_disk_1");
  static final ResourceLocation COMPUTER_LIGHT = id("block/era5_crafting_computer_light");
  /**
   * Ten pixels (0.625 blocks) between bays in a column; the second column is two whole blocks
   * along X.
   */
  private static final float COMPUTER_BAY_STEP = 10.0f / 16.0f;
  private static final float COMPUTER_COLUMN_STEP = 2.0f;
  private static final int COMPUTER_COLUMN_BAYS = 4;

  // Each card deck is stepped up and back per slot and drops in from above.
  static final List<ResourceLocation> CARD_DECKS = tiered(
    "block/era1_card_deck", ECCatalogue.DECK_TIERS);
  private static final float DECK_STEP_Y = 3.0f / 16.0f;
  private static final float DECK_STEP_Z = 6.0f / 16.0f;
  private static final float DECK_DROP = 0.5f;

  // The drum spins about an axle along local X, pivoting at DRUM_AXIS_Y / DRUM_AXIS_Z.
  static final List<ResourceLocation> BANK_DRUMS = tiered(
    "block/era2_drum_bank_drum", ComputerEra.DRUM);
  private static final float DRUM_STEP_Y = 9.0f / 16.0f;
  private static final float DRUM_AXIS_Y = 1.0f + 7.0f / 16.0f;
  /**
   * The pivot is 1.4375 blocks up and 1.25 blocks back in the local frame.
   */
  private static final float DRUM_AXIS_Z = 0.875f + 0.375f;
  private static final float DRUM_SLIDE = 0.75f;
  /** Drum turns per second. */
  private static final float DRUM_TURNS = 0.5f;

  // The processor's lamps form a three-wide grid stepped an eighth apart, one per occupied slot.
  static final ResourceLocation PROCESSOR_LAMP = id("block/era5_data_processor_light");
  private static final float PROCESSOR_LAMP_STEP = 2.0f / 16.0f;

  /** The spacing between floppy bays along Y, and how far a disk slides out along Z. */
  private static final float FLOPPY_BAY_STEP = 9.0f / 16.0f;
  private static final float FLOPPY_SLIDE = 5.0f / 16.0f;

  /**
   * One animation state per renderer, keyed by the part, so every drive of a kind shares these
   * helpers.
   */
  private final DiskPackAnimation diskPack = new DiskPackAnimation();
  private final TapeReels tapeReels = new TapeReels();
  private final FloppyBays floppyBays = new FloppyBays();
  /** A model's geometric centre, for sampling the light where it is drawn. */
  private final Map<BakedModel, Vector3f> centres = new WeakHashMap<>();

  public DriveRenderer(BlockEntityRendererProvider.Context context) {
  }

  @Override
  public void m_6922_(MultiblockPartBlockEntity part, float partialTick, PoseStack pose,
                     MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
    // Only the master draws, so the media are drawn once per multiblock. Parts not yet in a level
    // have no light or neighbours to sample.
    if (!part.isMaster() || part.m_58904_() == null) {
      return;
    }
    if (part.getDefinition() == ECMultiblocks.CRAFTING_COMPUTER) {
      drawComputerBays(part, partialTick, pose, bufferSource, packedOverlay);
      return;
    }
    if (part.getDefinition() == ECMultiblocks.DATA_PROCESSOR) {
      drawProcessorLamps(part, pose, bufferSource, packedOverlay);
      return;
    }
    EraDrive drive = ECMultiblocks.driveOf(part.getDefinition());
    if (drive == null) {
      return;
    }
    // A bitmask with one bit per slot; bit n set means slot n holds a cell.
    int filled = part.getClientSyncData().m_128451_("filled_slots");
    switch (drive) {
      case FLOPPY_WORKSTATION -> drawFloppies(part, drive, FLOPPY_DISKS, FLOPPY_LIGHT, 0, filled,
        partialTick, pose, bufferSource, packedOverlay);
      case FLOPPY_BANK -> drawFloppies(part, drive, BANK_FLOPPY_DISKS, BANK_FLOPPY_LIGHT,
        BANK_MODELLED_SLOT, filled, partialTick, pose, bufferSource, packedOverlay);
      case DISK_MAINFRAME -> diskPack.render(this, part, DiskPackAnimation.MAINFRAME,
        filled != 0, isNetworked(part, drive), partialTick, pose, bufferSource, packedOverlay);
      case DISK_BANK -> diskPack.render(this, part, DiskPackAnimation.BANK,
        filled != 0, isNetworked(part, drive), partialTick, pose, bufferSource, packedOverlay);
      case TAPE_DRIVE -> tapeReels.render(part, isNetworked(part, drive),
        partialTick, pose, bufferSource, packedOverlay);
      case PUNCHCARD_VAULT -> drawDecks(part, drive, filled, partialTick, pose, bufferSource, packedOverlay);
      case DRUM_BANK -> drawDrums(part, drive, filled, partialTick, pose, bufferSource, packedOverlay);
      default -> {
      }
    }
  }

  /** One row of bays, slots in ascending Y, each its own disk and lamp model. */
  private void drawFloppies(MultiblockPartBlockEntity part, EraDrive drive,
                            List<ResourceLocation> disks, ResourceLocation light,
                            int modelledSlot, int filled, float partialTick, PoseStack pose,
                            MultiBufferSource bufferSource, int packedOverlay) {
    int status = part.getClientSyncData().m_128451_("cell_status");
    int tierBits = part.getClientSyncData().m_128451_("cell_tiers");
    float[] out = floppyBays.slideOut(part, filled, drive.slots(), AnimationClock.now(partialTick));
    int[] seen = new int[drive.slots()];
    for (int slot = 0; slot < seen.length; slot++) {
      // Four bits per slot, stored as tier + 1, so a nibble of 0 gives -1 ("no tier synced"). For
      // example, tierBits 0x32 gives slot 0 tier 1 and slot 1 tier 2.
      seen[slot] = ((tierBits >> slot * 4) & 0xF) - 1;
    }
    // This must come after slideOut, because tiers reads the state that slideOut creates for this
    // part.
    int[] tiers = floppyBays.tiers(part, seen);
    for (int slot = 0; slot < drive.slots(); slot++) {
      // Offsets are relative to the slot the model was built at. For the workstation that slot is
      // 0, so slot 1 sits 9/16 up.
      float bay = FLOPPY_BAY_STEP * (slot - modelledSlot);
      if (out[slot] != FloppyBays.HIDDEN) {
        // Remembered tiers start at 0 and are never negative, so only the top needs capping. A
        // tier past the catalogue uses the last model.
        draw(part, disks.get(Math.min(tiers[slot], disks.size() - 1)),
          new Matrix4f().translation(0.0f, bay, FLOPPY_SLIDE * out[slot]),
          pose, bufferSource, packedOverlay);
      }
      CellStatus cell = CellStatus.unpack(status, slot);
      draw(part, light, new Matrix4f().translation(0.0f, bay, 0.0f),
        pose, bufferSource, packedOverlay, q -> QuadStyle.SOLID, 1.0f,
        FloppyBays.lightColour(cell), l -> FloppyBays.lightLevel(cell, l));
    }
  }

  /** One card deck per vault slot, stepped up and back per slot. */
  private void drawDecks(MultiblockPartBlockEntity part, EraDrive drive, int filled,
                         float partialTick, PoseStack pose, MultiBufferSource bufferSource,
                         int packedOverlay) {
    int tierBits = part.getClientSyncData().m_128451_("cell_tiers");
    float[] out = floppyBays.slideOut(part, filled, drive.slots(), AnimationClock.now(partialTick));
    int[] seen = new int[drive.slots()];
    for (int slot = 0; slot < seen.length; slot++) {
      seen[slot] = ((tierBits >> slot * 4) & 0xF) - 1;
    }
    int[] tiers = floppyBays.tiers(part, seen);
    for (int slot = 0; slot < drive.slots(); slot++) {
      if (out[slot] != FloppyBays.HIDDEN) {
        // Clamped at both ends because the deck list has a fixed length, separate from any
        // catalogue.
        draw(part, CARD_DECKS.get(Mth.m_14045_(tiers[slot], 0, CARD_DECKS.size() - 1)),
          new Matrix4f().translation(0.0f, DECK_STEP_Y * slot + DECK_DROP * out[slot],
            -DECK_STEP_Z * slot),
          pose, bufferSource, packedOverlay);
      }
    }
  }

  private void drawDrums(MultiblockPartBlockEntity part, EraDrive drive, int filled,
                         float partialTick, PoseStack pose, MultiBufferSource bufferSource,
                         int packedOverlay) {
    int tierBits = part.getClientSyncData().m_128451_("cell_tiers");
    double now = AnimationClock.now(partialTick);
    float[] out = floppyBays.slideOut(part, filled, drive.slots(), now);
    int[] seen = new int[drive.slots()];
    for (int slot = 0; slot < seen.length; slot++) {
      seen[slot] = ((tierBits >> slot * 4) & 0xF) - 1;
    }
    int[] tiers = floppyBays.tiers(part, seen);
    // Drums only spin while the bank is networked; the clock runs at 20 ticks a second.
    float spin = isNetworked(part, drive)
      ? (float) (now / 20.0 * DRUM_TURNS % 1.0 * 6.2831854820251465) : 0.0f;
    // The turn fraction is wrapped to [0, 1) before it becomes radians. At now = 30 ticks: 1.5 s ×
    // 0.5 = 0.75 turn, about 4.71 rad.
    for (int slot = 0; slot < drive.slots(); slot++) {
      if (out[slot] != FloppyBays.HIDDEN) {
        // Move to the axle, spin, then move back, so the drum turns about its axle rather than the
        // block corner. The slot offset and slide are applied after this.
        draw(part, BANK_DRUMS.get(Mth.m_14045_(tiers[slot], 0, BANK_DRUMS.size() - 1)),
          new Matrix4f()
            .translation(0.0f, DRUM_STEP_Y * slot, DRUM_SLIDE * out[slot])
            .translate(0.0f, DRUM_AXIS_Y, DRUM_AXIS_Z)
            .rotateX(spin)
            .translate(0.0f, -DRUM_AXIS_Y, -DRUM_AXIS_Z),
          pose, bufferSource, packedOverlay);
      }
    }
  }

  /** One lit lamp per filled slot, in a three-wide grid. */
  private void drawProcessorLamps(MultiblockPartBlockEntity part, PoseStack pose,
                                  MultiBufferSource bufferSource, int packedOverlay) {
    int filled = part.getClientSyncData().m_128451_("filled");
    CellStatus lit = CellStatus.SPACE;
    // Nine bits of the mask fill a 3×3 grid. Slot 4 lands one step right and one step down: (2/16,
    // -2/16).
    for (int slot = 0; slot < 9; slot++) {
      if ((filled & (1 << slot)) != 0) {
        draw(part, PROCESSOR_LAMP,
          new Matrix4f().translation(PROCESSOR_LAMP_STEP * (slot % 3), -PROCESSOR_LAMP_STEP * (slot / 3), 0.0f),
          pose, bufferSource, packedOverlay, q -> QuadStyle.SOLID, 1.0f,
          FloppyBays.lightColour(lit), l -> FloppyBays.lightLevel(lit, l));
      }
    }
  }

  /** Two columns of four slotted disks, one lamp per bay. */
  private void drawComputerBays(MultiblockPartBlockEntity part, float partialTick,
                                PoseStack pose, MultiBufferSource bufferSource,
                                int packedOverlay) {
    int filled = part.getClientSyncData().m_128451_("filled");
    int bays = 8;
    float[] out = floppyBays.slideOut(part, filled, bays, AnimationClock.now(partialTick));
    for (int slot = 0; slot < bays; slot++) {
      // Slots 0–3 form the first column and 4–7 the second. Slot 5 sits at x 2.0, y -10/16.
      Matrix4f bay = new Matrix4f().translation(
        slot < COMPUTER_COLUMN_BAYS ? 0.0f : COMPUTER_COLUMN_STEP,
        -COMPUTER_BAY_STEP * (slot % COMPUTER_COLUMN_BAYS), 0.0f);
      if (out[slot] != FloppyBays.HIDDEN) {
        // The bay matrix is copied, so sliding the disk does not move the lamp, which reuses the
        // same bay matrix below.
        draw(part, COMPUTER_DISK, new Matrix4f(bay).translate(0.0f, 0.0f, FLOPPY_SLIDE * out[slot]),
          pose, bufferSource, packedOverlay);
      }
      // a bay's lamp is lit while the bay holds a disk
      CellStatus light = (filled & (1 << slot)) != 0 ? CellStatus.SPACE : CellStatus.EMPTY;
      draw(part, COMPUTER_LIGHT, bay, pose, bufferSource, packedOverlay, q -> QuadStyle.SOLID, 1.0f,
        FloppyBays.lightColour(light), l -> FloppyBays.lightLevel(light, l));
    }
  }

  void draw(MultiblockPartBlockEntity part, ResourceLocation model, Matrix4f transform,
            PoseStack pose, MultiBufferSource bufferSource, int packedOverlay) {
    draw(part, model, transform, pose, bufferSource, packedOverlay, q -> QuadStyle.SOLID, 1.0f);
  }

  /** How one quad is drawn: opaque, translucent, or skipped. */
  enum QuadStyle { SOLID, SEE_THROUGH, HIDDEN }

  void draw(MultiblockPartBlockEntity part, ResourceLocation model, Matrix4f transform,
            PoseStack pose, MultiBufferSource bufferSource, int packedOverlay,
            Function<BakedQuad, QuadStyle> style, float alpha) {
    draw(part, model, transform, pose, bufferSource, packedOverlay, style, alpha,
      0xFFFFFF, IntUnaryOperator.identity());
  }

  /**
   * Draws one modelled part in the master's local block frame: {@code transform}
   * places it inside the block, and the facing rotates the result.
   * <p>Solid quads go to the cut-out pass; see-through quads, if any, go to the
   * translucent pass with the given alpha.
   * </p>
   *
   * @param style  decides each quad's pass, or skips it
   * @param tint   colour multiplied into every quad; white leaves the model's own
   * @param light  remaps the packed light sampled at the model's centre
   */
  private void draw(MultiblockPartBlockEntity part, ResourceLocation model, Matrix4f transform,
                    PoseStack pose, MultiBufferSource bufferSource, int packedOverlay,
                    Function<BakedQuad, QuadStyle> style, float alpha,
                    int tint, IntUnaryOperator light) {
    float tr = ((tint >> 16) & 0xFF) / 255.0f;
    float tg = ((tint >> 8) & 0xFF) / 255.0f;
    float tb = (tint & 0xFF) / 255.0f;
    Minecraft minecraft = Minecraft.m_91087_();
    BakedModel baked = minecraft.m_91304_().getModel(model);
    Direction facing = part.getFacing();
    // Light the model at its placed centre.
    Vector3f centre = centres.computeIfAbsent(baked, DriveRenderer::centreOf);
    // The centre goes through the same placement as the quads, so light is sampled where the part
    // actually sits. lightAt then applies the facing.
    Vector4f world = transform.transform(new Vector4f(centre, 1.0f));
    int packedLight = light.applyAsInt(
      lightAt(part, new Vector3f(world.x(), world.y(), world.z())));

    // Every push here is matched by the pop at the end, so the caller's pose is unchanged
    // afterwards.
    pose.m_85836_();
    // Facing is applied before the part transform, so the transform works in the unrotated local
    // frame.
    rotate(pose, facing);
    pose.m_252931_(transform);
    List<BakedQuad> quads = allQuads(baked);
    VertexConsumer opaque = bufferSource.m_6299_(Sheets.m_110790_());
    for (BakedQuad quad : quads) {
      if (style.apply(quad) == QuadStyle.SOLID) {
        opaque.putBulkData(pose.m_85850_(), quad, tr, tg, tb, 1.0f, packedLight, packedOverlay, false);
      }
    }
    // The translucent buffer is requested only when a see-through quad exists. style is called
    // several times per quad, so it must give the same answer each time.
    if (quads.stream().anyMatch(q -> style.apply(q) == QuadStyle.SEE_THROUGH)) {
      VertexConsumer translucent = bufferSource.m_6299_(Sheets.m_110792_());
      for (BakedQuad quad : quads) {
        if (style.apply(quad) == QuadStyle.SEE_THROUGH) {
          translucent.putBulkData(pose.m_85850_(), quad, tr, tg, tb, alpha, packedLight, packedOverlay, false);
        }
      }
    }
    pose.m_85849_();
  }

  /** Turns the pose about the block centre to the master's facing. */
  static void rotate(PoseStack pose, Direction facing) {
    // Rotating about the block centre keeps a facing-turned model inside its own block space.
    pose.m_252931_(BlockModelRotation.m_119153_(0, yRotation(facing)).m_6189_().blockCenterToCorner().m_252783_());
  }

  /** The light at a point given in the master's local frame. */
  static int lightAt(MultiblockPartBlockEntity part, Vector3f point) {
    // The point is reduced to the block cell containing it, then turned by the facing into a world
    // offset from the master.
    BlockPos local = BlockPos.m_274561_(point.x(), point.y(), point.z());
    return LevelRenderer.m_109541_(part.m_58904_(),
      part.m_58899_().m_121955_(MultiblockOrientation.toWorldOffset(local, part.getFacing())));
  }

  /** Whether a network member stands against any port of the multiblock. */
  static boolean isNetworked(MultiblockPartBlockEntity master, EraDrive drive) {
    MultiblockContext context = master.getContext();
    for (NetworkPort port : drive.geometry().ports()) {
      // The port's side is turned with the multiblock's facing. The neighbour one block out on
      // that side must present a member facing back toward the port.
      Direction board = MultiblockOrientation.rotationFor(context.facing()).m_55954_(port.side());
      BlockPos face = context.toAbsolute(port.pos()).m_121945_(board);
      if (NetworkMemberBlock.at(master.m_58904_(), face, board.m_122424_()) != null) {
        return true;
      }
    }
    return false;
  }

  /** The Y rotation in degrees for a facing. */
  static int yRotation(Direction facing) {
    // NORTH, and the vertical directions, give no rotation.
    return switch (facing) {
      case EAST -> 90;
      case SOUTH -> 180;
      case WEST -> 270;
      default -> 0;
    };
  }

  /** Every quad of a model: all six cull faces plus the uncullable remainder. */
  static List<BakedQuad> allQuads(BakedModel model) {
    // A fixed seed keeps the chosen quads stable from frame to frame, so centreOf and drawing
    // agree on the same geometry.
    RandomSource random = RandomSource.m_216335_(42L);
    List<BakedQuad> quads = new ArrayList<>(model.getQuads(null, null, random, ModelData.EMPTY, null));
    for (Direction face : Direction.values()) {
      quads.addAll(model.getQuads(null, face, random, ModelData.EMPTY, null));
    }
    return quads;
  }

  /** Average of every vertex position. */
  private static Vector3f centreOf(BakedModel model) {
    Vector3f sum = new Vector3f();
    int count = 0;
    for (BakedQuad quad : allQuads(model)) {
      // Each baked quad holds four vertices. Their positions are read as raw float bits at each
      // vertex's stride offset.
      for (int vertex = 0; vertex < 4; vertex++) {
        int position = vertex * IQuadTransformer.STRIDE + IQuadTransformer.POSITION;
        int[] data = quad.m_111303_();
        sum.add(Float.intBitsToFloat(data[position]), Float.intBitsToFloat(data[position + 1]),
          Float.intBitsToFloat(data[position + 2]));
        count++;
      }
    }
    // A model with no quads gives the origin instead of dividing by zero.
    return count == 0 ? sum : sum.div(count);
  }

  static ResourceLocation id(String path) {
    return ResourceLocation.fromNamespaceAndPath("engineered_computation", path);
  }

  /** One model per cell of the medium's catalogue, numbered from 1. */
  private static List<ResourceLocation> tiered(String base, ComputerEra medium) {
    return tiered(base, ECDataCells.cellsOf(medium).size());
  }

  private static List<ResourceLocation> tiered(String base, int tiers) {
    // Tiers are numbered from 1, so the first model is "_1". A tier count of 0 gives an empty
    // list.
    return IntStream.rangeClosed(1, tiers)
      .mapToObj(tier -> id(base + "_" + tier))
      .toList();
  }

  /**
   * A smoothstep on t clamped to [0, 1]: 0.25 gives 0.15625, 0.5 gives 0.5, 1 gives 1.
   */
  static float ease(float t) {
    t = Mth.m_14036_(t, 0.0f, 1.0f);
    return t * t * (3.0f - 2.0f * t);
  }
}
