// Stand-in for Minecraft's OverlayTexture (the game is not here): only what the mod calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;
}
