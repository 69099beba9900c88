package com.renvorio.engineeredcomputation.client.render.drive;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renvorio.engineeredcomputation.client.render.AnimationClock;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;

import org.joml.Vector3f;

/**
 * The rotating reels on the tape mount. The client predicts the reel motion: the reels spin up while the
 * tape is seated and the drive is networked, wind the tape from one reel to the other, reverse at either
 * end, and wind down and stop otherwise. Inserting or ejecting a tape plays a slide animation.
 */
final class TapeReels {
    // Reel centres in pixels, left to right.
    private static final float[] CENTRE_X = { -6.5F, 6.5F };
    /**
     * Plate centre height in pixels; point() divides by 16, so 62 lands 3.875 blocks up.
     */
    private static final float CENTRE_Y = 62.0F;

    // Reel geometry on the 12x12 plate.
    private static final int HALF = 6;
    private static final float FLANGE = 6.0F;
    private static final float RIM = 5.0F;
    private static final float HUB = 1.6F;
    private static final float SPINDLE = 0.8F;
    private static final float SPOKE = 0.6F;
    private static final float FULL = 5.0F;

    // Layer depths, back to front.
    private static final float BACK_Z = -12.05F;
    private static final float TAPE_Z = -12.5F;
    private static final float FRONT_Z = -13.0F;
    private static final float HUB_Z = -13.1F;

    private static final int SPOKES = 3;

    /// total ticks from one full reel to the other at full speed
    private static final float PASS_TICKS = 120 * 40.0F;
    /// tape speed that drives the reels' rotation
    private static final float TAPE_SPEED = 0.3F;
    private static final float SPIN_UP_TICKS = 15.0F;
    private static final float SLIDE_TICKS = 20.0F;
    private static final float SLIDE_OUT = 14.0F;

    // Holder colour per cell tier. A held tape recolours once the drive's tier sync arrives.
    private static final int[] TIER_COLOURS = { 0x4678CD, 0x46A55A, 0xE19632, 0x962832 };
    private static final int BACK_COLOUR = 0x3C3E42;
    private static final int TAPE_COLOUR = 0x603A24;
    private static final int TAPE_EDGE_COLOUR = 0x4A2C1B;
    private static final int HUB_COLOUR = 0xC8C8CD;
    private static final int SPINDLE_COLOUR = 0x19191C;
    /**
     * Marks an empty texel. Colours here are 24-bit RGB, so -1 never matches a real colour.
     */
    private static final int NONE = -1;

    /// Remembers the reel state the client last saw for each part so insertion and ejection play the slide
    /// and the reels keep turning smoothly. Weak-keyed so parts that unload drop their state.
	private final Map<MultiblockPartBlockEntity, State> states = new WeakHashMap<>();

    private static final class State {
        boolean present;
        double changedAt = Double.NEGATIVE_INFINITY;
        double lastTime;
        int tier;
        /// share of the tape wound onto the right reel, 0..1
        float wound;
        int direction = 1;
        /// 0..1 — ramps up and down rather than snapping
        float spin;
        /// accumulated rotation of each reel in radians
        final float[] angles = new float[2];
    }

    /**
     * Renders the reels for {@code part}, advancing their client-predicted animation state.
     *
     * @param networked whether the drive is networked, which the reels require before they spin
     */
    void render(MultiblockPartBlockEntity part, boolean networked, float partialTick, PoseStack pose, MultiBufferSource buffers,
                int packedOverlay) {
		// Bit 0 of filled_slots is the tape slot.
		boolean present = (part.getClientSyncData().getInt("filled_slots") & 1) != 0;
		// The low four bits are read as a tier number, not a mask: 1 gives tier 0, and anything
		// above 4 is capped at tier 3. Zero keeps the last known tier until sync arrives.
		int tierBits = part.getClientSyncData().getInt("cell_tiers") & 0xF;

        double now = AnimationClock.now(part.getLevel(), partialTick);
        // A part seen for the first time starts with its current presence, so an already seated
        // tape does not play the insert slide.
        State state = states.computeIfAbsent(part, key -> {
            State initial = new State();
            initial.present = present;
            initial.lastTime = now;
            return initial;
        });
        if (tierBits > 0) {
            state.tier = Math.min(TIER_COLOURS.length, tierBits) - 1;
        }
        if (present != state.present) {
            state.present = present;
            state.changedAt = now;
            // A fresh tape starts fully on the left reel and winds rightwards.
            if (present) {
                state.wound = 0;
                state.direction = 1;
            }
        }
        // Clamped to 0..5 ticks, so a clock that steps back never moves the reels and a long gap
        // advances them at most 5 ticks.
        float dt = (float) Mth.clamp(now - state.lastTime, 0, 5);
        state.lastTime = now;

        // Eases from 0 to 1 over the 20 ticks after the last insert or eject.
        float sliding = DriveRenderer.ease((float) ((now - state.changedAt) / SLIDE_TICKS));
        // A fully ejected tape draws nothing, but its state stays in the map until the part is
        // collected.
        if (!present && sliding >= 1) {
            return;
        }
        // 1 means fully slid out, 0 fully seated. Inserting runs 1 to 0, ejecting 0 to 1.
        float out = present ? 1 - sliding : sliding;

        // Reels only drive once the slide has fully finished.
        boolean running = present && out == 0 && networked;
        // Spin moves by dt/15 per frame, so stopping from full speed or reaching it takes 15
        // ticks.
        state.spin = running ? Math.min(1, state.spin + dt / SPIN_UP_TICKS)
            : Math.max(0, state.spin - dt / SPIN_UP_TICKS);

        // The left reel holds the unwound share of the tape, the right reel the wound share.
        float[] radii = { radius(1 - state.wound), radius(state.wound) };

        if (state.spin > 0) {
            // At full spin one pass takes 4800 ticks; wound never leaves 0..1.
            state.wound = Mth.clamp(state.wound + state.direction * state.spin * dt / PASS_TICKS, 0, 1);
            if (state.wound >= 1.0F || state.wound <= 0) {
                // Reached an end of the tape — reverse.
                state.direction = state.wound >= 1.0F ? -1 : 1;
            }
            for (int reel = 0; reel < 2; reel++) {
                // Angular speed is tape speed over radius, so the smaller reel turns faster. At
                // full spin a 5px reel turns 0.06 rad/tick and a 1.6px reel 0.1875.
                state.angles[reel] += state.direction * state.spin * TAPE_SPEED / Math.max(HUB, radii[reel]) * dt;
            }
        }

        TextureAtlasSprite white = Minecraft.getInstance()
			.getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
			.apply(DriveRenderer.id("block/indicator_light"));

        VertexConsumer buffer = buffers.getBuffer(Sheets.cutoutBlockSheet());
        pose.pushPose();
        DriveRenderer.rotate(pose, part.getFacing());
        // A fully ejected tape sits 14/16 = 0.875 blocks out.
        pose.translate(0, 0, out * SLIDE_OUT / 16);
        for (int reel = 0; reel < 2; reel++) {
            // Light is sampled at each reel's own front centre.
            int light = DriveRenderer.lightAt(part, point(CENTRE_X[reel], CENTRE_Y, FRONT_Z));
            Painter paint = new Painter(buffer, pose.last(), white, light, packedOverlay, CENTRE_X[reel]);
            drawReel(paint, radii[reel], state.angles[reel], TIER_COLOURS[state.tier]);
        }
        pose.popPose();
    }

    /** Tape-pixel radius of a reel holding {@code share} of the full tape. */
    private static float radius(float share) {
        // Radius grows with the area of wound tape between HUB and RIM. Share 0 gives 1.6, share
        // 0.5 about 3.71, share 1 gives 5.
        return Mth.sqrt(HUB * HUB + share * (RIM * RIM - HUB * HUB));
    }

    private static float offset(int i) {
        // Texel centre relative to the plate centre: 0 gives -5.5, 11 gives 5.5.
        return i - HALF + 0.5F;
    }

    private static float distance(int column, int row) {
        return Mth.sqrt(offset(column) * offset(column) + offset(row) * offset(row));
    }

    private static void drawReel(Painter paint, float tape, float angle, int holder) {
        // One 12x12 RGB grid per depth layer; NONE leaves a texel undrawn.
        int[][] back = new int[12][12];
        int[][] wound = new int[12][12];
        int[][] front = new int[12][12];
        int[][] hub = new int[12][12];

        int spoke = scale(holder, 0.9F);
        for (int row = 0; row < 12; row++) {
            for (int column = 0; column < 12; column++) {
                float r = distance(column, row);
                back[row][column] = r <= FLANGE ? BACK_COLOUR : NONE;
                wound[row][column] = r > HUB && r <= tape
                    ? (r > tape - 1 ? TAPE_EDGE_COLOUR : TAPE_COLOUR) : NONE;
                front[row][column] = r > RIM && r <= FLANGE ? holder
                    : r > HUB && r <= RIM && onSpoke(column, row, angle) ? spoke : NONE;
                hub[row][column] = r <= SPINDLE ? SPINDLE_COLOUR : r <= HUB ? HUB_COLOUR : NONE;
            }
        }
        paint.layer(back, BACK_Z);
        paint.layer(wound, TAPE_Z);
        paint.layer(front, FRONT_Z);
        paint.layer(hub, HUB_Z);
        // side wall around the reel, from the back plate to the front flange
        paint.edge(back, BACK_Z, FRONT_Z, scale(holder, 0.75F));
    }

    /** Whether a flange texel lies along one of the reel's rotating spokes. */
    private static boolean onSpoke(int column, int row, float angle) {
        float x = offset(column);
        float y = offset(row);
        for (int spoke = 0; spoke < SPOKES; spoke++) {
            float along = angle + spoke * Mth.TWO_PI / SPOKES;
            float cosine = Mth.cos(along);
            float sine = Mth.sin(along);
            // The first test keeps only the half-line ahead of the centre, so there are three
            // spokes, not three full diameters. The second test bounds the perpendicular distance.
            if (x * cosine + y * sine > 0 && Math.abs(-x * sine + y * cosine) < SPOKE) {
                return true;
            }
        }
        return false;
    }

    private static int scale(int colour, float by) {
        // With by in 0..1 each channel stays in 0..255; 0x4678CD at 0.9 gives 0x3F6CB8.
        return (int) (((colour >> 16) & 0xFF) * by) << 16
            | (int) (((colour >> 8) & 0xFF) * by) << 8
            | (int) (((colour) & 0xFF) * by);
    }

    private static Vector3f point(float x, float y, float z) {
        // Pixels become block units with x and z mirrored; x = -6.5 maps to 1.40625.
        return new Vector3f(1 - x / 16, y / 16, 1 - z / 16);
    }

    /**
     * Draws one reel's layers as flat coloured quads on the white sprite. Each layer merges horizontal runs of equal colour
     * into a single quad.
     */
    private record Painter(VertexConsumer buffer, PoseStack.Pose pose, TextureAtlasSprite white, int light, int overlay,
                           float centreX) {
        void layer(int[][] pixels, float z) {
            for (int row = 0; row < pixels.length; row++) {
                // column jumps to the end of each run, so every texel is visited once.
                for (int column = 0; column < pixels[row].length; ) {
                    int colour = pixels[row][column];
                    int end = column + 1;
                    while (end < pixels[row].length && pixels[row][end] == colour) {
                        end++;
                    }
                    if (colour != NONE) {
                        // One quad covers the whole run from column to end.
                        quad(at(column, row, z), at(end, row, z), at(end, row + 1, z), at(column, row + 1, z),
                            colour, 0, 0, -1);
                    }
                    column = end;
                }
            }
        }

        /// a wall from the back plane to the front plane along every exposed side of the filled texels
        void edge(int[][] pixels, float back, float front, int colour) {
            int size = pixels.length;
            for (int row = 0; row < size; row++) {
                for (int column = 0; column < size; column++) {
                    if (pixels[row][column] == NONE) {
                        continue;
                    }
                    // The grid border counts as empty, so edge texels get walls.
                    if (column == 0 || pixels[row][column - 1] == NONE) {
                        quad(at(column, row, back), at(column, row + 1, back), at(column, row + 1, front), at(column, row, front),
                            colour, -1, 0, 0);
                    }
                    if (column == size - 1 || pixels[row][column + 1] == NONE) {
                        quad(at(column + 1, row, back), at(column + 1, row + 1, back), at(column + 1, row + 1, front),
                            at(column + 1, row, front), colour, 1, 0, 0);
                    }
                    if (row == 0 || pixels[row - 1][column] == NONE) {
                        quad(at(column, row, back), at(column + 1, row, back), at(column + 1, row, front), at(column, row, front),
                            colour, 0, -1, 0);
                    }
                    if (row == size - 1 || pixels[row + 1][column] == NONE) {
                        quad(at(column, row + 1, back), at(column + 1, row + 1, back), at(column + 1, row + 1, front),
                            at(column, row + 1, front), colour, 0, 1, 0);
                    }
                }
            }
        }

        private Vector3f at(int column, int row, float z) {
            return point(centreX - HALF + column, CENTRE_Y - HALF + row, z);
        }

        private void quad(Vector3f a, Vector3f b, Vector3f c, Vector3f d, int colour, float nx, float ny, float nz) {
            // Normal x and z are negated because point() mirrors those axes.
            vertex(a, colour, -nx, ny, -nz);
            vertex(b, colour, -nx, ny, -nz);
            vertex(c, colour, -nx, ny, -nz);
            vertex(d, colour, -nx, ny, -nz);
            // same winding reversed — visible from the other side too
            vertex(d, colour, nx, -ny, nz);
            vertex(c, colour, nx, -ny, nz);
            vertex(b, colour, nx, -ny, nz);
            vertex(a, colour, nx, -ny, nz);
        }

        private void vertex(Vector3f point, int colour, float nx, float ny, float nz) {
            buffer.addVertex(pose, point.x(), point.y(), point.z())
                .setColor((colour >> 16) & 0xFF, (colour >> 8) & 0xFF, colour & 0xFF, 255)
                .setUv(white.getU(0.5F), white.getV(0.5F))
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
        }
    }
}
