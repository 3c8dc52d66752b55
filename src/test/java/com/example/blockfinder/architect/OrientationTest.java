package com.example.blockfinder.architect;

import com.example.blockfinder.GameTest;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Placement orientation, in its own class: BlockOrientationManager keeps it for the whole game. */
class OrientationTest extends GameTest {
    // R turns and T flips the stairs and the slab that the pencil places
    @Test
    void rotateAndFlip() throws IOException {
        // A saved palette with stairs and a slab, read when the game starts
        Files.createDirectories(gameDir.resolve("config"));
        // The palette is written before the restart, since the palette file is read when the game
        // starts.
        Files.writeString(gameDir.resolve("config/blockpalettestudio_palettes.json"), "{\"Steps\": [\"minecraft:oak_stairs\", \"minecraft:oak_slab\"]}");
        Main.start(gameDir);
        Main.key("B");
        // 1 on the empty first dock slot opens the palette picker.
        Main.key("1");
        clickText("Steps", 0);
        clickFloor(2, 0, 2, 0);
        // The expected map shows R turning the stairs from north to east, and T then giving
        // top-half stairs at 6,0,2.
        Main.key("R");
        clickFloor(4, 0, 2, 0);
        Main.key("T");
        clickFloor(6, 0, 2, 0);
        clickText("minecraft:oak_slab", 0);
        clickFloor(8, 0, 2, 0);
        // The slab at 8,0,2 is bottom and the one after this T is top.
        Main.key("T");
        clickFloor(10, 0, 2, 0);
        String stairs = "minecraft:oak_stairs[facing=%s,half=%s,shape=straight]";
        String slab = "minecraft:oak_slab[type=%s]";
        assertEquals(Map.of("2,0,2", String.format(stairs, "north", "bottom"), "4,0,2", String.format(stairs, "east", "bottom"),
                "6,0,2", String.format(stairs, "east", "top"), "8,0,2", String.format(slab, "bottom"),
                "10,0,2", String.format(slab, "top")), closeStudioAndReadCanvas());
    }
}
