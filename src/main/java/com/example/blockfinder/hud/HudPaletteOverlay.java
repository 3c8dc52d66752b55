/*
 * Draws the finder's current palette as a row of item icons in the top-left corner after the
 * game's GUI is rendered. It draws only while enabled is set, no screen is open and the palette
 * has at least one block.
 */
package com.example.blockfinder.hud;

import com.example.blockfinder.screen.BlockFinderScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * In-game HUD row of the finder's current palette (toggled with H).
 */
@EventBusSubscriber(modid = "blockpalettestudio", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class HudPaletteOverlay {
    /**
     * Off by default. Changing it takes effect on the next GUI render.
     */
    public static boolean enabled = false;

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (!enabled || mc.screen != null || BlockFinderScreen.currentPalette.isEmpty()) return;

        GuiGraphics guiGraphics = event.getGuiGraphics();
        int x = 4;
        int y = 4;
        // The backdrop starts 2 pixels before the first icon and spans 18 pixels per block. Five
        // blocks cover x 2 to 94 and y 2 to 22, in translucent black.
        guiGraphics.fill(x - 2, y - 2, x + BlockFinderScreen.currentPalette.size() * 18, y + 18, 0x90000000);
        for (Block block : BlockFinderScreen.currentPalette) {
            guiGraphics.renderItem(new ItemStack(block), x, y);
            // Each slot is 18 pixels wide: a 16-pixel icon plus a gap.
            x += 18;
        }
    }
}
