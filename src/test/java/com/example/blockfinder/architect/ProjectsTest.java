package com.example.blockfinder.architect;

import com.example.blockfinder.GameTest;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/** The Studio's project manager (📁): save, list, load, delete, autosave. */
class ProjectsTest extends GameTest {

    // Clicks the control drawn last with that text: the open modal's, over the top bar's
    private static void clickLast(String text) {
        List<GuiGraphics.Drawn> frame = Main.render();
        // The list is scanned from the end, because the control drawn last is the one on top.
        for (int i = frame.size() - 1; i >= 0; i--) {
            if (frame.get(i).text().contains(text)) {
                Main.click(frame.get(i).x() + 2, frame.get(i).y() + 2, 0);
                return;
            }
        }
        fail("nothing drawn reads " + text);
    }

    // Opens the Studio with one stone block (world import) and the project manager with that name typed
    private static void studioWithProjectNamed(String name) {
        Main.block(1, 64, 1, "minecraft:stone");
        Main.key("B");
        importWorld();
        clickText("📁", 0);
        Main.type(name);
    }

    private Path projectFile(String file) {
        return gameDir.resolve("config/3d_architect_studio/projects/" + file);
    }

    // A 32³ project is saved, listed with its size, and loads back at 32³ into a fresh 16³ canvas
    @Test
    void saveListAndLoadAtSavedSize() throws IOException {
        Main.block(1, 64, 1, "minecraft:stone");
        // Canvas y is world y minus 64, so this block lands at 20,20,25, which fits only a canvas
        // larger than 16³.
        Main.block(20, 84, 25, "minecraft:oak_planks");
        Main.key("B");
        // Each click steps the size button: 16³ to 24³, then 24³ to 32³. From 32³ the click at 758
        // goes back to 16³.
        clickLast("16³");
        clickLast("24³");
        importWorld();
        clickText("📁", 0);
        Main.type("Big Tower");
        clickLast("Save");
        assertTrue(drawn("Saved Big Tower."));
        assertTrue(drawn("| 2 blok | 32x32x32"));
        assertTrue(Files.exists(projectFile("Big_Tower.json")));
        Main.key("ESCAPE");
        clickLast("32³");
        assertTrue(drawn("| 0 blocks | 16³"));
        clickText("📁", 0);
        clickLast("Load");
        assertTrue(drawn("| 2 blocks | 32³"));
        assertTrue(Main.lastRender().stream().anyMatch(d -> d.text().equals("32³")), "the size button shows the loaded size");
        assertEquals(Map.of("1,0,1", "minecraft:stone", "20,20,25", "minecraft:oak_planks"), closeStudioAndReadCanvas());
    }

    // Names in other scripts, or that begin with a sign, are saved each to its own file and listed
    @Test
    void nonAsciiNamesAreKeptApartAndListed() {
        studioWithProjectNamed("城堡");
        // Enter saves under the typed name, as the Save button does.
        Main.key("ENTER");
        Main.type("宫殿");
        Main.key("ENTER");
        Main.type("(Old) Mill");
        Main.key("ENTER");
        assertTrue(drawn("城堡") && drawn("宫殿") && drawn("(Old) Mill"));
    }

    // Delete only asks on the first click and deletes the file on the second
    @Test
    void deleteAsksOnceToConfirm() {
        studioWithProjectNamed("Old");
        clickLast("Save");
        clickLast("🗑");
        assertTrue(drawn("Click delete again to confirm."));
        assertTrue(Files.exists(projectFile("Old.json")));
        // "!" is the confirm state of the delete button after the first click.
        clickLast("!");
        assertTrue(drawn("Project deleted."));
        assertTrue(drawn("No saved projects."));
        assertFalse(Files.exists(projectFile("Old.json")));
    }

    // A blank name is refused with a message and writes nothing
    @Test
    void blankNameIsRefused() throws IOException {
        studioWithProjectNamed("   ");
        clickLast("Save");
        assertTrue(drawn("Enter a project name first."));
        // An empty file name resolves to the projects directory itself.
        try (var files = Files.list(projectFile(""))) {
            assertEquals(0, files.count());
        }
    }

    // Closing the Studio autosaves; the project manager's autosave row brings the canvas back
    @Test
    void autosaveOnCloseIsRestored() throws IOException {
        Main.block(3, 64, 4, "minecraft:oak_planks");
        Main.key("B");
        importWorld();
        Main.key("ESCAPE");
        assertTrue(Files.exists(projectFile("_autosave.json")));
        Main.key("B");
        // The canvas is cleared first, so the restored block can only come from the autosave.
        clickText("🗑", 0);
        clickText("📁", 0);
        clickText("Restore autosave", 0);
        assertEquals(Map.of("3,0,4", "minecraft:oak_planks"), closeStudioAndReadCanvas());
    }
}
