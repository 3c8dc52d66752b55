// Stand-in for Minecraft's ChatScreen (the game is not here): only its type is used.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    /**
     * initial is dropped here. The game's chat screen opens with it already typed.
     */
    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
    }
}
