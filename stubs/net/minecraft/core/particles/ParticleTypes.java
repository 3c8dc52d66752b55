// Stand-in for Minecraft's ParticleTypes (the game is not here): only what the mod calls.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType();
    public static final SimpleParticleType END_ROD = new SimpleParticleType();
}
