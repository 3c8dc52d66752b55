// Stand-in for Minecraft's SoundSource (the game is not here): only what the mod calls.
package net.minecraft.sounds;

public enum SoundSource {
    PLAYERS
}
