package com.renvorio.engineeredcomputation.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.client.model.IQuadTransformer;

import org.joml.Matrix4f;

/**
 * The disk cabinet animation: the pack lowers and spins up as it loads, then the lid closes over
 * it about its hinge. Cabinets animate independently.
 */
final class DiskPackAnimation {
    /**
     * One platter stack's two models, with the pivots the renderer needs as fractions of a block.
     *
     * @param hingeY      height of the lid hinge
     * @param hingeZ      depth of the lid hinge
     * @param lidMidZ     depth of the lid's centreline; glass quads facing away from it show
     *                    through, the others are hidden
     * @param spindleX    the spindle's x within the pack model
     * @param spindleZ    the spindle's z within the pack model
     */
    record Unit(ResourceLocation pack, ResourceLocation lid,
                float hingeY, float hingeZ, float lidMidZ, float spindleX, float spindleZ) {
        /** Builds a Unit from exported coordinates in 16ths of a block. */
        static Unit fromExport(String pack, String lid, float hingeY, float lidFrontZ,
                               float lidBackZ, float centreX, float centreZ) {
            // X and Z are mirrored into block fractions by 1 - v/16, and lidMidZ is the mean of
            // the mirrored front and back. For MAINFRAME, hingeZ is 1 - 3.5/16 = 0.78125, lidMidZ
            // is 1 - 8.5/32 = 0.734375, and spindleX is 1 - 21/16 = -0.3125.
            return new Unit(DriveRenderer.id("block/" + pack), DriveRenderer.id("block/" + lid),
                    hingeY / 16f, 1f - lidFrontZ / 16f, 1f - (lidFrontZ + lidBackZ) / 32f,
                    1f - centreX / 16f, 1f - centreZ / 16f);
        }
    }

    static final Unit MAINFRAME = Unit.fromExport("era4_disk_mainframe_pack", "era4_disk_mainframe_lid",
            18, 3.5f, 5, 21, -5.5f);
    static final Unit BANK = Unit.fromExport("era4_disk_bank_pack", "era4_disk_bank_lid",
            18, 6.5f, 8, 2, -2.5f);

    /** Peak spindle rotation, degrees per tick. */
    private static final float SPIN_DEGREES = 18f;
    /** Ticks to ease the spindle from rest to full speed, and back down. */
    private static final float SPIN_UP_TICKS = 30f;
    /** How far the pack lowers, in blocks. */
    private static final float PACK_TRAVEL = 9f / 16f;
    /** Lid rotation about the hinge when fully shut. */
    private static final float LID_SHUT_DEGREES = 90f;
    /** Raises the lid this far as it shuts. */
    private static final float LID_LIFT = 1f / 160f;
    /** Alpha of the see-through lid quads. */
    private static final float GLASS_ALPHA = 0.7f;
    /** Tint index of the lid's glass quads. */
    private static final int GLASS_TINT_INDEX = 1;
    /** Total transition length, ticks: pack moves first, lid closes last. */
    private static final float DURATION = 40f;
    /** Share of the transition the pack movement occupies. */
    private static final float PACK_SHARE = 0.6f;

    /**
     * Per-cabinet animation state, kept between frames.
     */
    private static final class Progress {
        float value;      // 0 (home) → 1 (drive loaded)
        double lastTime;
        float spin;       // 0 (rest) → 1 (full speed), eased over SPIN_UP_TICKS
        float angle;      // accumulated spindle rotation, degrees
    }

    private static DriveRenderer.QuadStyle lidQuadStyle(BakedQuad quad, Unit unit) {
        // Only tint index 1 marks glass. Every other quad draws solid.
        if (quad.m_111305_() != GLASS_TINT_INDEX) {
            return DriveRenderer.QuadStyle.SOLID;
        }
        // Glass quads facing away from the lid's centreline show through; the rest are hidden.
        float z = Float.intBitsToFloat(quad.m_111303_()[IQuadTransformer.POSITION + 2]);
        // Quads facing along x or y have a z step of 0, so the product is 0 and they are hidden,
        // as are quads lying on the centreline.
        boolean outward = (z - unit.lidMidZ()) * quad.m_111306_().m_122431_() > 0;
        return outward ? DriveRenderer.QuadStyle.SEE_THROUGH : DriveRenderer.QuadStyle.HIDDEN;
    }

    /** The pack and lid models of both units, for loading. */
    static List<ResourceLocation> models() {
        return List.of(MAINFRAME.pack(), MAINFRAME.lid(), BANK.pack(), BANK.lid());
    }

    /** Draws one cabinet's pack and lid, advancing its animation. */
    void render(DriveRenderer renderer, MultiblockPartBlockEntity part, Unit unit,
                boolean loaded, boolean networked, float partialTick,
                PoseStack pose, MultiBufferSource buffers, int packedOverlay) {
        double now = AnimationClock.now(partialTick);
        // On first sight the value starts at the current state but spin starts at 0, so a loaded,
        // networked cabinet still spins up.
        Progress state = progress.computeIfAbsent(part, s -> {
            Progress initial = new Progress();
            initial.value = loaded ? 1f : 0f; // start settled in the current state, no replay
            initial.lastTime = now;
            return initial;
        });
        // Clamping ignores backwards time and caps a long gap at one full transition, so step
        // stays between 0 and 1.
        float deltaTicks = (float) Mth.m_14008_(now - state.lastTime, 0, DURATION);
        // One tick moves the value by 1/40 = 0.025.
        float step = deltaTicks / DURATION;
        state.lastTime = now;
        // Spin only while loaded, networked and fully lowered; otherwise coast to rest.
        boolean spinning = loaded && networked && state.value >= 1f;
        // Spin changes by 1/30 per tick in either direction, reaching full speed or rest in 30
        // ticks.
        state.spin = spinning ? Math.min(1f, state.spin + deltaTicks / SPIN_UP_TICKS)
                              : Math.max(0f, state.spin - deltaTicks / SPIN_UP_TICKS);
        // At full speed, 18 degrees per tick is one turn every 20 ticks. The modulo keeps the
        // angle below 360.
        state.angle = (state.angle + state.spin * SPIN_DEGREES * deltaTicks) % 360f;
        // When unloading, wait for the spindle to stop before moving.
        if (!loaded && state.spin > 0) {
            // Spin is falling here because spinning is false, so the pack holds still for up to 30
            // ticks.
            step = 0;
        }
        state.value = loaded ? Math.min(1f, state.value + step) : Math.max(0f, state.value - step);

        // The pack moves over values 0 to 0.6 and the lid over 0.6 to 1, which is 24 and then 16
        // of the 40 ticks.
        float packDown = DriveRenderer.ease(state.value / PACK_SHARE);
        float lidShut = DriveRenderer.ease((state.value - PACK_SHARE) / (1f - PACK_SHARE));

        // Lower the pack and spin it about its spindle; skipped once the pack is home.
        if (loaded || state.value > 0) {
            // Lowers the pack, then turns it about the spindle point rather than the block origin.
            renderer.draw(part, unit.pack(), new Matrix4f()
                    .translation(0, -PACK_TRAVEL * packDown, 0)
                    .translate(unit.spindleX(), 0, unit.spindleZ())
                    .rotateY((float) Math.toRadians(state.angle))
                    .translate(-unit.spindleX(), 0, -unit.spindleZ()),
                pose, buffers, packedOverlay);
        }

        // Close the lid about its hinge, lifting it slightly as it shuts.
        Matrix4f lid = new Matrix4f()
                .translate(0, unit.hingeY() + LID_LIFT * lidShut, unit.hingeZ())
                .rotateX((float) Math.toRadians(LID_SHUT_DEGREES * lidShut))
                .translate(0, -unit.hingeY(), -unit.hingeZ());
        // The lid is always drawn, and its see-through quads use GLASS_ALPHA.
        renderer.draw(part, unit.lid(), lid, pose, buffers, packedOverlay,
                quad -> lidQuadStyle(quad, unit), GLASS_ALPHA);
    }

    /**
     * Weak keys let an entry go once its block entity is no longer held elsewhere. Each instance
     * keeps its own map.
     */
    private final Map<MultiblockPartBlockEntity, Progress> progress = new WeakHashMap<>();
}
