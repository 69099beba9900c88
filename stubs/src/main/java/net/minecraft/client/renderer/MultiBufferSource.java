// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out a vertex consumer per render layer. */
public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /** The stand-in's buffer source: its consumers accept vertices and draw nothing. */
    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer DISCARD = new VertexConsumer() {};

        public BufferSource() {
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return DISCARD;
        }

        /** endBatch for one layer */
        public void m_109912_(RenderType type) {
        }
    }
}
