// Stand-in for Minecraft's BufferBuilder (the game is not here): only what the mod calls; it keeps no vertices.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class BufferBuilder implements VertexConsumer {
    @Override
    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        return this;
    }

    @Override
    public VertexConsumer setColor(float r, float g, float b, float a) {
        return this;
    }

    public MeshData build() {
        return new MeshData();
    }
}
