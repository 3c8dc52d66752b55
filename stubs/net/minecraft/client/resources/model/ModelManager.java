// Stand-in for Minecraft's ModelManager (the game is not here): only what the mod calls.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.BlockRenderDispatcher;

public class ModelManager {
    public BakedModel getMissingModel() {
        return BlockRenderDispatcher.MISSING_MODEL;
    }
}
