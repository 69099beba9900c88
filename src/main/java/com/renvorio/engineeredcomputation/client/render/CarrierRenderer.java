/*
 * Draws a cube model at the current position of each carrier flight in CarrierFlights, once per
 * frame after block entities. register() must run first: it hooks the render listener and clears
 * the flight set on logout or player clone. For each flight, render() turns elapsed ticks into a
 * fraction along the flight's block path. It skips carriers beyond RANGE or outside a clear
 * windowed tube, then turns, lights and writes the model into one consumer that is flushed after
 * the loop.
 */
package com.renvorio.engineeredcomputation.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.renvorio.engineeredcomputation.pneumatic.CarrierFlights;
import com.renvorio.engineeredcomputation.pneumatic.CoveredTubeBlock;
import com.renvorio.engineeredcomputation.pneumatic.PneumaticTubeBlock;

import java.util.Collection;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Travelling tube carriers: a cube model moves along every flight in the client-side
 * {@link CarrierFlights} mirror, drawn on windowed tube sections only.
 */
public final class CarrierRenderer {
    public static final ResourceLocation MODEL = DriveRenderer.id("block/tube_carrier");
    /** Viewer distance past which a travelling carrier stops rendering. */
    private static final double RANGE = 64;

    private CarrierRenderer() {
    }

    /** Registers rendering and the logout/clone listeners that clear the mirror. */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, RenderLevelStageEvent.class,
                CarrierRenderer::render);
        // Flights mirror server state: drop them on logout or player clone.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ClientPlayerNetworkEvent.LoggingOut.class,
                e -> CarrierFlights.clear());
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ClientPlayerNetworkEvent.Clone.class,
                e -> CarrierFlights.clear());
    }

    private static boolean isWindowed(ClientLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // A tube counts as windowed only if its WINDOWED property is set, and a covered tube must
        // also report isClear().
        return state.m_60734_() instanceof PneumaticTubeBlock
                && state.m_61143_(PneumaticTubeBlock.WINDOWED)
                && !(state.m_60734_() instanceof CoveredTubeBlock covered && !covered.isClear());
    }

    private static void render(RenderLevelStageEvent event) {
        Collection<CarrierFlights.Flight> active = CarrierFlights.all();
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // The listener is called for several stages, so drawing only at AFTER_BLOCK_ENTITIES keeps
        // each carrier to one draw per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES
                || active.isEmpty() || level == null) {
            return;
        }
        // Adding the partial tick gives a fractional tick count, so carriers glide between ticks
        // instead of jumping.
        double now = level.m_46467_() + event.getPartialTick();
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer consumer = buffers.m_6299_(Sheets.m_110790_());
        BakedModel model = mc.m_91304_().getModel(MODEL);
        List<BakedQuad> quads = DriveRenderer.allQuads(model);

        for (CarrierFlights.Flight flight : active) {
            BlockPos[] path = flight.path();
            // A path of fewer than two blocks has no segment to interpolate, and path[index + 1]
            // would go out of bounds.
            if (path.length < 2) {
                continue;
            }
            // One tube section per two ticks.
            double progress = Mth.m_14008_((now - flight.launched()) / 2.0, 0, path.length - 1);
            // Capping at length - 2 keeps path[index + 1] valid at the end. For a 5-block path,
            // progress 4.0 gives index 3 and fraction 1.0, so the carrier sits on the last block.
            int index = Math.min((int) progress, path.length - 2);
            Vec3 from = Vec3.m_82512_(path[index]);
            Vec3 to = Vec3.m_82512_(path[index + 1]);
            Vec3 at = from.m_165921_(to, progress - index);
            // Squared distances are compared so no square root is needed; with RANGE 64 the limit
            // is 4096.
            if (at.m_82557_(camera) > RANGE * RANGE
                    || !isWindowed(level, BlockPos.m_274446_(at))) {
                // Out of range, or inside a section without a clear window.
                continue;
            }
            Direction heading = Direction.m_122366_(to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_,
                    to.f_82481_ - from.f_82481_);
            // Each carrier's translation and turn are pushed and popped here so they do not build
            // up across flights.
            pose.m_85836_();
            pose.m_85837_(at.f_82479_ - camera.f_82479_, at.f_82480_ - camera.f_82480_, at.f_82481_ - camera.f_82481_);
            // A Z heading needs no turn; X and Y headings get a 90-degree turn so the model lies
            // along the tube.
            if (heading.m_122434_() == Direction.Axis.X) {
                pose.m_252781_(Axis.f_252436_.m_252977_(90));
            } else if (heading.m_122434_() == Direction.Axis.Y) {
                pose.m_252781_(Axis.f_252529_.m_252977_(90));
            }
            // The half-block shift comes after the turn, so the unit cube turns about its own
            // centre and stays centred on the carrier's point.
            pose.m_85837_(-0.5, -0.5, -0.5);
            // Light is sampled at the block that holds the carrier, not at the path's end blocks.
            int light = LevelRenderer.m_109541_(level, BlockPos.m_274446_(at));
            for (BakedQuad quad : quads) {
                consumer.putBulkData(pose.m_85850_(), quad, 1, 1, 1, 1, light,
                        OverlayTexture.f_118083_, false);
            }
            pose.m_85849_();
        }
        // Called once after all flights, since every carrier was written to this same consumer.
        buffers.m_109912_(Sheets.m_110790_());
    }
}
