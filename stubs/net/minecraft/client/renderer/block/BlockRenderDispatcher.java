// Stand-in for Minecraft's BlockRenderDispatcher (the game is not here): each block's model has a flat 16x16
// sprite of the block's map colour (blank placeholder art); air has the missing model, whose sprite is "missingno".
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    public static final BakedModel MISSING_MODEL = flatModel(ResourceLocation.withDefaultNamespace("missingno"), 0xF800F8);

    private static final Map<Block, BakedModel> MODELS = new HashMap<>();

    public BakedModel getBlockModel(BlockState state) {
        Block block = state.getBlock();
        if (block == Blocks.AIR) return MISSING_MODEL;
        return MODELS.computeIfAbsent(block, b -> flatModel(
                ResourceLocation.withDefaultNamespace("block/" + BuiltInRegistries.BLOCK.getKey(b).getPath()), b.defaultMapColor().col));
    }

    private static BakedModel flatModel(ResourceLocation name, int rgb) {
        NativeImage image = new NativeImage(16, 16, false);
        int abgr = 0xFF000000 | (rgb & 0xFF) << 16 | (rgb & 0xFF00) | (rgb >> 16 & 0xFF);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) image.setPixelRGBA(x, y, abgr);
        }
        TextureAtlasSprite sprite = new TextureAtlasSprite(new SpriteContents(name, image));
        return () -> sprite;
    }
}
