// Stand-in for Minecraft's SoundEvent (the game is not here): sounds play nothing here.
package net.minecraft.sounds;

public class SoundEvent {
}
