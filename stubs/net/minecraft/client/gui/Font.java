// Stand-in for Minecraft's Font (the game is not here): every character is 6 wide.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) {
        return text.length() * 6;
    }
}
