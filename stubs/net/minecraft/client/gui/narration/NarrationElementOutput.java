// Stand-in for Minecraft's NarrationElementOutput (the game is not here): nothing is narrated.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
