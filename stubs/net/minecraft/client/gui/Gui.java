// Stand-in for Minecraft's Gui (the game is not here): the chat and the action bar, printed and kept.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public class Gui {
    private final ChatComponent chat = new ChatComponent();
    // Every action-bar message so far, for the host
    public final List<String> overlayMessages = new ArrayList<>();

    public ChatComponent getChat() {
        return chat;
    }

    /**
     * animateColor is ignored here. The game cycles the message's colour when it is true.
     */
    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessages.add(message.getString());
        System.out.println("[actionbar] " + message.getString());
    }
}
