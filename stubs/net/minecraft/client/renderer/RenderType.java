// Stand-in for Minecraft's RenderType (the game is not here): a render type that draws nothing.
package net.minecraft.client.renderer;

public class RenderType {
}
