// Stand-in for Minecraft's Sheets (the game is not here): only what the mod calls.
package net.minecraft.client.renderer;

public class Sheets {
    private static final RenderType TRANSLUCENT_CULL_BLOCK = new RenderType();

    public static RenderType translucentCullBlockSheet() {
        return TRANSLUCENT_CULL_BLOCK;
    }
}
