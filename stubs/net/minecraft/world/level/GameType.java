// Stand-in for Minecraft's GameType (the game is not here): only what the mod and the host call.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE
}
