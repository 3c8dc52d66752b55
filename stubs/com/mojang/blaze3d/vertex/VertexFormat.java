// Stand-in for Minecraft's VertexFormat (the game is not here): only what the mod calls.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        DEBUG_LINES
    }
}
