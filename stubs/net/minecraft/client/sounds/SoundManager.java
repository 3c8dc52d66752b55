// Stand-in for Minecraft's SoundManager (the game is not here): it plays nothing.
package net.minecraft.client.sounds;

public class SoundManager {
}
