package com.example.blockfinder.architect.hologram;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CompletionTest extends HologramGameTest {

    // Blocks placed in the world count as done, wrong ones as wrong; the last one brings the congratulation
    @Test
    void countsPlacedBlocksAndCongratulates() {
        openExport(4, 64, 0);
        press("Start projection");
        Main.key("ESCAPE");
        // The stone's cell is right; cobblestone in the stairs' cell counts as wrong.
        Main.block(5, 64, 0, "minecraft:stone");
        Main.block(4, 64, 0, "minecraft:cobblestone");
        // Waits five ticks before the projection's count is read.
        Main.tick(5);
        assertTrue(drawn("1/2 (50.0%)"));
        assertTrue(drawn("⚠ 1 wrong blocks"));
        // The stairs given without half or shape still matches the build's stairs.
        Main.block(4, 64, 0, "minecraft:oak_stairs[facing=east]");
        Main.tick(5);
        assertEquals("🏆 Projection 1 is complete!", lastChat());
        assertTrue(drawn("🏆 Build complete!"));
    }
}
