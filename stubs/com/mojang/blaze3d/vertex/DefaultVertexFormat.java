// Stand-in for Minecraft's DefaultVertexFormat (the game is not here): only what the mod calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat();
}
