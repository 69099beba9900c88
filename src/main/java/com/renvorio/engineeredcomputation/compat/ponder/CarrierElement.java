/*
 * Builds Ponder scene elements that move a carrier along a block path. send expands the corner
 * positions into a path of single-block steps with along, then queues one element per carrier with
 * idle instructions between them. Each element counts its own ticks in tick and hides itself once
 * travel is over. renderLast passes CarrierRenderer.draw the carrier's progress in blocks, which
 * is ticks plus partial tick over two. All carriers from one send call share one path array.
 */
package com.renvorio.engineeredcomputation.compat.ponder;

import com.renvorio.engineeredcomputation.client.render.CarrierRenderer;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.element.PonderSceneElement;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.element.PonderElementBase;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/// A [pneumatic tube carrier](com.renvorio.engineeredcomputation.client.render.CarrierRenderer) in a scene: it steps along its path, two ticks per block, and hides once it reaches the end.
public final class CarrierElement extends PonderElementBase implements PonderSceneElement {

    /**
     * Consecutive entries are one block apart; the first entry is the first corner and the last
     * entry is the last corner.
     */
    private final BlockPos[] path;
    private int ticks;

    private CarrierElement(BlockPos[] path) {
        this.path = path;
    }

    /// Sends carriers along the straight-line path through `corners`, with `carriers` launched `spacing` ticks apart, then idles for the last one to arrive.
    public static void send(SceneBuilder scene, int carriers, int spacing, BlockPos... corners) {
        // Built once, and the same array is handed to every carrier element.
        BlockPos[] path = along(corners);

        for (int carrier = 0; carrier < carriers; carrier++) {
            scene.addInstruction(world -> world.addElement(new CarrierElement(path)));
            // There is no gap after the last carrier, so the final idle is timed from its launch;
            // for example, 3 carriers with spacing 10 give idle 10, idle 10, then the travel idle.
            if (carrier < carriers - 1) {
                scene.idle(spacing);
            }
        }

        /// Idle long enough for the last carrier to arrive.
        scene.idle((path.length - 1) * 2);
    }

    /**
     * Walks each leg one block at a time in the direction nearest to its offset until it reaches
     * the next corner. For example, corners (0,0,0) and (0,0,3) give 4 positions, and so 6 ticks
     * of travel.
     */
    private static BlockPos[] along(BlockPos... corners) {
        List<BlockPos> path = new ArrayList<>();
        // Each leg adds only the positions after its start, so a corner shared by two legs appears
        // once.
        path.add(corners[0]);

        for (int corner = 1; corner < corners.length; corner++) {
            BlockPos from = corners[corner - 1];
            BlockPos to = corners[corner];
            Direction step = Direction.getNearest(to.getX() - from.getX(), to.getY() - from.getY(), to.getZ() - from.getZ());
            BlockPos at = from;
            while (!at.equals(to)) {
                at = at.relative(step);
                path.add(at);
            }
        }

        return path.toArray(BlockPos[]::new);
    }

    @Override
    public void tick(PonderScene scene) {
        ticks++;

        // With 4 positions, tick 6 draws the carrier at the end (progress 3 blocks), and tick 7
        // hides it.
        if (ticks > (path.length - 1) * 2) {
            setVisible(false);
        }
    }

    @Override
    public void renderFirst(PonderLevel world, MultiBufferSource buffer, GuiGraphics graphics, float pt) {}

    @Override
    public void renderLayer(PonderLevel world, MultiBufferSource buffer, RenderType type, GuiGraphics graphics, float pt) {}

    @Override
    public void renderLast(PonderLevel world, MultiBufferSource buffer, GuiGraphics graphics, float pt) {
        // Progress is in blocks, at two ticks per block; the partial tick keeps motion smooth
        // between ticks.
        CarrierRenderer.draw(world, path, (ticks + pt) / 2.0f, Vec3.ZERO, graphics.pose(), buffer.getBuffer(Sheets.cutoutBlockSheet()));
    }
}
