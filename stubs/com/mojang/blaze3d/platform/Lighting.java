// Stand-in for Minecraft's Lighting (the game is not here): only what the mod calls; it lights nothing.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void setupForFlatItems() {
    }
}
