// Stand-in for Minecraft's RenderSystem (the game is not here): only what the mod calls; it draws nothing.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Vector3f;

public class RenderSystem {
    public static void setShader(Supplier<ShaderInstance> shader) {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
    }

    public static void setShaderLights(Vector3f light0, Vector3f light1) {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthFunc(int func) {
    }

    public static void depthMask(boolean flag) {
    }

    public static void enableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void clear(int mask, boolean checkError) {
    }
}
