/*
 * Draws two disk bays. For each bay it draws a status light, tinted and lit from the slot's
 * CellStatus, then the tier's disk model unless that bay's slide value is HIDDEN. Slot occupancy
 * and per-slot tiers are passed to a FloppyBays held by this renderer, whose returned arrays give
 * each bay's slide position and the tier to draw. The locations listed by models() are the same
 * ones quads() later fetches from the model manager, so the two lists must stay in step.
 */
package com.renvorio.engineeredcomputation.client.render.drive;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renvorio.engineeredcomputation.client.render.AnimationClock;
import com.renvorio.engineeredcomputation.registration.ECDataCells;
import com.renvorio.engineeredcomputation.storage.cell.CellStatus;
import com.renvorio.engineeredcomputation.storage.cell.EraDataCell;
import com.renvorio.engineeredcomputation.terminal.floppy.TerminalDiskBlockEntity;

import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BlockModelRotation;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Renders each bay's status light and any inserted ERA disk, using a pre-positioned in-bay disk model
 * per tier. The second bay is drawn by shifting the first along the face, and disks slide in and out
 * of their bays as they are inserted and removed.
 */
public class TerminalDiskRenderer implements BlockEntityRenderer<TerminalDiskBlockEntity> {

    /// Disk model per tier, at the bay depth.
    static final List<ResourceLocation> DISKS = IntStream.rangeClosed(1, ECDataCells.terminalDisks().size())
        .mapToObj(tier -> DriveRenderer.id("block/floppy_35_disk_in_bay_" + tier))
		.toList();
	static final ResourceLocation LIGHT = DriveRenderer.id("block/floppy_35_bay_light");

    private static final float BAY_STEP = -0.5F; // model units between the two bays along the face (X)
    /**
     * Scaled by each bay's slide value, so a value of 1 shifts the disk -0.125 along Z.
     */
    private static final float SLIDE = -0.125F;
	private final FloppyBays floppyBays = new FloppyBays();

    public TerminalDiskRenderer(BlockEntityRendererProvider.Context context) {
    }

	public static List<ModelResourceLocation> models() {
		return Stream.concat(DISKS.stream(), Stream.of(LIGHT)).map(ModelResourceLocation::standalone).toList();
	}

    @Override
    public void render(TerminalDiskBlockEntity bays, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // AnimationClock.now below is given this level, so nothing is drawn until the block entity
        // has one.
        if (bays.getLevel() == null) {
            return;
        }
		List<BakedQuad> light = quads(LIGHT);
		VertexConsumer buffer = buffers.getBuffer(Sheets.cutoutBlockSheet());
		int rotation = DriveRenderer.yRotation(bays.getBlockState().getValue(HorizontalDirectionalBlock.FACING));
		// One bit per occupied slot: bay 0 sets 1 and bay 1 sets 2, so both full gives 3.
		int filled = 0;
		for (int bay = 0; bay < 2; bay++) {
			if (!bays.getDisks().getStackInSlot(bay).isEmpty()) {
				filled |= 1 << bay;
			}
		}
		float[] out = floppyBays.slideOut(bays, filled, 2, AnimationClock.now(bays.getLevel(), partialTick));
		int[] seen = new int[2];
		for (int bay = 0; bay < 2; bay++) {
			seen[bay] = tierOf(bays.getDisks().getStackInSlot(bay));
		}
		// These returned tiers, not seen, index DISKS below; seen holds -1 for an empty slot or a
		// stack that is no terminal disk.
		int[] tiers = floppyBays.tiers(bays, seen);
		for (int bay = 0; bay < 2; bay++) {
			pose.pushPose();
			// The facing rotation comes before the bay shift, so BAY_STEP moves along the rotated
			// face; blockCenterToCorner makes the turn about the block centre.
			pose.mulPose(BlockModelRotation.by(0, rotation).getRotation().blockCenterToCorner().getMatrix());
			pose.translate(BAY_STEP * bay, 0, 0);
			CellStatus status = CellStatus.of(bays.getDisks().getStackInSlot(bay));
			int colour = FloppyBays.lightColour(status);
			for (BakedQuad quad : light) {
				// Each 8-bit channel of the packed RGB colour is scaled to the 0..1 range
				// putBulkData takes.
				buffer.putBulkData(pose.last(), quad,
					(colour >> 16 & 0xFF) / 255F, (colour >> 8 & 0xFF) / 255F, (colour & 0xFF) / 255F, 1,
					FloppyBays.lightLevel(status, packedLight), packedOverlay);
			}
			if (out[bay] != FloppyBays.HIDDEN) {
				// Applied after the light is drawn, so only the disk slides while the light stays
				// in place.
				pose.translate(0, 0, SLIDE * out[bay]);
				for (BakedQuad quad : quads(DISKS.get(tiers[bay]))) {
					buffer.putBulkData(pose.last(), quad, 1, 1, 1, 1, packedLight, packedOverlay);
				}
			}
			pose.popPose();
		}
    }

    /// Index of the terminal disk this stack is, which is what the tier models are keyed by, or -1 if none.
    private static int tierOf(ItemStack stack) {
        // The list position is the tier, so index 0 matches DISKS' first model, which ends in
        // _in_bay_1.
        List<DeferredItem<EraDataCell>> disks = ECDataCells.terminalDisks();
        for (int tier = 0; tier < disks.size(); tier++) {
            if (stack.is(disks.get(tier).get())) {
                return tier;
            }
        }
        return -1;
    }

    private static List<BakedQuad> quads(ResourceLocation model) {
        return DriveRenderer.allQuads(Minecraft.getInstance().getModelManager()
            .getModel(ModelResourceLocation.standalone(model)));
    }
}
