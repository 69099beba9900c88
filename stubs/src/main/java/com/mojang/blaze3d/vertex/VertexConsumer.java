// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Receives vertices; the stand-in draws nothing, so every call just returns the consumer. */
public interface VertexConsumer {
    /** vertex */
    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        return this;
    }

    /** color */
    default VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        return this;
    }

    /** uv */
    default VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    /** overlayCoords */
    default VertexConsumer m_86008_(int overlay) {
        return this;
    }

    /** uv2 (light) */
    default VertexConsumer m_85969_(int light) {
        return this;
    }

    /** normal */
    default VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) {
        return this;
    }

    /** endVertex */
    default void m_5752_() {
    }

    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float red, float green, float blue,
                             float alpha, int light, int overlay, boolean readExistingColor) {
    }
}
