package com.renvorio.engineeredcomputation.client.render.drive;

import com.mojang.blaze3d.vertex.PoseStack;
import com.renvorio.engineeredcomputation.client.render.AnimationClock;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.model.IQuadTransformer;

import org.joml.Matrix4f;

/**
 * Animates a disk drive's pack lowering, lid shutting and platter spin, keeping the state per
 * block entity.
 */
final class DiskPackAnimation {

    /**
     * Pack and lid models of one disk drive together with the pivots of their animation,
     * all stored in block fractions.
     */
    record Unit(ResourceLocation pack, ResourceLocation lid,
                float hingeY, float hingeZ, float lidMidZ,
                float spindleX, float spindleZ) {
        /**
         * Builds a unit from exported coordinates in 1/16 pixels; X and Z are mirrored
         * into block space.
         */
        static Unit fromExport(String pack, String lid, float hingeY, float lidFrontZ, float lidBackZ,
                               float centreX, float centreZ) {
            // Example MAINFRAME: hingeZ = 1 - 3.5/16 = 0.78125; lidMidZ is the mean of front and
            // back, 1 - 8.5/32 = 0.734375.
            return new Unit(
                    DriveRenderer.id("block/" + pack),
                    DriveRenderer.id("block/" + lid),
                    hingeY / 16f,
                    1f - lidFrontZ / 16f,
                    1f - (lidFrontZ + lidBackZ) / 32f,
                    1f - centreX / 16f,
                    1f - centreZ / 16f);
        }
    }

    static final Unit MAINFRAME = Unit.fromExport(
            "era4_disk_mainframe_pack", "era4_disk_mainframe_lid",
            18f, 3.5f, 5f, 21f, -5.5f);
    static final Unit BANK = Unit.fromExport(
            "era4_disk_bank_pack", "era4_disk_bank_lid",
            18f, 6.5f, 8f, 2f, -2.5f);

    /** Platter rotation per tick at full speed. */
    private static final float SPIN_DEGREES = 18f;
    /** Ticks for the platter to reach full speed (and to coast to a halt). */
    private static final float SPIN_UP_TICKS = 30f;
    /** How far the pack lowers when loaded, in block fractions (9px). */
    private static final float PACK_TRAVEL = 0.5625f;
    /** Lid rotation about its hinge when fully shut. */
    private static final float LID_SHUT_DEGREES = 90f;
    /** Upward lift, in block fractions, applied to the lid as it shuts. */
    private static final float LID_LIFT = 0.00625f;

    /** Alpha of the lid's see-through quads. */
    private static final float GLASS_ALPHA = 0.7f;
    /** Tint index marking the glass quads in the lid model. */
    private static final int GLASS_TINT_INDEX = 1;

    /** Ticks for a full load or eject. */
    private static final float DURATION = 40f;
    /** Share of the progress spent lowering the pack; the lid shuts during the rest. */
    private static final float PACK_SHARE = 0.6f;

    /**
     * Weak keys let entries go once a block entity is no longer referenced elsewhere.
     */
    private final Map<MultiblockPartBlockEntity, Progress> progress = new WeakHashMap<>();

    private static final class Progress {
        /** 0 = no disk seated, 1 = disk seated. */
        float value;
        double lastTime;
        /** 0 = platter at rest, 1 = at full speed. */
        float spin;
        float angle;
    }

    /**
     * Non-glass quads draw solid; of the glass quads only those facing away from the
     * lid's middle are drawn, see-through.
     */
    private static DriveRenderer.QuadStyle lidQuadStyle(BakedQuad quad, Unit unit) {
        if (quad.getTintIndex() != GLASS_TINT_INDEX) {
            return DriveRenderer.QuadStyle.SOLID;
        }
        float z = Float.intBitsToFloat(quad.getVertices()[IQuadTransformer.POSITION + 2]);
        // Only the first vertex's z is tested; faces with no Z step give 0 and are hidden.
        boolean outward = (z - unit.lidMidZ()) * quad.getDirection().getStepZ() > 0f;
        return outward ? DriveRenderer.QuadStyle.SEE_THROUGH : DriveRenderer.QuadStyle.HIDDEN;
    }

    static List<ResourceLocation> models() {
        return List.of(MAINFRAME.pack(), MAINFRAME.lid(), BANK.pack(), BANK.lid());
    }

    void render(DriveRenderer renderer, MultiblockPartBlockEntity part, Unit unit, boolean loaded, boolean networked,
                float partialTick, PoseStack pose, MultiBufferSource buffers, int packedOverlay) {
        double now = AnimationClock.now(part.getLevel(), partialTick);
        // A drive first seen starts at its current state, so no load or eject plays on sight.
        Progress state = progress.computeIfAbsent(part, key -> {
            Progress initial = new Progress();
            initial.value = loaded ? 1f : 0f;
            initial.lastTime = now;
            return initial;
        });
        // Clamped so a backwards clock gives no motion and a long gap advances at most one full
        // load; step stays in 0 to 1.
        float elapsed = (float) Mth.clamp(now - state.lastTime, 0.0, DURATION);
        float step = elapsed / DURATION;
        state.lastTime = now;

        // The platter spins only when loaded, networked and fully seated.
        boolean spinning = loaded && networked && state.value >= 1f;
        state.spin = spinning ? Math.min(1f, state.spin + elapsed / SPIN_UP_TICKS)
                : Math.max(0f, state.spin - elapsed / SPIN_UP_TICKS);
        // Wrapping at 360 keeps the angle small as it accumulates.
        state.angle = (state.angle + state.spin * SPIN_DEGREES * elapsed) % 360f;

        // Ejecting waits until the platter has stopped.
        if (!loaded && state.spin > 0f) {
            step = 0f;
        }
        // Example: loaded with value 0.5 and 10 elapsed ticks gives 0.75; value stays within 0 to
        // 1.
        state.value = loaded ? Math.min(1f, state.value + step) : Math.max(0f, state.value - step);

        float packDown = DriveRenderer.ease(state.value / PACK_SHARE);
        // The lid's input is negative until value passes PACK_SHARE, e.g. value 0.3 gives pack
        // input 0.5 and lid input -0.75.
        float lidShut = DriveRenderer.ease((state.value - PACK_SHARE) / (1f - PACK_SHARE));

        // After a full eject the pack is not drawn at all.
        if (loaded || state.value > 0f) {
            // Lowered, then rotated about the spindle by moving it to the origin and back.
            renderer.draw(part, unit.pack(),
                    new Matrix4f().translation(0f, -PACK_TRAVEL * packDown, 0f)
                            .translate(unit.spindleX(), 0f, unit.spindleZ())
                            .rotateY((float) Math.toRadians(state.angle))
                            .translate(-unit.spindleX(), 0f, -unit.spindleZ()),
                    pose, buffers, packedOverlay);
        }

        // Rotates about the hinge line, with a small rise as it shuts.
        Matrix4f lid = new Matrix4f()
                .translate(0f, unit.hingeY() + LID_LIFT * lidShut, unit.hingeZ())
                .rotateX((float) Math.toRadians(LID_SHUT_DEGREES * lidShut))
                .translate(0f, -unit.hingeY(), -unit.hingeZ());
        renderer.draw(part, unit.lid(), lid, pose, buffers, packedOverlay, quad -> lidQuadStyle(quad, unit), GLASS_ALPHA);
    }
}
