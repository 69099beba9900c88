/*
 * Shows a multiblock as a small 3D model inside a guide page. Each position in the geometry's
 * shape map is drawn as the casing block. The trigger cell gets a pulsing yellow highlight on its
 * +z face, with a wrench item bobbing in front of it. The model is clipped to a view band whose
 * height shrinks as the caption grows, and below it come a casing stack with its count and then
 * the caption lines. Yaw and pitch are the page's only mutable state: drags change them and every
 * render reads them, so the view keeps its rotation between frames.
 */
package com.renvorio.engineeredcomputation.client.guide;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.renvorio.engineeredcomputation.era.EraDrive;
import com.renvorio.engineeredcomputation.era.EraDriveGeometry;
import com.renvorio.engineeredcomputation.registration.ECContent;
import com.renvorio.engineeredcomputation.registration.ECMultiblocks;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A drag-rotatable view of a multiblock's casing shape with the trigger block
 * outlined and the wrench shown in front of it, followed by a casing count and
 * the page-specific caption.
 */
final class StructurePage implements GuidePage {

    private static final int TITLE_HEIGHT = 11;
    private static final int COUNT_HEIGHT = 18;
    /**
     * Starting orientation in degrees, held per page instance and changed afterwards only by
     * dragging.
     */
    private static final float START_YAW = -30f;
    private static final float START_PITCH = 25f;

    private final Component title;
    private final Block casing;
    private final EraDriveGeometry geometry;
    private final List<FormattedCharSequence> caption;
    private final int viewHeight;

    private float yaw = START_YAW;
    private float pitch = START_PITCH;

    /**
     * Takes the title from the drive's part block name and the casing block from the drive's era.
     */
    StructurePage(EraDrive drive, List<FormattedCharSequence> caption) {
        this(ECMultiblocks.ERA_DRIVES.get(drive).partBlock().m_49954_(),
                ECContent.casing(drive.era()).get(),
                drive.geometry(), caption);
    }

    StructurePage(Component title, Block casing,
            EraDriveGeometry geometry, List<FormattedCharSequence> caption) {
        this.title = title;
        this.casing = casing;
        this.geometry = geometry;
        this.caption = caption;
        // The view and the caption share 88 pixels, so three caption lines leave 88 - 27 = 61
        // pixels for the model.
        this.viewHeight = 88 - caption.size() * TextPage.LINE_HEIGHT;
    }

    @Override
    public void render(GuideScreen screen, GuiGraphics graphics,
            int left, int top, int mouseX, int mouseY, float partialTick) {
        screen.drawTitle(graphics, title, left, top);

        // Clips the model to the view band, so a large or rotated structure cannot draw over the
        // title or the count row.
        graphics.m_280588_(left, top + TITLE_HEIGHT,
                left + GuidePage.WIDTH,
                top + TITLE_HEIGHT + viewHeight);
        renderStructure(graphics, left + 57,
                top + TITLE_HEIGHT + viewHeight / 2);
        // Clipping must end here, or the count row and caption below would be cut away.
        graphics.m_280618_();

        int countTop = top + TITLE_HEIGHT + viewHeight;
        ItemStack casingStack = new ItemStack(casing);
        screen.renderStack(graphics, casingStack, left, countTop, mouseX, mouseY);
        // The count is the number of positions in the shape map. It is passed with the casing's
        // name into the translated line, which is fitted into 96 pixels beside the 18-pixel stack.
        screen.drawFitted(graphics,
                Component.m_237110_("guide.engineered_computation"
                        + ".structure.casings",
                        geometry.shapes().size(), casingStack.m_41786_()),
                left + 18, countTop + 4, 96,
                screen.textColour());

        // The caption starts below the 18-pixel count row.
        int y = top + TITLE_HEIGHT + viewHeight + COUNT_HEIGHT;
        for (FormattedCharSequence line : caption) {
            graphics.m_280649_(screen.font(), line, left, y,
                    screen.textColour(), false);
            y += TextPage.LINE_HEIGHT;
        }
    }

    /**
     * Paints the casing shape, the trigger outline and the wrench, all inside
     * one centred, auto-fit matrix stack so they orbit together.
     */
    private void renderStructure(GuiGraphics graphics, int centreX, int centreY) {
        BlockPos size = geometry.size();
        // Length of the size diagonal: a 3×3×3 size gives √27 ≈ 5.2 blocks.
        float extent = Mth.m_14116_(
                size.m_123341_() * size.m_123341_() + size.m_123342_() * size.m_123342_()
                        + size.m_123343_() * size.m_123343_());
        // Fit the structure's diagonal into about 95% of the view.
        float extentPx = Math.min(viewHeight, GuidePage.WIDTH);
        // With viewHeight 61 and a page at least that wide, scale = 61 × 0.95 / 5.2 ≈ 11.1 pixels
        // per block. Because the diagonal bounds the centred box under any rotation, the model
        // stays inside the view however it is turned.
        float scale = extentPx * 0.95f / extent;

        BlockState state = casing.m_49966_();
        BlockRenderDispatcher dispatcher =
                Minecraft.m_91087_().m_91289_();
        // Swings between 0 and 1 with a period of about 1.57 seconds (2π × 250 ms). It drives both
        // the highlight alpha and the wrench bob.
        float pulse = 0.5f + 0.5f
                * Mth.m_14031_(Util.m_137550_() / 250f);

        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        // Moves the origin to the view centre and 150 units along depth.
        pose.m_252880_(centreX, centreY, 150f);
        // The negative y scale makes model y point up on screen, since GUI y grows downward.
        pose.m_85841_(scale, -scale, scale);
        // Pitch is applied after yaw on each vertex. Yaw therefore spins the model about its own
        // vertical axis, and pitch then tilts the spun model.
        pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
        // Shifts the model so its centre, not its corner, sits on the pivot.
        pose.m_252880_(-size.m_123341_() / 2f, -size.m_123342_() / 2f, -size.m_123343_() / 2f);
        Lighting.m_84931_();

        // Only the map's keys are used here. Every position is drawn as the casing's default state
        // at full brightness.
        for (BlockPos pos : geometry.shapes().keySet()) {
            pose.m_85836_();
            pose.m_252880_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            // 15728880 is full-bright packed light.
            dispatcher.m_110912_(state, pose, graphics.m_280091_(),
                    15728880, OverlayTexture.f_118083_);
            pose.m_85849_();
        }

        BlockPos trigger = geometry.trigger();
        VertexConsumer quads = graphics.m_280091_()
                .m_6299_(RenderType.m_269166_());
        PoseStack.Pose face = pose.m_85850_();
        // The highlight sits 0.02 blocks in front of the trigger cell's +z face, so it does not
        // share a depth with that face.
        float zz = trigger.m_123343_() + 1.02f;
        float x0 = trigger.m_123341_();
        float y0 = trigger.m_123342_();
        // The fill alpha runs from 70 to 160 as the pulse moves between 0 and 1.
        int fillAlpha = 70 + Math.round(90f * pulse);
        quad(quads, face, x0, y0, x0 + 1f, y0 + 1f, zz, 255, 220, 40, fillAlpha);
        float band = 0.1f;
        // Four opaque bands, 0.1 blocks wide, trace the edges. They sit 0.001 further forward than
        // the fill, so they draw over it.
        quad(quads, face, x0, y0, x0 + 1f, y0 + band, zz + 0.001f, 255, 200, 0, 255);
        quad(quads, face, x0, y0 + 1f - band, x0 + 1f, y0 + 1f, zz + 0.001f, 255, 200, 0, 255);
        quad(quads, face, x0, y0, x0 + band, y0 + 1f, zz + 0.001f, 255, 200, 0, 255);
        quad(quads, face, x0 + 1f - band, y0, x0 + 1f, y0 + 1f, zz + 0.001f, 255, 200, 0, 255);

        pose.m_85836_();
        // The wrench is centred on the cell 0.6 blocks beyond the highlight and rises by up to 0.1
        // blocks with the pulse.
        pose.m_252880_(trigger.m_123341_() + 0.5f,
                trigger.m_123342_() + 0.55f + 0.1f * pulse,
                trigger.m_123343_() + 1.6f);
        pose.m_85841_(1.6f, 1.6f, 1.6f);
        Minecraft.m_91087_().m_91291_().m_269128_(
                new ItemStack(ECContent.ASSEMBLY_WRENCH.get()),
                ItemDisplayContext.FIXED, 15728880,
                OverlayTexture.f_118083_, pose, graphics.m_280091_(),
                Minecraft.m_91087_().f_91073_, 0);
        pose.m_85849_();

        // Draws everything batched into the buffer source before the outer pose is popped.
        graphics.m_280262_();
        pose.m_85849_();
    }

    /** A single flat coloured quad. */
    private static void quad(VertexConsumer quads, PoseStack.Pose face,
            float ax, float ay, float bx, float by, float z,
            int red, int green, int blue, int alpha) {
        // Emits the corners in the order (ax,ay), (bx,ay), (bx,by), (ax,by), all at one depth and
        // one colour, each transformed by the pose matrix.
        quads.m_252986_(face.m_252922_(), ax, ay, z)
                .m_6122_(red, green, blue, alpha).m_5752_();
        quads.m_252986_(face.m_252922_(), bx, ay, z)
                .m_6122_(red, green, blue, alpha).m_5752_();
        quads.m_252986_(face.m_252922_(), bx, by, z)
                .m_6122_(red, green, blue, alpha).m_5752_();
        quads.m_252986_(face.m_252922_(), ax, by, z)
                .m_6122_(red, green, blue, alpha).m_5752_();
    }

    @Override
    public void mouseDragged(double deltaX, double deltaY) {
        // Each dragged pixel turns the view 1.5°. Yaw is unbounded, while pitch is clamped to
        // -10..80, so pitch 75 dragged by 10 pixels gives 90, clamped to 80.
        yaw += (float) deltaX * 1.5f;
        pitch = Mth.m_14036_(pitch + (float) deltaY * 1.5f, -10f, 80f);
    }
}
