// Stand-in for Minecraft's SpriteContents (the game is not here): a sprite's name and image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.ResourceLocation;

public class SpriteContents {
    private final ResourceLocation name;
    public final NativeImage[] byMipLevel;

    public SpriteContents(ResourceLocation name, NativeImage image) {
        this.name = name;
        this.byMipLevel = new NativeImage[] {image};
    }

    public ResourceLocation name() {
        return name;
    }

    public int width() {
        return byMipLevel[0].getWidth();
    }

    public int height() {
        return byMipLevel[0].getHeight();
    }
}
