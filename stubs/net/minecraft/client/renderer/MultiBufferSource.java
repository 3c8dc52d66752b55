// Stand-in for Minecraft's MultiBufferSource (the game is not here): only what the mod calls; it draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return new BufferBuilder();
        }

        public void endBatch() {
        }
    }
}
