package com.example.blockfinder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the game stand-in with the mod in a fresh game dir before each test; the test then plays as a player
 * does, through the host's commands (Main.key, click, drag, tick, render ...).
 * Each test class runs in its own JVM (see pom.xml), since the mod keeps some state in statics.
 */
public abstract class GameTest {
    @TempDir
    protected Path gameDir;

    @BeforeEach
    void startGame() {
        // Each test starts in its own empty temporary game dir, so no config or project files
        // carry over.
        Main.start(gameDir);
    }

    /** The gui position at which the Studio's default camera shows a point of a size³ canvas. */
    protected static double[] studioPoint(double x, double y, double z, int size) {
        // The viewport centre and camera of ArchitectStudioScreen at 640x360: yaw -45, pitch 30, zoom 1, pan (0, -15)
        float scale = 100.0f / size;
        // Negative Y scale flips world up to gui down. At size 16 the scale is 6.25 px per block.
        Matrix4f view = new Matrix4f()
                .translate(335.0f, 167.0f - 15.0f, 300.0f)
                .scale(scale, -scale, scale)
                .rotateX((float) Math.toRadians(30.0))
                .rotateY((float) Math.toRadians(-45.0))
                .translate(-size / 2.0f, 0.0f, -size / 2.0f);
        // Depth is dropped; only the screen x and y are clicked.
        Vector3f p = view.transformPosition(new Vector3f((float) x, (float) y, (float) z));
        return new double[] { p.x, p.y };
    }

    /** Clicks the floor cell (x, z) of the 16³ canvas at grid height y. */
    protected static void clickFloor(int x, int y, int z, int button, String... modifiers) {
        // The centre of the cell, on the plane at height y.
        double[] p = studioPoint(x + 0.5, y, z + 0.5, 16);
        Main.click(p[0], p[1], button, modifiers);
    }

    /** Clicks the top face of the voxel (x, y, z) of the 16³ canvas. */
    protected static void clickTop(int x, int y, int z, int button, String... modifiers) {
        // y + 1 is the top face of the voxel at height y.
        double[] p = studioPoint(x + 0.5, y + 1, z + 0.5, 16);
        Main.click(p[0], p[1], button, modifiers);
    }

    /** Renders and returns the first drawn text (or item id) that contains the given text. */
    protected static GuiGraphics.Drawn find(String text) {
        for (GuiGraphics.Drawn drawn : Main.render()) {
            if (drawn.text().contains(text)) return drawn;
        }
        return null;
    }

    protected static boolean drawn(String text) {
        return find(text) != null;
    }

    /** Clicks the control labelled with the given text, as drawn in the last frame. */
    protected static void clickText(String text, int button) {
        GuiGraphics.Drawn drawn = find(text);
        if (drawn == null) fail("nothing drawn reads " + text);
        // The click lands 2 px inside the drawn text's top-left corner.
        Main.click(drawn.x() + 2, drawn.y() + 2, button);
    }

    /**
     * Closes the Studio with Esc, which autosaves the canvas, and reads the autosave back: "x,y,z" to block state.
     * (An empty canvas is not autosaved: then the map is empty.)
     */
    protected Map<String, String> closeStudioAndReadCanvas() throws IOException {
        Path autosave = gameDir.resolve("config/3d_architect_studio/projects/_autosave.json");
        // The old file is deleted first, so a missing file after Esc can only mean the empty
        // canvas was not autosaved.
        Files.deleteIfExists(autosave);
        Main.key("ESCAPE");
        Map<String, String> canvas = new TreeMap<>();
        if (!Files.exists(autosave)) return canvas;
        JsonObject root = JsonParser.parseString(Files.readString(autosave)).getAsJsonObject();
        for (JsonElement element : root.getAsJsonArray("voxels")) {
            JsonObject v = element.getAsJsonObject();
            canvas.put(v.get("x").getAsInt() + "," + v.get("y").getAsInt() + "," + v.get("z").getAsInt(), v.get("state").getAsString());
        }
        return canvas;
    }

    /** Clears the open Studio's canvas (🗑), then loads into it (📥) the world's blocks from the player's place on. */
    protected static void importWorld() {
        clickText("🗑", 0);
        clickText("📥", 0);
        clickText("Load into canvas", 0);
    }

    protected static String lastChat() {
        List<String> chat = Main.chat();
        // An empty chat reads as "", so equality checks fail rather than throw.
        return chat.isEmpty() ? "" : chat.get(chat.size() - 1);
    }
}
