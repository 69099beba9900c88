/*
 * Draws a terminal's two floppy bays each frame. For each slot the pose is turned to the block's
 * facing and shifted to that bay. The bay light is then tinted by the disk's CellStatus, and
 * unless FloppyBays reports the slot hidden, the tier's disk model is drawn pushed out by the
 * slide amount. FloppyBays keeps the per-terminal animation: slideOut turns a bitmask of filled
 * slots and the animation time into a slide amount per slot, and tiers turns the tiers seen this
 * frame into the ones to draw. models() lists every disk model plus the light model, the same
 * names quads() looks up.
 */
package com.renvorio.engineeredcomputation.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renvorio.engineeredcomputation.storage.CellStatus;
import com.renvorio.engineeredcomputation.storage.ECDataCells;
import com.renvorio.engineeredcomputation.storage.EraDataCell;
import com.renvorio.engineeredcomputation.terminal.TerminalDiskBlockEntity;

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
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.RegistryObject;

/**
 * The terminal's two floppy bays: each bay's status light, coloured by the disk's cell status,
 * and the disk model of the disk's tier, sliding in and out of the bay.
 */
public class TerminalDiskRenderer implements BlockEntityRenderer<TerminalDiskBlockEntity> {

    /**
     * One model per disk tier, indexed from zero: index i holds the model named with tier i + 1,
     * matching the zero-based tier that tierOf returns.
     */
    static final List<ResourceLocation> DISKS = IntStream.rangeClosed(1, ECDataCells.terminalDisks().size())
            .<ResourceLocation>mapToObj(tier -> DriveRenderer.id("block/floppy_35_disk_in_bay_" + tier)).toList();
    static final ResourceLocation LIGHT = DriveRenderer.id("block/floppy_35_bay_light");

    /** The offset from one bay to the next, in blocks, in the disk model's frame. */
    private static final float BAY_STEP = -8.0f / 16.0f;
    /**
     * Depth, in blocks, that a disk moves per unit of slide-out; it is multiplied by out[slot].
     */
    private static final float SLIDE = -2.0f / 16.0f;

    private final FloppyBays floppyBays = new FloppyBays();

    public TerminalDiskRenderer(BlockEntityRendererProvider.Context context) {
    }

    public static List<ResourceLocation> models() {
        return Stream.concat(DISKS.stream(), Stream.of(LIGHT)).toList();
    }

    @Override
    public void m_6922_(TerminalDiskBlockEntity bays, float partialTick, PoseStack pose,
                        MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // With no level the block entity is not placed, so nothing is drawn.
        if (bays.m_58904_() == null) {
            return;
        }
        List<BakedQuad> light = quads(LIGHT);
        VertexConsumer buffer = bufferSource.m_6299_(Sheets.m_110790_());
        int rotation = DriveRenderer.yRotation(bays.m_58900_().m_61143_(HorizontalDirectionalBlock.f_54117_));

        // Bit n is set when slot n holds a stack; with only slot 1 filled this gives 2.
        int filled = 0;
        for (int slot = 0; slot < 2; slot++) {
            if (!bays.getDisks().getStackInSlot(slot).m_41619_()) {
                filled |= 1 << slot;
            }
        }
        float[] out = floppyBays.slideOut(bays, filled, 2, AnimationClock.now(partialTick));
        int[] seen = new int[2];
        for (int slot = 0; slot < 2; slot++) {
            seen[slot] = tierOf(bays.getDisks().getStackInSlot(slot));
        }
        // seen holds -1 for empty or non-disk stacks; the tiers FloppyBays returns are the ones
        // used to index DISKS.
        int[] tiers = floppyBays.tiers(bays, seen);

        for (int slot = 0; slot < 2; slot++) {
            pose.m_85836_();
            // The facing rotation is built about the block centre and shifted back to the corner,
            // so the model turns in place.
            pose.m_252931_(BlockModelRotation.m_119153_(0, rotation).m_6189_().blockCenterToCorner().m_252783_());
            // Bay 0 sits at the origin and bay 1 half a block further along x, in the rotated
            // frame.
            pose.m_252880_(BAY_STEP * slot, 0, 0);

            CellStatus status = CellStatus.of(bays.getDisks().getStackInSlot(slot));
            int colour = FloppyBays.lightColour(status);
            for (BakedQuad quad : light) {
                // The packed colour is split into 0 to 1 channels, and the brightness comes from
                // the status together with the block's light.
                buffer.putBulkData(pose.m_85850_(), quad,
                        (colour >> 16 & 0xFF) / 255f, (colour >> 8 & 0xFF) / 255f, (colour & 0xFF) / 255f, 1.0f,
                        FloppyBays.lightLevel(status, packedLight), packedOverlay, false);
            }
            // A hidden slot still gets its light, but no disk.
            if (out[slot] != FloppyBays.HIDDEN) {
                // Applied after the rotation and bay shift, so the disk slides along the model's
                // own z.
                pose.m_252880_(0, 0, SLIDE * out[slot]);
                for (BakedQuad quad : quads(DISKS.get(tiers[slot]))) {
                    buffer.putBulkData(pose.m_85850_(), quad,
                            1.0f, 1.0f, 1.0f, 1.0f, packedLight, packedOverlay, false);
                }
            }
            pose.m_85849_();
        }
    }

    /**
     * The tier of disk in a slot, or -1 for anything that isn't one.
     */
    private static int tierOf(ItemStack stack) {
        List<RegistryObject<EraDataCell>> disks = ECDataCells.terminalDisks();
        for (int tier = 0; tier < disks.size(); tier++) {
            // The first tier whose item matches wins.
            if (stack.m_150930_(disks.get(tier).get())) {
                return tier;
            }
        }
        return -1;
    }

    /**
     * Looked up from the model manager on each call rather than cached.
     */
    private static List<BakedQuad> quads(ResourceLocation model) {
        return DriveRenderer.allQuads(
                Minecraft.m_91087_().m_91304_().getModel(model));
    }
}
