package com.renvorio.engineeredcomputation.client.guide.page;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.renvorio.engineeredcomputation.client.guide.GuideScreen;
import com.renvorio.engineeredcomputation.era.EraDrive;
import com.renvorio.engineeredcomputation.era.EraDriveGeometry;
import com.renvorio.engineeredcomputation.registration.ECContent;
import com.renvorio.engineeredcomputation.registration.ECMultiblocks;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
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
 * A rotatable view of the multiblock an {@link EraDrive} belongs to, built from its own
 * {@linkplain EraDrive#geometry() geometry}.
 *
 * <p>It draws the casings of the structure, plus a highlighted trigger face with the wrench in
 * front of it.
 */
public final class StructurePage implements GuidePage {

    /** Height of the name above the view. */
    private static final int TITLE_HEIGHT = 11;

    /** Height of the casing count line under the view. */
    private static final int COUNT_HEIGHT = 18;

    /** Starting angle. Yaw pivots it, pitch nods it. */
    private static final float START_YAW = -30;
    private static final float START_PITCH = 25;

    /** The wrench: how big it is drawn, how far out from the face, and how far it reaches above and below its centre. */
    private static final float WRENCH_SIZE = 1.6F;
    private static final float WRENCH_OUT = 1.6F;
    private static final float WRENCH_REACH = 0.85F;

    private final Component title;
    private final Block casing;
    private final EraDriveGeometry geometry;
    private final List<FormattedCharSequence> caption;
    private final int viewHeight;

    private float yaw = START_YAW;
    private float pitch = START_PITCH;

    public StructurePage(EraDrive drive, List<FormattedCharSequence> caption) {
        // Looks up the multiblock registered for this drive and the casing for its era; this fails
        // if neither is registered.
        this(ECMultiblocks.ERA_DRIVES.get(drive).partBlock().getName(),
                ECContent.casing(drive.era()).get(), drive.geometry(), caption);
    }

    public StructurePage(Component title, Block casing, EraDriveGeometry geometry, List<FormattedCharSequence> caption) {
        this.title = title;
        this.casing = casing;
        this.geometry = geometry;
        this.caption = caption;
        // The view gets whatever height is left: 117 - 11 - 18 - 9 per caption line, so three
        // caption lines leave 61 pixels. Enough caption lines drive it to zero or below.
        this.viewHeight = GuidePage.HEIGHT - TITLE_HEIGHT - COUNT_HEIGHT - caption.size() * TextPage.LINE_HEIGHT;
    }

    @Override
    public void render(GuideScreen screen, GuiGraphics graphics, int x, int y, int mouseX, int mouseY, float partialTick) {
        screen.drawTitle(graphics, title, x, y);

        int view = y + TITLE_HEIGHT;
        // Keeps the 3D view inside the band between the title and the count line.
        graphics.enableScissor(x, view, x + GuidePage.WIDTH, view + viewHeight);
        renderStructure(graphics, x + GuidePage.WIDTH / 2, view + viewHeight / 2);
        graphics.disableScissor();

        // The casing count line, then the caption.
        int line = view + viewHeight;
        ItemStack casingItem = new ItemStack(casing);
        screen.renderStack(graphics, casingItem, x, line, mouseX, mouseY);
        // The count is the number of positions in the geometry, one casing each.
        screen.drawFitted(graphics, Component.translatable("guide.engineered_computation.structure.casings",
                        geometry.shapes().size(), casingItem.getHoverName()),
                x + 18, line + 4, GuidePage.WIDTH - 18, screen.textColour());

        line += COUNT_HEIGHT;
        for (FormattedCharSequence text : caption) {
            graphics.drawString(screen.font(), text, x, line, screen.textColour(), false);
            line += TextPage.LINE_HEIGHT;
        }
    }

    private void renderStructure(GuiGraphics graphics, int centreX, int centreY) {
        BlockPos size = geometry.size();
        BlockPos trigger = geometry.trigger();

        // Where the wrench hangs: out past the trigger face.
        float wrenchX = trigger.getX() + 0.5f;
        float wrenchY = trigger.getY() + 0.6f;
        // The wrench hangs in front of the trigger's +Z face; an offset of 1.6 puts it 0.6 beyond
        // that face.
        float wrenchZ = trigger.getZ() + WRENCH_OUT;

        // The view has to fit the wrench as well as the structure, or it may be scissor-clipped
        // off the edge of the frame.
        float minX = Math.min(0, wrenchX - WRENCH_SIZE / 2);
        float maxX = Math.max(size.getX(), wrenchX + WRENCH_SIZE / 2);
        float minY = Math.min(0, wrenchY - WRENCH_REACH);
        float maxY = Math.max(size.getY(), wrenchY + WRENCH_REACH);
        float minZ = 0;
        float maxZ = Math.max(size.getZ(), wrenchZ);

        float span = Mth.sqrt(Mth.square(maxX - minX) + Mth.square(maxY - minY) + Mth.square(maxZ - minZ));
        // Against the diagonal rather than one dimension, so it fits whichever way it is turned.
        float scale = Math.min(viewHeight, GuidePage.WIDTH) * 0.95f / span;

        BlockState state = casing.defaultBlockState();
        BlockRenderDispatcher blocks = Minecraft.getInstance().getBlockRenderer();
        // Runs from 0 to 1 and back about every 1.6 seconds.
        float pulse = 0.5f + 0.5f * Mth.sin(Util.getMillis() / 250F);

        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(centreX, centreY, 150);
        // GUI space has +Y down; a model space has it up.
        pose.scale(scale, -scale, scale);
        // Pitch is applied after yaw in model terms, so dragging up and down always nods about the
        // screen's horizontal axis, whatever the yaw.
        pose.mulPose(Axis.XP.rotationDegrees(pitch));
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        // Centred on what it occupies, wrench included.
        pose.translate(-(minX + maxX) / 2, -(minY + maxY) / 2, -(minZ + maxZ) / 2);

        Lighting.setupFor3DItems();

        for (BlockPos position : geometry.shapes().keySet()) {
            pose.pushPose();
            // Each position is one unit cube from its minimum corner.
            pose.translate(position.getX(), position.getY(), position.getZ());
            // One casing at every position the structure occupies.
            blocks.renderSingleBlock(state, pose, graphics.bufferSource(),
                    LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }

        // The trigger face, highlighted with a pulsing fill and a solid border.
        VertexConsumer fill = graphics.bufferSource().getBuffer(RenderType.debugQuads());
        PoseStack.Pose face = pose.last();
        // Just in front of the casing's front face so the highlight shows over it; the border sits
        // another 0.001 out so it draws over the fill.
        float faceZ = trigger.getZ() + 1.02f;
        float x = trigger.getX();
        float y = trigger.getY();
        // Fill alpha swings between 70 and 160 with the pulse.
        int pulseAlpha = 70 + Math.round(90 * pulse);
        quad(fill, face, x, y, x + 1, y + 1, faceZ, 255, 220, 40, pulseAlpha);
        // Four strips, each 0.1 of a block wide, one along each edge of the face.
        float edge = 0.1f;
        quad(fill, face, x, y, x + 1, y + edge, faceZ + 0.001f, 255, 200, 0, 255);
        quad(fill, face, x, y + 1 - edge, x + 1, y + 1, faceZ + 0.001f, 255, 200, 0, 255);
        quad(fill, face, x, y, x + edge, y + 1, faceZ + 0.001f, 255, 200, 0, 255);
        quad(fill, face, x + 1 - edge, y, x + 1, y + 1, faceZ + 0.001f, 255, 200, 0, 255);

        // The wrench, bobbing in front of the trigger.
        pose.pushPose();
        // Bobs from 0.05 below to 0.05 above wrenchY as the pulse runs.
        pose.translate(wrenchX, wrenchY - 0.05f + 0.1f * pulse, wrenchZ);
        pose.scale(WRENCH_SIZE, WRENCH_SIZE, WRENCH_SIZE);
        Minecraft.getInstance().getItemRenderer().renderStatic(new ItemStack(ECContent.ASSEMBLY_WRENCH.get()),
                ItemDisplayContext.FIXED, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY,
                pose, graphics.bufferSource(), Minecraft.getInstance().level, 0);
        pose.popPose();

        // Flushed here so the buffered geometry is drawn with this pose and while the scissor set
        // by the caller is still active.
        graphics.flush();
        pose.popPose();
    }

    private static void quad(VertexConsumer consumer, PoseStack.Pose pose,
                             float x1, float y1, float x2, float y2, float z, int r, int g, int b, int a) {
        // Corners go round the quad in order; a crossed order would draw a bow-tie.
        consumer.addVertex(pose, x1, y1, z).setColor(r, g, b, a);
        consumer.addVertex(pose, x2, y1, z).setColor(r, g, b, a);
        consumer.addVertex(pose, x2, y2, z).setColor(r, g, b, a);
        consumer.addVertex(pose, x1, y2, z).setColor(r, g, b, a);
    }

    @Override
    public void mouseDragged(double dragX, double dragY) {
        yaw += (float) dragX * 1.5F;
        // Yaw turns freely; pitch stays between -10 and 80 degrees so the view never flips over.
        pitch = Mth.clamp(pitch + (float) dragY * 1.5F, -10, 80);
    }
}
