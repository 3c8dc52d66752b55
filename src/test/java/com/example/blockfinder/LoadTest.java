package com.example.blockfinder;

import com.example.blockfinder.architect.ArchitectStudioScreen;
import com.example.blockfinder.screen.BlockFinderScreen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LoadTest extends GameTest {

    // The host loads the mod from its annotations: client setup reads the saved palettes; its keys (K J G: ProjectionTest)
    @Test
    void loadsTheModFromItsAnnotations() throws IOException {
        Path palettes = gameDir.resolve("config/blockpalettestudio_palettes.json");
        Files.createDirectories(palettes.getParent());
        // The file is written before the restart below, so client setup finds the palette.
        Files.writeString(palettes, "{\"My Saved Palette\": [\"minecraft:stone\"]}");
        // This restarts the game that GameTest already started, this time with the palette file in
        // place.
        Main.start(gameDir);
        Main.key("H");
        assertEquals("Palette HUD on", lastChat());
        Main.key("C");
        assertInstanceOf(BlockFinderScreen.class, Main.screen());
        Main.key("ESCAPE");
        Main.block(0, 64, 3, "minecraft:stone");
        Main.look(0, 64, 3, null);
        // The eyedropper opens the finder, which the Escape below closes before B opens the
        // Studio.
        Main.key("V");
        assertEquals("Eyedropper: picked Stone", lastChat());
        Main.key("ESCAPE");
        Main.key("B");
        assertInstanceOf(ArchitectStudioScreen.class, Main.screen());
        // An empty dock slot opens the palette picker, which lists the palettes client setup loaded
        clickText("+ Choose", 0);
        assertTrue(drawn("My Saved Palette"));
    }
}
