// Stand-in for Minecraft's ChatComponent (the game is not here): chat lines, printed and kept.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    // Every chat line so far, for the host
    public final List<String> messages = new ArrayList<>();

    public void addMessage(Component message) {
        messages.add(message.getString());
        System.out.println("[chat] " + message.getString());
    }
}
