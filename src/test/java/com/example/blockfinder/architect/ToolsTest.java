package com.example.blockfinder.architect;

import com.example.blockfinder.GameTest;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Studio's tools, played through ArchitectStudioScreen; each test starts from a cleared canvas. */
class ToolsTest extends GameTest {
    private static final String STONE = "minecraft:stone";
    private static final String COBBLE = "minecraft:cobblestone";

    // Opens the Studio and clears the canvas (the tests of this class share it)
    private static void open() {
        Main.key("B");
        // The canvas is shared between tests, so each test empties it first.
        clickText("🗑", 0);
    }

    // Puts the Medieval preset into dock slot 1: cobblestone becomes the active block
    private static void medieval() {
        Main.key("1");
        clickText("Medieval", 0);
    }

    // Box fill from floor cell (x1, z1) to floor cell (x2, z2) raised by E presses
    private static void box(int x1, int z1, int x2, int z2, int up) {
        Main.key("F");
        clickFloor(x1, 0, z1, 0);
        // Each E raises the second point by one cell.
        for (int i = 0; i < up; i++) Main.key("E");
        clickFloor(x2, 0, z2, 0);
    }

    /**
     * Bounds are inclusive, and keys use the canvas read-back form "x,y,z". The map is mutable so
     * callers can add cells to it.
     */
    private static Map<String, String> cells(int x1, int y1, int z1, int x2, int y2, int z2, String state) {
        Map<String, String> map = new TreeMap<>();
        for (int x = x1; x <= x2; x++)
            for (int y = y1; y <= y2; y++)
                for (int z = z1; z <= z2; z++) map.put(x + "," + y + "," + z, state);
        return map;
    }

    /**
     * Squared distances keep the radius checks in whole numbers.
     */
    private static int sq(int d) {
        return d * d;
    }

    // Pencil places where the cursor aims; Ctrl+Z takes the last block back, Ctrl+Y restores it
    @Test
    void pencilUndoRedo() throws IOException {
        open();
        clickFloor(5, 0, 5, 0);
        // Clicking the top of the floor block places on top of it, at 5,1,5. The undo then takes
        // only that block back.
        clickTop(5, 0, 5, 0);
        Main.key("Z", "ctrl");
        assertTrue(drawn("| 1 blocks |"));
        Main.key("Y", "ctrl");
        assertEquals(Map.of("5,0,5", STONE, "5,1,5", STONE), closeStudioAndReadCanvas());
    }

    // 🗑 clears in one action: Ctrl+Z brings the blocks back, Ctrl+Y empties the canvas again
    @Test
    void clearUndoRedo() throws IOException {
        open();
        clickFloor(5, 0, 5, 0);
        clickFloor(7, 0, 7, 0);
        clickText("🗑", 0);
        Main.key("Z", "ctrl");
        Main.key("Y", "ctrl");
        assertTrue(drawn("| 0 blocks |"));
        // The second undo reverses the redone clear and restores both blocks.
        Main.key("Z", "ctrl");
        assertEquals(Map.of("5,0,5", STONE, "7,0,7", STONE), closeStudioAndReadCanvas());
    }

    // A pencil drag places a block in each floor cell it crosses (zoomed in: a cell takes more frames than the
    // 75 ms drag throttle)
    @Test
    void pencilDragPlacesEachCell() throws IOException {
        open();
        float zoom = 1.0f;
        // Each scroll zooms by 1.12, and zoom follows that factor: after 8 steps it is about 2.48.
        // Drag ends from studioPoint are then scaled about the scroll point (335, 152).
        for (int i = 0; i < 8; i++, zoom *= 1.12f) Main.scroll(335, 152, 1);
        double[] a = studioPoint(2.5, 0, 5.5, 16), b = studioPoint(8.5, 0, 5.5, 16);
        Main.drag(335 + (a[0] - 335) * zoom, 152 + (a[1] - 152) * zoom, 335 + (b[0] - 335) * zoom, 152 + (b[1] - 152) * zoom, 0);
        Map<String, String> canvas = closeStudioAndReadCanvas();
        // Only requires cells 2..8 of row z 5, so extra cells do not fail the test.
        assertTrue(canvas.keySet().containsAll(cells(2, 0, 5, 8, 0, 5, STONE).keySet()), canvas.keySet().toString());
    }

    // Alt with a left drag orbits the camera, placing nothing: a click at a cell's place then lands in another cell
    @Test
    void altLeftDragOrbits() throws IOException {
        open();
        Main.drag(250, 250, 310, 250, 0, "alt");
        clickFloor(4, 0, 10, 0);
        Map<String, String> canvas = closeStudioAndReadCanvas();
        // The click still places one block, but the orbit has moved it off 4,0,10.
        assertEquals(1, canvas.size(), canvas.toString());
        assertFalse(canvas.containsKey("4,0,10"), canvas.toString());
    }

    // Box fill: first click, E/Q set the second point's height, the second click fills the box
    @Test
    void boxFillWithHeight() throws IOException {
        open();
        Main.key("F");
        clickFloor(2, 0, 2, 0);
        Main.key("E");
        Main.key("E");
        Main.key("E");
        // Three E presses and one Q leave the second point 2 cells up.
        Main.key("Q");
        assertTrue(drawn("Height +2"));
        clickFloor(4, 0, 3, 0);
        // The box spans x 2..4, y 0..2, z 2..3: 3 × 3 × 2 = 18 stone.
        assertEquals(cells(2, 0, 2, 4, 2, 3, STONE), closeStudioAndReadCanvas());
    }

    // Line: the second point raised 3 by Shift+scroll, the 3D line runs between the two points
    @Test
    void line() throws IOException {
        open();
        Main.key("L");
        clickFloor(2, 0, 2, 0);
        double[] p = studioPoint(5.5, 0, 5.5, 16);
        // Each Shift+scroll raises the second point by one, giving 5,3,5. The line then steps one
        // cell on every axis per block.
        for (int i = 0; i < 3; i++) Main.scroll(p[0], p[1], 1, "shift");
        clickFloor(5, 0, 5, 0);
        assertEquals(Map.of("2,0,2", STONE, "3,1,3", STONE, "4,2,4", STONE, "5,3,5", STONE), closeStudioAndReadCanvas());
    }

    // Extrude copies the clicked face's connected region one cell out; a detached block stays as it is
    @Test
    void extrude() throws IOException {
        open();
        box(3, 3, 5, 4, 0);
        medieval();
        // The pencil places one cobblestone at 8,0,3, detached from the stone slab.
        Main.key("P");
        clickFloor(8, 0, 3, 0);
        Main.key("E");
        // Extrude copies the blocks as they are, so the new layer is stone even though cobblestone
        // is active.
        clickTop(4, 0, 3, 0);
        Map<String, String> expected = cells(3, 0, 3, 5, 1, 4, STONE);
        expected.put("8,0,3", COBBLE);
        assertEquals(expected, closeStudioAndReadCanvas());
    }

    // Brush SURFACE repaints the exposed blocks within radius 2 with the active block; VOLUME (B again) all
    @Test
    void brushScopes() throws IOException {
        open();
        // Two 3×3×3 stone cubes, y 0..2.
        box(1, 1, 3, 3, 2);
        box(9, 9, 11, 11, 2);
        medieval();
        Main.key("B");
        clickTop(2, 2, 2, 0);
        Main.key("B");
        // Radius 2 about a cube's top centre takes 19 of its 27 cells: the 9 at y 2, the 9 at y 1,
        // and 2,0,2. SURFACE skips the hidden 2,1,2, giving 18. VOLUME takes all 19.
        clickTop(10, 2, 10, 0);
        Map<String, String> canvas = closeStudioAndReadCanvas();
        assertEquals(STONE, canvas.get("2,1,2"));
        assertEquals(COBBLE, canvas.get("10,1,10"));
        assertEquals(COBBLE, canvas.get("1,1,1"));
        assertEquals(STONE, canvas.get("1,0,1"));
        assertEquals(18 + 19, Collections.frequency(canvas.values(), COBBLE));
    }

    // Spray fills, by chance, only empty cells within radius 2 that touch a block or lie on the floor
    @Test
    void sprayOnlyEmptyTouchingCells() throws IOException {
        open();
        // A 5×5 stone slab gives the 25 stone counted below.
        box(3, 3, 7, 7, 0);
        medieval();
        Main.key("S");
        clickTop(5, 0, 5, 0);
        clickFloor(12, 0, 12, 0);
        Map<String, String> canvas = closeStudioAndReadCanvas();
        // Spray puts down only the active cobblestone, so the stone count stays 25.
        assertEquals(25, Collections.frequency(canvas.values(), STONE));
        for (Map.Entry<String, String> e : canvas.entrySet()) {
            String[] s = e.getKey().split(",");
            int x = Integer.parseInt(s[0]), y = Integer.parseInt(s[1]), z = Integer.parseInt(s[2]);
            boolean slab = y == 0 && x >= 3 && x <= 7 && z >= 3 && z <= 7;
            boolean sprayed = y == 1 && sq(x - 5) + sq(z - 5) <= 4 || y == 0 && sq(x - 12) + sq(z - 12) <= 4;
            assertTrue(e.getValue().equals(STONE) ? slab : sprayed, e.toString());
        }
        // Each spray disc of radius 2 has 13 cells, 26 for the two. By chance, at least one is
        // filled and not all of them.
        assertTrue(canvas.size() > 25 && canvas.size() < 25 + 26, "sprayed " + (canvas.size() - 25));
    }

    // Eraser and a right click remove the hit block; with a first point pending a right click only cancels it;
    // a right drag only orbits
    @Test
    void eraserAndRightClick() throws IOException {
        open();
        clickFloor(2, 0, 2, 0);
        clickFloor(4, 0, 4, 0);
        clickFloor(6, 0, 6, 0);
        // Button 1 is a right click; it removes 4,0,4. The X eraser then removes 2,0,2.
        clickTop(4, 0, 4, 1);
        Main.key("X");
        clickTop(2, 0, 2, 0);
        Main.key("F");
        clickFloor(9, 0, 9, 0);
        assertTrue(drawn("Click the second point"));
        // With the box's first point pending, this right click only cancels, and 6,0,6 stays.
        clickTop(6, 0, 6, 1);
        assertFalse(drawn("Click the second point"));
        double[] p = studioPoint(6.5, 1, 6.5, 16);
        // A 4-pixel right drag orbits the camera and removes nothing.
        Main.drag(p[0], p[1], p[0], p[1] + 4, 1);
        assertEquals(Map.of("6,0,6", STONE), closeStudioAndReadCanvas());
    }

    // RANDOM draws the palette by the dock's weights: cobblestone set to 10x (right clicks on its chip) dominates
    @Test
    void randomFollowsWeights() throws IOException {
        open();
        medieval();
        GuiGraphics.Drawn badge = find("1x");
        // Nine right clicks on the cobblestone chip raise its weight from 1x to 10x.
        for (int i = 0; i < 9; i++) Main.click(badge.x() + 2, badge.y() + 2, 1);
        assertTrue(drawn("10x"));
        Main.key("C");
        // 12 × 12 = 144 cells. Cobblestone must take more than half.
        box(2, 2, 13, 13, 0);
        Map<String, String> canvas = closeStudioAndReadCanvas();
        int cobble = Collections.frequency(canvas.values(), COBBLE);
        assertEquals(144, canvas.size());
        assertTrue(cobble > 72 && cobble < 144, "cobblestone " + cobble + " of 144");
    }

    // GRADIENT runs the palette from the bottom of the shape (first block) to its top (last block)
    @Test
    void gradientBottomToTop() throws IOException {
        open();
        medieval();
        Main.key("C");
        Main.key("C");
        // A single column raised 5 is y 0..5, six blocks, one per palette entry in dock order.
        box(3, 3, 3, 3, 5);
        assertEquals(Map.of("3,0,3", COBBLE, "3,1,3", "minecraft:stone_bricks", "3,2,3", "minecraft:oak_planks",
                "3,3,3", "minecraft:oak_log[axis=y]", "3,4,3", "minecraft:spruce_planks", "3,5,3", "minecraft:mossy_cobblestone"),
                closeStudioAndReadCanvas());
    }

    // NATURAL picks by a smooth noise of the place: several blocks, and neighbours mostly share one
    @Test
    void naturalGroupsNeighbours() throws IOException {
        open();
        medieval();
        // Three C presses step the pattern to NATURAL.
        for (int i = 0; i < 3; i++) Main.key("C");
        box(2, 2, 13, 13, 0);
        Map<String, String> canvas = closeStudioAndReadCanvas();
        int same = 0;
        // x stops at 12 so x + 1 stays inside. That gives 11 pairs per row over 12 rows, 132 in
        // all.
        for (int x = 2; x < 13; x++) {
            for (int z = 2; z <= 13; z++) {
                if (canvas.get(x + ",0," + z).equals(canvas.get((x + 1) + ",0," + z))) same++;
            }
        }
        assertTrue(new HashSet<>(canvas.values()).size() > 1);
        assertTrue(same > 132 * 0.65, same + " of 132 neighbours share a block");
    }
}
