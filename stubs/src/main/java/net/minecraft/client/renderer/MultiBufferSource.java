// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.block.model.BakedQuad;

/** Hands out a vertex consumer per render layer. */
public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /** The stand-in's buffer source: its consumers draw nothing, they only count the quads put in. */
    class BufferSource implements MultiBufferSource {
        private int quads;
        private int vertices;
        private final VertexConsumer counter = new VertexConsumer() {
            @Override
            public void m_5752_() {
                vertices++;
            }

            @Override
            public void putBulkData(PoseStack.Pose pose, BakedQuad quad, float red, float green, float blue,
                                    float alpha, int light, int overlay, boolean readExistingColor) {
                quads++;
            }
        };

        public BufferSource() {
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return counter;
        }

        /** The quads put in since the last call (baked quads, and vertices in fours), then starts again from 0. */
        public int takeQuads() {
            int taken = quads + vertices / 4;
            quads = 0;
            vertices = 0;
            return taken;
        }

        /** endBatch for one layer */
        public void m_109912_(RenderType type) {
        }
    }
}
