// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Draws items in the world; drawing does nothing. */
public class ItemRenderer {
    /** Draws one item; no-op. */
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay,
                          PoseStack pose, MultiBufferSource buffers, Level level, int seed) {
    }
}
