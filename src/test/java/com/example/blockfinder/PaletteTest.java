package com.example.blockfinder;

import com.example.blockfinder.screen.BlockFinderScreen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The palette side: the finder (C, V, harmonies, save), the Studio's palette picker and dock, the HUD row (H). */
class PaletteTest extends GameTest {
    /** Sets a block at 2 64 5, looks at it and presses V, the eyedropper. */
    private static void pick(String state) {
        Main.block(2, 64, 5, state);
        Main.look(2, 64, 5, null);
        Main.key("V");
    }

    /** Renders and returns the ids of the items drawn at or right/below (x, y). */
    private static List<String> items(int x, int y) {
        List<String> ids = new ArrayList<>();
        for (GuiGraphics.Drawn drawn : Main.render()) {
            // The "minecraft:" prefix is stripped. Only items at or right of x and at or below y
            // are kept.
            if (drawn.kind().equals("item") && drawn.x() >= x && drawn.y() >= y) ids.add(drawn.text().replace("minecraft:", ""));
        }
        return ids;
    }

    /** The finder's palette, as drawn. */
    private static List<String> palette() {
        // The finder draws its palette from (220, 100) on.
        return items(220, 100);
    }

    // Eyedropper: V on a looked-at block opens the finder with it as target and says so; V at nothing does nothing
    @Test
    void eyedropperTargetsTheLookedAtBlock() {
        pick("minecraft:sea_lantern");
        assertInstanceOf(BlockFinderScreen.class, Main.screen());
        assertTrue(drawn("Target: Sea Lantern"));
        assertEquals("Eyedropper: picked Sea Lantern", lastChat());

        Main.key("ESCAPE");
        int lines = Main.chat().size();
        // Only 2 64 5 holds a block, so V here looks at nothing.
        Main.look(3, 64, 5, null);
        Main.key("V");
        assertNull(Main.screen());
        assertEquals(lines, Main.chat().size());
    }

    // A harmony button gives the blocks nearest its colours; Gradient needs an end block (right click) and reaches it
    @Test
    void harmonyButtonsGiveTheNearestBlocks() {
        Main.key("C");
        // This focuses the search box, drawn at y 20 to 36.
        Main.click(100, 28, 0);
        Main.type("stained glass");            // by name, rows: cyan, red, white, yellow stained glass
        // List rows start at y 40 and are 18 high; +9 hits the middle of row 1.
        Main.click(100, 40 + 18 + 9, 0);       // red stained glass (0x993333) becomes the target
        assertTrue(drawn("Target: Red Stained Glass"));
        // Harmony buttons: Similar at x 220 to 320, y 44 to 60; Complementary at 324; Gradient,
        // index 6, at x 428 on the second row from y 62.
        Main.click(230, 50, 0);                // Similar: the reds of the table
        assertEquals(List.of("red_stained_glass", "terracotta", "orange_terracotta"), palette());
        Main.click(334, 50, 0);                // Complementary adds red's opposite, cyan 0x339999
        assertEquals(List.of("red_stained_glass", "terracotta", "orange_terracotta", "cyan_stained_glass", "prismarine", "prismarine_bricks"), palette());
        assertTrue(drawn("Palette (6 blocks)"));

        Main.click(438, 68, 0);                // Gradient, no end yet
        assertTrue(drawn("Right-click a block in the list"));
        // A right click on row 3 sets the gradient end.
        Main.click(100, 40 + 3 * 18 + 9, 1);   // yellow stained glass is the end
        assertTrue(drawn("Gradient end: Yellow Stained Glass"));
        List<String> gradient = palette();
        assertTrue(gradient.contains("yellow_stained_glass") && gradient.contains("sand"), gradient.toString());
        assertFalse(gradient.contains("cyan_stained_glass"), gradient.toString());
        // The palette never repeats a block.
        assertEquals(gradient.size(), new HashSet<>(gradient).size(), gradient.toString());
    }

    // Save writes the palette under config, a restart reads it back into the Studio's picker; no name or no blocks, no file
    @Test
    void savedPaletteReachesTheStudioPicker() throws IOException {
        Path file = gameDir.resolve("config/blockpalettestudio_palettes.json");
        pick("minecraft:lava");                // no item, no colour: an empty palette
        // The name box is at y 300 to 316, and Save at x 426 to 486 on the same row.
        Main.click(300, 305, 0);
        Main.type("Warm");
        Main.click(450, 305, 0);
        assertTrue(drawn("The palette is empty: nothing to save."));
        Main.key("ESCAPE");

        pick("minecraft:oak_planks");
        Main.click(450, 305, 0);
        assertTrue(drawn("Enter a palette name first."));
        assertFalse(Files.exists(file));
        Main.click(300, 305, 0);
        Main.type("Warm");
        Main.click(450, 305, 0);
        assertTrue(drawn("Saved palette \"Warm\"."));
        String json = Files.readString(file);
        assertTrue(json.contains("\"Warm\"") && json.contains("minecraft:oak_planks"), json);

        // Saved palettes live in a static list, so it is cleared to make the read-back come from
        // the file.
        PaletteManager.savedPalettes.clear();  // a real restart starts with nothing in memory
        Main.start(gameDir);
        Main.key("B");
        Main.key("1");                         // the empty first dock slot opens the palette picker
        GuiGraphics.Drawn name = find(" Warm");
        assertNotNull(name);
        // The saved name and its [Saved] tag are drawn on the same row of the picker.
        assertEquals(name.y(), find("[Saved]").y());
    }

    // A preset chosen in the Studio's palette picker fills the dock slot, which draws its blocks
    @Test
    void presetFillsTheDockSlot() {
        Main.key("B");
        clickText("+ Choose", 0);
        clickText(" Desert", 0);
        assertFalse(drawn("[Preset]"));
        assertTrue(items(0, 0).containsAll(List.of("sandstone", "smooth_sandstone", "cut_sandstone", "sand", "terracotta", "orange_terracotta")));
    }

    // C opens the finder, and so does the Studio's Palette Studio button
    @Test
    void keyCAndStudioButtonOpenTheFinder() {
        Main.key("C");
        assertInstanceOf(BlockFinderScreen.class, Main.screen());
        Main.key("ESCAPE");
        Main.key("B");
        GuiGraphics.Drawn button = find("🎨 Palette");
        Main.click(button.x() + 50, button.y() + 2, 0);  // its right end: the colour mode button covers its left part
        assertInstanceOf(BlockFinderScreen.class, Main.screen());
    }

    // H toggles the HUD palette row with a chat line; the HUD draws the finder's palette as items
    @Test
    void hudShowsThePalette() {
        pick("minecraft:red_stained_glass");
        Main.click(230, 50, 0);
        Main.key("ESCAPE");
        Main.key("H");
        assertEquals("Palette HUD on", lastChat());
        assertEquals(List.of("red_stained_glass", "terracotta", "orange_terracotta"), items(0, 0));
        Main.key("H");
        assertEquals("Palette HUD off", lastChat());
        assertEquals(List.of(), items(0, 0));
    }
}
