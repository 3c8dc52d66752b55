// Stand-in for Minecraft's BakedModel (the game is not here): models draw nothing here; only the particle sprite.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface BakedModel {
    TextureAtlasSprite getParticleIcon();
}
