// Stand-in for Minecraft's Window (the game is not here): only what the mod calls, plus the keys the host holds.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class Window {
    // GLFW key codes held down by the host (the launcher) right now
    public final Set<Integer> heldKeys = new HashSet<>();

    public long getWindow() {
        return 1L;
    }

    public int getGuiScaledWidth() {
        return 640;
    }

    public int getGuiScaledHeight() {
        return 360;
    }
}
