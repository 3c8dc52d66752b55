// Stand-in for Minecraft's SimpleParticleType (the game is not here): particles show nothing here.
package net.minecraft.core.particles;

public class SimpleParticleType {
}
