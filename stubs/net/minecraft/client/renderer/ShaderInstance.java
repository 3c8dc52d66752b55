// Stand-in for Minecraft's ShaderInstance (the game is not here): a shader that draws nothing.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
