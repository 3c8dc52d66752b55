package com.example.blockfinder.architect;

import com.example.blockfinder.GameTest;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Studio's world import (📥) and export (⚡): structure NBT and bill of materials. */
class WorldImportExportTest extends GameTest {

    // Blocks of the 16³ box from the player's place (0 64 0) on come into the canvas; those outside stay out
    @Test
    void importLoadsTheWorldBox() throws IOException {
        // 0,64,0 and 15,79,15 are the box's corners. The next two blocks lie one cell past its x
        // side and below it.
        Main.block(0, 64, 0, "minecraft:stone");
        Main.block(15, 79, 15, "minecraft:oak_planks");
        Main.block(16, 64, 0, "minecraft:stone");
        Main.block(0, 63, 0, "minecraft:stone");
        Main.key("B");
        importWorld();
        assertEquals(List.of("Imported 2 blocks into the canvas."), Main.actionBar());
        // Canvas cells are world cells less (0, 64, 0).
        assertEquals(Map.of("0,0,0", "minecraft:stone", "15,15,15", "minecraft:oak_planks"), closeStudioAndReadCanvas());
    }

    // An import at another size resizes the canvas, and the top bar's size button shows it (back to 16³ after)
    @Test
    void importAtAnotherSizeResizesTheCanvas() {
        // This block lies inside the 24³ box only.
        Main.block(20, 64, 20, "minecraft:stone");
        Main.key("B");
        // 16³ comes last so the canvas is left at its default size, and the block at 20,64,20 is
        // then outside it.
        for (String size : new String[] { "24³", "16³" }) {
            clickText("📥", 0);
            clickText(size, 0);
            clickText("Load into canvas", 0);
            assertTrue(Main.render().stream().anyMatch(d -> d.text().equals(size)), "the size button shows " + size);
        }
        assertTrue(drawn("| 0 blocks | 16³"));
    }

    // "Save as project" writes the world's blocks as a project, which the project manager lists and loads
    @Test
    void saveAsProjectWritesAProject() throws IOException {
        Main.block(2, 65, 3, "minecraft:stone");
        Main.key("B");
        clickText("🗑", 0);
        clickText("📥", 0);
        clickText("Save as project", 0);
        // The name ends in 8 digits, an underscore and 6 digits.
        assertTrue(lastChat().matches("Saved project world_capture_\\d{8}_\\d{6} \\(1 blocks\\)\\."), lastChat());
        Main.key("ESCAPE");
        clickText("📁", 0);
        clickText("Load", 0);
        // The world block 2,65,3 becomes canvas cell 2,1,3.
        assertEquals(Map.of("2,1,3", "minecraft:stone"), closeStudioAndReadCanvas());
    }

    // Two stone and an east-facing stairs in the canvas, the export modal open
    private static void exportThreeBlocks() {
        Main.block(1, 64, 1, "minecraft:stone");
        Main.block(2, 64, 1, "minecraft:stone");
        Main.block(1, 65, 1, "minecraft:oak_stairs[facing=east]");
        Main.key("B");
        importWorld();
        clickText("⚡", 0);
    }

    // The structure NBT file reads back with the canvas size, an air-first palette and one entry a block
    @Test
    @SuppressWarnings("unchecked")
    void nbtExportReadsBack() throws IOException {
        exportThreeBlocks();
        clickText("Structure NBT", 0);
        clickText("Save .nbt file", 0);
        assertTrue(drawn("Saved architect_build.nbt"));
        Map<String, Object> root;
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(
                gameDir.resolve("config/3d_architect_studio/exports/architect_build.nbt"))))) {
            // The root tag's type byte and its name are skipped; the root is read as a compound.
            in.readByte();
            in.readUTF();
            root = (Map<String, Object>) tag(in, 10);
        }
        assertEquals(List.of(16, 16, 16), root.get("size"));
        List<Map<String, Object>> palette = (List<Map<String, Object>>) root.get("palette");
        assertEquals("minecraft:air", palette.get(0).get("Name"));
        // Air plus stone plus stairs makes 3 entries.
        assertEquals(3, palette.size());
        Map<String, Object> blocks = new TreeMap<>();
        for (Map<String, Object> block : (List<Map<String, Object>>) root.get("blocks")) {
            Map<String, Object> state = palette.get((Integer) block.get("state"));
            // Properties read back as a TreeMap, so its keys print sorted. Blocks without
            // properties add "".
            blocks.put(block.get("pos").toString(), state.get("Name") + "" + state.getOrDefault("Properties", ""));
        }
        assertEquals(Map.of("[1, 0, 1]", "minecraft:stone", "[2, 0, 1]", "minecraft:stone",
                "[1, 1, 1]", "minecraft:oak_stairs{facing=east, half=bottom, shape=straight}"), blocks);
    }

    // NBT tags as Java values: int, string, list, compound (all the export writes)
    private static Object tag(DataInputStream in, int id) throws IOException {
        // NBT tag ids: 3 int, 8 string, 9 list, 10 compound. 0 ends a compound.
        switch (id) {
            case 3: return in.readInt();
            case 8: return in.readUTF();
            case 9: {
                int type = in.readByte();
                List<Object> list = new ArrayList<>();
                // A list holds an element type byte, then an int count. A count of 0 or less gives
                // an empty list.
                for (int n = in.readInt(); n > 0; n--) list.add(tag(in, type));
                return list;
            }
            case 10: {
                Map<String, Object> compound = new TreeMap<>();
                for (int type = in.readByte(); type != 0; type = in.readByte()) compound.put(in.readUTF(), tag(in, type));
                return compound;
            }
            default: throw new IOException("unexpected tag " + id);
        }
    }

    // The bill of materials counts each block on its own row
    @Test
    void billOfMaterialsCountsEachBlock() {
        exportThreeBlocks();
        clickText("Materials", 0);
        assertTrue(drawn("2 block types, 3 blocks in total"));
        // Matching y means the label and its count share a row.
        assertEquals(find("Stone").y(), find("2 blocks").y());
        assertEquals(find("Oak Stairs").y(), find("1 blocks").y());
    }
}
