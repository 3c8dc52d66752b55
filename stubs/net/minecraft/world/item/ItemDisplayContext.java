// Stand-in for Minecraft's ItemDisplayContext (the game is not here): only what the mod calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE
}
