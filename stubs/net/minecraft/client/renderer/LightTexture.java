// Stand-in for Minecraft's LightTexture (the game is not here): only what the mod calls.
package net.minecraft.client.renderer;

public class LightTexture {
    // Packed block and sky light at their brightest
    public static final int FULL_BRIGHT = 15728880;
}
