package com.example.blockfinder.architect.hologram;

import com.example.blockfinder.GameTest;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;

import static org.junit.jupiter.api.Assertions.fail;

/** Shared player steps of the hologram and build tests: the canvas, the Studio's export modal, the world. */
abstract class HologramGameTest extends GameTest {
    static final String STAIRS_SOUTH = "minecraft:oak_stairs[facing=south,half=bottom,shape=straight]";

    /**
     * Imports an east-facing oak stairs and a stone east of it (voxels 0,0,0 and 1,0,0) into the Studio's canvas from
     * the world, then opens the export modal while looking at a block under (x, y, z): the modal's anchor.
     */
    static void openExport(int x, int y, int z) {
        // Voxel 0,0,0 is the stairs and 1,0,0 the stone, as the tests' expected cells show.
        Main.block(0, 64, 5, "minecraft:oak_stairs[facing=east]");
        Main.block(1, 64, 5, "minecraft:stone");
        Main.look(0, 64, 5, null);
        Main.key("B");
        importWorld();
        // The stone gives the player a block to look at, and the anchor is the cell above it.
        Main.block(x, y - 1, z, "minecraft:stone");
        Main.look(x, y - 1, z, null);
        press("⚡ Build");
    }

    /** Clicks the control whose drawn label is exactly this text. */
    static void press(String label) {
        for (GuiGraphics.Drawn drawn : Main.render()) {
            if (drawn.text().equals(label)) {
                // +2 puts the click inside the label rather than on its corner.
                Main.click(drawn.x() + 2, drawn.y() + 2, 0);
                return;
            }
        }
        // Throws, so a missing label stops the test here.
        fail("nothing drawn reads " + label);
    }

    /** The block state the player sees at that position. */
    static String blockAt(int x, int y, int z) {
        // Gives the "name[properties]" form of the string constants; a block without properties
        // gives the name alone.
        return BlockStateParser.serialize(Minecraft.getInstance().level.getBlockState(new BlockPos(x, y, z)));
    }
}
