/*
 * While the main hand holds an assembly wrench, the block highlight listener asks ConnectorPorts
 * which port lies under the hit point. If there is one, it cancels the normal outline and draws
 * that port's box instead. register attaches the listener to the NeoForge event bus; render then
 * runs on each block highlight event.
 */
package com.renvorio.engineeredcomputation.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.renvorio.engineeredcomputation.connector.ConnectorPorts;
import com.renvorio.engineeredcomputation.item.AssemblyWrenchItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Replaces the block highlight with the outline of the hovered port while the player holds an assembly wrench.
 */
public final class WrenchPortOutline {

    private WrenchPortOutline() {}

    public static void register() {
        NeoForge.EVENT_BUS.addListener(RenderHighlightEvent.Block.class, WrenchPortOutline::render);
    }

    private static void render(RenderHighlightEvent.Block event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null
                || !(minecraft.player.getMainHandItem().getItem() instanceof AssemblyWrenchItem)) {
            return;
        }
        BlockPos pos = event.getTarget().getBlockPos();
        BlockState state = minecraft.level.getBlockState(pos);
        // Hit point relative to the block's lower corner: a hit at (10.5, 64.25, -3.75) on block
        // (10, 64, -4) gives (0.5, 0.25, 0.25).
        Vec3 local = event.getTarget().getLocation().subtract(Vec3.atLowerCornerOf(pos));
        Direction side = ConnectorPorts.portAt(minecraft.level, pos, state, local);
        // With no port under the hit point the event is left alone, so the normal block outline
        // still draws.
        if (side == null) return;

        // Cancelling hides the normal outline so only the port box shows.
        event.setCanceled(true);
        Vec3 camera = event.getCamera().getPosition();
        // Port bounds moved into camera space, grown slightly so the lines sit outside the block faces.
        AABB port = ConnectorPorts.portShape(minecraft.level, pos, state, side).bounds()
                .move(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z)
                .inflate(0.002);
        PoseStack pose = event.getPoseStack();
        // Colour arguments are red, green, blue and alpha.
        LevelRenderer.renderLineBox(pose, event.getMultiBufferSource().getBuffer(RenderType.lines())
                , port, 1.0F, 0.82F, 0.29F, 0.9F);
    }
}
