// Stand-in for Minecraft's BufferUploader (the game is not here): only what the mod calls; it draws nothing.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void drawWithShader(MeshData mesh) {
    }
}
