package com.example.blockfinder.architect;

import com.example.blockfinder.GameTest;

import java.io.IOException;
import java.util.Map;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Studio's select tool (V): box select, move, commit, delete, duplicate, rotate, flip. */
class SelectionTest extends GameTest {
    private static final String STAIRS = "minecraft:oak_stairs[facing=%s,half=bottom,shape=straight]";

    // Puts the blocks in the world at height 64 (canvas floor), loads them into the Studio and takes the select tool
    private static void studioWith(String... xzStates) {
        // Arguments come in triples (x, z, block state), so the length must be a multiple of 3.
        // The block goes in at world height 64, which is canvas y 0.
        for (int i = 0; i < xzStates.length; i += 3) {
            Main.block(Integer.parseInt(xzStates[i]), 64, Integer.parseInt(xzStates[i + 1]), xzStates[i + 2]);
        }
        Main.key("B");
        importWorld();
        Main.key("V");
    }

    // Drags the 3D box from the top of one floor voxel to the top of another
    private static void boxSelect(int x1, int z1, int x2, int z2) {
        // y 1 is the top face of a floor voxel, and the +0.5 aims at the middle of the cell.
        double[] a = studioPoint(x1 + 0.5, 1, z1 + 0.5, 16);
        double[] b = studioPoint(x2 + 0.5, 1, z2 + 0.5, 16);
        Main.drag(a[0], a[1], b[0], b[1], 0);
    }

    // Leaves the select tool (P) and reads the canvas back
    private Map<String, String> canvas() throws IOException {
        Main.key("P");
        return closeStudioAndReadCanvas();
    }

    // Box select takes the blocks inside the dragged box only; arrows move them, Enter commits
    @Test
    void boxSelectMovesAndCommits() throws IOException {
        studioWith("2", "2", "minecraft:stone", "3", "3", "minecraft:oak_planks", "6", "6", "minecraft:stone");
        boxSelect(2, 2, 3, 3);
        // The box (2,2) to (3,3) spans 2 by 1 by 2 cells but holds only two blocks. The stone at
        // 6,6 lies outside it.
        assertTrue(drawn("2x1x2 (2 blocks)"));
        Main.key("RIGHT");
        Main.key("RIGHT");
        Main.key("DOWN");
        Main.key("ENTER");
        // Two RIGHT presses move x by +2 and one DOWN moves z by +1: stone 2,2 goes to 4,3 and
        // planks 3,3 go to 5,4. The stone outside the box stays at 6,6.
        assertEquals(Map.of("4,0,3", "minecraft:stone", "5,0,4", "minecraft:oak_planks", "6,0,6", "minecraft:stone"), canvas());
    }

    // Ctrl+Z takes a committed move back: the block stands at its first cell again; Ctrl+Y moves it again
    @Test
    void undoRedoCommittedMove() throws IOException {
        studioWith("2", "2", "minecraft:stone", "6", "6", "minecraft:oak_planks");
        clickTop(2, 0, 2, 0);
        Main.key("RIGHT");
        Main.key("RIGHT");
        Main.key("RIGHT");
        Main.key("ENTER");
        Main.key("Z", "ctrl");
        // After the undo, the status line shows the block back at its first cell, 2,0,2.
        assertTrue(drawn("Block 2, 0, 2 (UP) | 2 blocks"));
        Main.key("Y", "ctrl");
        // The redo replays the three RIGHT steps: 2,0,2 goes to 5,0,2.
        assertEquals(Map.of("5,0,2", "minecraft:stone", "6,0,6", "minecraft:oak_planks"), canvas());
    }

    // Ctrl+Z takes back the delete of a turned selection at the blocks' first cells; deleting a duplicate's copy
    // leaves the original, through Ctrl+Z and Ctrl+Y
    @Test
    void undoRedoDeletedLiftedSelection() throws IOException {
        studioWith("2", "2", STAIRS.formatted("east"), "3", "2", "minecraft:stone", "6", "6", "minecraft:stone");
        boxSelect(2, 2, 3, 2);
        Main.key("R");
        Main.key("DELETE");
        // The undo brings back both blocks where they stood before the turn. The stairs keeps its
        // east facing in the final map.
        Main.key("Z", "ctrl");
        clickTop(6, 0, 6, 0);
        Main.key("D", "ctrl");
        Main.key("DELETE");
        // Undo and redo of the copy's delete leave just the original at 6,0,6, with no copy
        // anywhere.
        Main.key("Z", "ctrl");
        Main.key("Y", "ctrl");
        assertEquals(Map.of("2,0,2", STAIRS.formatted("east"), "3,0,2", "minecraft:stone", "6,0,6", "minecraft:stone"), canvas());
    }

    // Delete and Backspace both remove the selected blocks
    @Test
    void deleteAndBackspaceRemoveTheSelection() throws IOException {
        studioWith("2", "2", "minecraft:stone", "4", "4", "minecraft:stone", "6", "6", "minecraft:stone");
        clickTop(2, 0, 2, 0);
        Main.key("DELETE");
        clickTop(4, 0, 4, 0);
        Main.key("BACKSPACE");
        assertEquals(Map.of("6,0,6", "minecraft:stone"), canvas());
    }

    // Ctrl+D lifts a copy, which moves away while the original stays
    @Test
    void duplicateLeavesTheOriginal() throws IOException {
        studioWith("2", "2", "minecraft:stone");
        clickTop(2, 0, 2, 0);
        Main.key("D", "ctrl");
        Main.key("RIGHT");
        Main.key("RIGHT");
        Main.key("ENTER");
        assertEquals(Map.of("2,0,2", "minecraft:stone", "4,0,2", "minecraft:stone"), canvas());
    }

    // R turns the blocks a quarter clockwise about the selection's centre, and the stairs' facing with them:
    // the stairs that faced the stone still faces it. Esc after a turn puts the blocks and the selection back first
    @Test
    void rotateTurnsPositionsAndFacing() throws IOException {
        studioWith("2", "2", STAIRS.formatted("east"), "3", "2", "minecraft:stone");
        boxSelect(2, 2, 3, 2);
        Main.key("R");
        // Esc cancels the first turn, so the second R turns only once from the start.
        Main.key("ESCAPE");
        Main.key("R");
        Main.key("ENTER");
        // Turning the pair about its centre sends the stairs 2,2 to 3,2 and the stone 3,2 to 3,3.
        // The stairs' east facing becomes south.
        assertEquals(Map.of("3,0,2", STAIRS.formatted("south"), "3,0,3", "minecraft:stone"), canvas());
    }

    // The transform bar's ⇄X mirrors the blocks east-west: the east-facing stairs now faces west
    @Test
    void flipXMirrorsEastToWest() throws IOException {
        studioWith("2", "2", STAIRS.formatted("east"), "3", "2", "minecraft:stone");
        boxSelect(2, 2, 3, 2);
        clickText("⇄X", 0);
        Main.key("ENTER");
        // Mirroring the x span 2..3 swaps the two cells.
        assertEquals(Map.of("2,0,2", "minecraft:stone", "3,0,2", STAIRS.formatted("west")), canvas());
    }
}
