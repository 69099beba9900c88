package com.renvorio.engineeredcomputation.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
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
 * The tape bay's two reels, drawn as pixel-stepped discs. While the machine runs, tape passes
 * from one reel to the other and reverses at either end, each reel turning faster the less tape
 * it holds. When the tape is inserted or removed the reels slide in or out of the bay.
 */
final class TapeReels {

    /**
     * Reel centres in pixels, one each side of the bay's middle: 13 pixels apart, each grid 12
     * wide, so the two grids don't overlap.
     */
    private static final float[] CENTRE_X = {-6.5F, 6.5F};
    private static final float CENTRE_Y = 62.0F;
    /** Half the width, in pixels, of the grid a reel is drawn on. */
    private static final int STRIPS = 6;
    /** The outer radius of a reel. */
    private static final float FLANGE = STRIPS + 0.0F;
    /** The inner radius of the flange ring; the spokes run out to here. */
    private static final float RIM = FLANGE - 1.0F;
    /** The radius of the hub the tape winds onto. */
    private static final float HUB = 1.6F;
    /** The radius of the dark spindle at the reel's centre. */
    private static final float SPINDLE = 0.8F;
    /** Half the width of a spoke. */
    private static final float SPOKE = 0.6F;
    /** The radius of a reel holding the whole tape. */
    private static final float FULL = 5.0F;
    /** The depth the back of the reel is drawn at. */
    private static final float BACK_Z = -12.05F;
    /** The depth the tape body is drawn at. */
    private static final float TAPE_Z = -12.5F;
    /** The depth the flange ring and spokes are drawn at. */
    private static final float FRONT_Z = -13.0F;
    /** The depth of the hub, just in front of the spokes. */
    private static final float HUB_Z = -13.1F;
    /** The number of spokes, spread evenly round the reel. */
    private static final int SPOKES = 3;
    /** Ticks for the whole tape to pass from one reel to the other at full speed. */
    private static final float PASS_TICKS = 240.0F * 20.0F;
    /** The tape's linear speed, which sets how fast each reel turns for its size. */
    private static final float TAPE_SPEED = 0.3F;
    /**
     * Ticks to go from still to full speed or back; spin moves by dt / 15 each frame.
     */
    private static final float SPIN_UP_TICKS = 15.0F;
    /**
     * Ticks a slide in or out takes.
     */
    private static final float SLIDE_TICKS = 20.0F;
    /** How far, in pixels, the reels slide out when the slot is empty. */
    private static final float SLIDE_OUT = 14.0F;

    // The flange colour of each tape tier, in tier order.
    private static final int[] TIER_COLOURS = {0x4678CD, 0x46A55A, 0xE19632, 0x962832};
    private static final int BACK_COLOUR = 0x3C3E42;
    private static final int TAPE_COLOUR = 0x603A24;
    private static final int TAPE_EDGE_COLOUR = 0x4A2C1B;
    private static final int HUB_COLOUR = 0xC8C8CD;
    private static final int SPINDLE_COLOUR = 0x19191C;
    /** A pixel the reel draws nothing at. */
    private static final int NONE = -1;

    /**
     * Weak keys let an entry go once its block entity is no longer referenced elsewhere, so
     * removed parts don't pile up here.
     */
    private final Map<MultiblockPartBlockEntity, State> states = new WeakHashMap<>();

    /**
     * Per-part animation state carried between frames.
     */
    private static final class State {
        boolean present;
        /**
         * Starts infinitely far in the past, so the elapsed time since a change is infinite, not
         * zero, until the tape is first inserted or removed.
         */
        double changedAt = Double.NEGATIVE_INFINITY;
        double lastTime;
        /** Which tape the reels are showing — the last one seen, not the one in the slot. */
        int tier;
        /**
         * Fraction of the tape on the second reel, 0 to 1; the first reel holds the rest.
         */
        float wound;
        /**
         * +1 while tape winds onto the second reel, -1 while it winds back.
         */
        int direction = 1;
        /**
         * Speed factor from 0 (still) to 1 (full speed).
         */
        float spin;
        /**
         * Each reel's turn in radians; it only ever accumulates.
         */
        final float[] angles = new float[2];
    }

    void render(MultiblockPartBlockEntity part, boolean running, float partialTick, PoseStack pose,
                MultiBufferSource buffer, int packedOverlay) {
        // Bit 0 of the synced slot mask marks a seated tape.
        boolean present = (part.getClientSyncData().m_128451_("filled_slots") & 1) != 0;
        // The tape's tier, counting from 1; zero means no tier is known.
        int tape = part.getClientSyncData().m_128451_("cell_tiers") & 0xF;

        double now = AnimationClock.now(partialTick);
        State state = this.states.computeIfAbsent(part, key -> {
            State fresh = new State();
            // A tape already seated when the reels are first seen starts in place rather than
            // sliding in.
            fresh.present = present;
            fresh.lastTime = now;
            return fresh;
        });
        // Left alone when no tier is known, so a tape being pulled out keeps its colour while it
        // slides away. Tiers past the colour table take the last colour: tier 7 gives index 3.
        if (tape > 0) {
            state.tier = Math.min(TIER_COLOURS.length, tape) - 1;
        }
        if (present != state.present) {
            state.present = present;
            state.changedAt = now;
            // A newly inserted tape starts wound entirely on the first reel, heading for the
            // second.
            if (present) {
                state.wound = 0.0F;
                state.direction = 1;
            }
        }
        // Clamped to 0–5 ticks, so a long gap between frames can't jump the tape forward and a
        // clock step backwards can't run it in reverse.
        float dt = (float) Mth.m_14008_(now - state.lastTime, 0.0, 5.0);
        state.lastTime = now;

        // Runs from 0 at the change to 1 once SLIDE_TICKS have passed.
        float travel = DriveRenderer.ease((float) ((now - state.changedAt) / SLIDE_TICKS));
        // Once an emptied slot has finished sliding out there is nothing left to draw.
        if (!present && travel >= 1.0F) {
            return;
        }
        // 1 is fully out, 0 fully seated: an inserted tape goes from 1 to 0, a removed one from 0
        // to 1.
        float slide = present ? 1.0F - travel : travel;

        // The reels spin up while the machine runs with the tape seated and spin down
        // otherwise; the tape only moves while they spin, reversing at either end.
        boolean spinning = present && slide == 0.0F && running;
        state.spin = spinning
                ? Math.min(1.0F, state.spin + dt / SPIN_UP_TICKS)
                : Math.max(0.0F, state.spin - dt / SPIN_UP_TICKS);
        // Sizes come from the wound fraction before this frame's step, and both the drawing and
        // the turn rates use them.
        float[] radii = {radius(1.0F - state.wound), radius(state.wound)};
        if (state.spin > 0.0F) {
            // At full spin the fraction moves by dt / 4800 per tick, so one pass takes 4800 ticks,
            // 240 seconds at 20 ticks a second.
            state.wound = Mth.m_14036_(
                    state.wound + state.direction * state.spin * dt / PASS_TICKS, 0.0F, 1.0F);
            // The clamp holds the fraction at the end it reached, and the direction flips to run
            // back from there.
            if (state.wound >= 1.0F || state.wound <= 0.0F) {
                state.direction = state.wound >= 1.0F ? -1 : 1;
            }
            // Both reels feed tape at the same linear speed, so the smaller one turns faster.
            for (int side = 0; side < 2; side++) {
                // Turn rate is tape speed over radius, floored at the hub: a full reel (5) turns
                // 0.06 rad per tick, a bare hub (1.6) 0.1875.
                state.angles[side] += state.direction * state.spin * TAPE_SPEED
                        / Math.max(HUB, radii[side]) * dt;
            }
        }

        // Every vertex samples the same point of this sprite, so each quad's colour comes from its
        // vertex colour.
        TextureAtlasSprite blank = Minecraft.m_91087_()
                .m_91258_(InventoryMenu.f_39692_)
                .apply(DriveRenderer.id("block/indicator_light"));
        VertexConsumer out = buffer.m_6299_(Sheets.m_110790_());
        pose.m_85836_();
        DriveRenderer.rotate(pose, part.getFacing());
        // Pixels to blocks: a fully slid-out reel sits 14/16 of a block out along z.
        pose.m_252880_(0.0F, 0.0F, slide * SLIDE_OUT / 16.0F);

        for (int side = 0; side < 2; side++) {
            // Lighting is sampled once per reel, at its centre on the flange's depth.
            int light = DriveRenderer.lightAt(part, point(CENTRE_X[side], CENTRE_Y, FRONT_Z));
            Painter painter = new Painter(out, pose.m_85850_(), blank, light, packedOverlay,
                    CENTRE_X[side]);
            drawReel(painter, radii[side], state.angles[side], TIER_COLOURS[state.tier]);
        }

        pose.m_85849_();
    }

    /**
     * The pixel radius of a reel holding this fraction of the tape: the wound area grows
     * linearly with the fraction, from the bare hub to a full reel.
     */
    private static float radius(float wound) {
        // Example: wound 0 gives 1.6, wound 1 gives 5, wound 0.5 gives sqrt(2.56 + 0.5 × 22.44) ≈
        // 3.71.
        return Mth.m_14116_(HUB * HUB + wound * (FULL * FULL - HUB * HUB));
    }

    /** The offset of a cell, in cells, from the reel's centre along one axis. */
    private static float offset(int cell) {
        // Cell 0 gives -5.5 and cell 11 gives 5.5, so the 12 cells sit symmetrically about the
        // centre.
        return cell - STRIPS + 0.5F;
    }

    /** The distance, in cells, of a cell from the centre of its reel. */
    private static float distance(int x, int y) {
        // Corner cells lie at about 7.78, beyond FLANGE, so the reel comes out round.
        return Mth.m_14116_(offset(x) * offset(x) + offset(y) * offset(y));
    }

    /**
     * Draws one reel as pixel quads: the back disc, the wound tape, the flange ring with the
     * spokes inside it, and the hub with its spindle.
     */
    private static void drawReel(Painter painter, float tapeRadius, float spin, int tapeColour) {
        // Four 12 × 12 layers, one per depth; NONE marks an empty cell.
        int[][] back = new int[STRIPS * 2][STRIPS * 2];
        int[][] tape = new int[STRIPS * 2][STRIPS * 2];
        int[][] front = new int[STRIPS * 2][STRIPS * 2];
        int[][] axle = new int[STRIPS * 2][STRIPS * 2];
        // The spokes are a slightly darker tone of the flange colour.
        int shadow = scale(tapeColour, 0.9F);

        for (int y = 0; y < STRIPS * 2; y++) {
            for (int x = 0; x < STRIPS * 2; x++) {
                float d = distance(x, y);
                back[y][x] = d <= FLANGE ? BACK_COLOUR : NONE;
                // The outermost pixel ring of tape is darker. With a radius at or below the hub
                // there are no tape cells.
                tape[y][x] = d > HUB && d <= tapeRadius
                        ? (d > tapeRadius - 1.0F ? TAPE_EDGE_COLOUR : TAPE_COLOUR) : NONE;
                // Flange ring between RIM and FLANGE; spokes only fill the gap between the hub and
                // the rim.
                front[y][x] = d > RIM && d <= FLANGE
                        ? tapeColour
                        : d > HUB && d <= RIM && onSpoke(x, y, spin) ? shadow : NONE;
                axle[y][x] = d <= SPINDLE ? SPINDLE_COLOUR : (d <= HUB ? HUB_COLOUR : NONE);
            }
        }

        // Each layer has its own depth, so overlapping layers don't fight for the same plane.
        painter.layer(back, BACK_Z);
        painter.layer(tape, TAPE_Z);
        painter.layer(front, FRONT_Z);
        painter.layer(axle, HUB_Z);
        // The reel's sides, darker than the flange.
        painter.edge(back, BACK_Z, FRONT_Z, scale(tapeColour, 0.75F));
    }

    /** Whether a cell lies on one of the spokes, at the reel's current angle. */
    private static boolean onSpoke(int x, int y, float spin) {
        float cellX = offset(x);
        float cellY = offset(y);
        for (int arm = 0; arm < SPOKES; arm++) {
            // Arms 2π/3 apart; 6.2831855 is 2π as a float.
            float angle = spin + arm * 6.2831855F / SPOKES;
            float armX = Mth.m_14089_(angle);
            float armY = Mth.m_14031_(angle);
            // Only the half of each arm pointing outward counts, so each spoke is a ray from
            // the centre.
            if (cellX * armX + cellY * armY > 0.0F && Math.abs(cellY * armX - cellX * armY) < SPOKE) {
                return true;
            }
        }
        return false;
    }

    /** A colour at a given fraction of its brightness, with no alpha. */
    private static int scale(int colour, float by) {
        // Channels are truncated: 0x4678CD at 0.9 gives 0x3F6CB8.
        return (int) (((colour >> 16) & 0xFF) * by) << 16
                | (int) (((colour >> 8) & 0xFF) * by) << 8
                | (int) ((colour & 0xFF) * by);
    }

    /** A point in pixels to block space, mirrored along x and z. */
    private static Vector3f point(float x, float y, float z) {
        // Pixel x 0 maps to 1.0 block and x 16 to 0; z -13 maps to 1.8125.
        return new Vector3f(1.0F - x / 16.0F, y / 16.0F, 1.0F - z / 16.0F);
    }

    /**
     * Draws a reel's pixel grids as quads, merging each run of identically coloured pixels in
     * a row into a single quad.
     */
    private record Painter(VertexConsumer out, PoseStack.Pose pose, TextureAtlasSprite blank,
                           int light, int overlay, float centreX) {

        /** One flat layer of the reel, run-length encoded along each row. */
        void layer(int[][] pixels, float z) {
            for (int y = 0; y < pixels.length; y++) {
                int x = 0;
                while (x < pixels[y].length) {
                    int colour = pixels[y][x];
                    // A run takes every following cell of the same colour, including runs of NONE,
                    // which are skipped below.
                    int end = x + 1;
                    while (end < pixels[y].length && pixels[y][end] == colour) {
                        end++;
                    }
                    if (colour != NONE) {
                        // One quad covers the whole run, one pixel high.
                        quad(at(x, y, z), at(end, y, z), at(end, y + 1, z), at(x, y + 1, z),
                                colour, 0.0F, 0.0F, -1.0F);
                    }
                    x = end;
                }
            }
        }

        /** The side faces between two depths, wherever a drawn pixel has no drawn neighbour. */
        void edge(int[][] pixels, float back, float front, int colour) {
            // The grid must be square; both axes use its row count.
            int size = pixels.length;
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (pixels[y][x] == NONE) {
                        continue;
                    }
                    // The grid border counts as an empty neighbour.
                    if (x == 0 || pixels[y][x - 1] == NONE) {
                        quad(at(x, y, back), at(x, y + 1, back), at(x, y + 1, front),
                                at(x, y, front), colour, -1.0F, 0.0F, 0.0F);
                    }
                    if (x == size - 1 || pixels[y][x + 1] == NONE) {
                        quad(at(x + 1, y, back), at(x + 1, y + 1, back), at(x + 1, y + 1, front),
                                at(x + 1, y, front), colour, 1.0F, 0.0F, 0.0F);
                    }
                    if (y == 0 || pixels[y - 1][x] == NONE) {
                        quad(at(x, y, back), at(x + 1, y, back), at(x + 1, y, front),
                                at(x, y, front), colour, 0.0F, -1.0F, 0.0F);
                    }
                    if (y == size - 1 || pixels[y + 1][x] == NONE) {
                        quad(at(x, y + 1, back), at(x + 1, y + 1, back), at(x + 1, y + 1, front),
                                at(x, y + 1, front), colour, 0.0F, 1.0F, 0.0F);
                    }
                }
            }
        }

        private Vector3f at(int x, int y, float z) {
            // Grid corner 0 maps to 6 pixels before the centre, and corner 12 to 6 pixels after
            // it.
            return point(centreX - STRIPS + x, CENTRE_Y - STRIPS + y, z);
        }

        private void quad(Vector3f corner1, Vector3f corner2, Vector3f corner3, Vector3f corner4,
                          int colour, float nx, float ny, float nz) {
            // The given normal is in pixel space; point() mirrors x and z, so those two components
            // are negated.
            vertex(corner1, colour, -nx, ny, -nz);
            vertex(corner2, colour, -nx, ny, -nz);
            vertex(corner3, colour, -nx, ny, -nz);
            vertex(corner4, colour, -nx, ny, -nz);
            // The back face, wound the other way.
            vertex(corner4, colour, nx, -ny, nz);
            vertex(corner3, colour, nx, -ny, nz);
            vertex(corner2, colour, nx, -ny, nz);
            vertex(corner1, colour, nx, -ny, nz);
        }

        private void vertex(Vector3f corner, int colour, float nx, float ny, float nz) {
            this.out.m_252986_(this.pose.m_252922_(), corner.x(), corner.y(), corner.z())
                    .m_6122_((colour >> 16) & 0xFF, (colour >> 8) & 0xFF, colour & 0xFF, 0xFF)
                    .m_7421_(this.blank.m_118367_(8.0), this.blank.m_118393_(8.0))
                    .m_86008_(this.overlay)
                    .m_85969_(this.light)
                    .m_252939_(this.pose.m_252943_(), nx, ny, nz)
                    .m_5752_();
        }
    }
}
