package com.example.blockfinder.architect.hologram;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.world.entity.player.Inventory;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BuildTest extends HologramGameTest {

    // Direct build in creative: the canvas is placed at the anchor, turned by the chosen rotation (through the payload)
    @Test
    void buildsTheCanvasTurned() {
        openExport(4, 64, 0);
        // One press turns the rotation from 0° to 90°.
        press("Rotation: 0°");
        press("Direct Build");
        press("Build now");
        assertEquals("Built 2 blocks.", lastChat());
        // 90°: voxel (x, y, z) goes to anchor + (15 - z, y, x); the east-facing stairs faces south
        assertEquals(STAIRS_SOUTH, blockAt(19, 64, 0));
        assertEquals("minecraft:stone", blockAt(19, 64, 1));
    }

    // Survival: without the materials the chat lists them and nothing is placed; with them they are used up
    @Test
    void survivalBuildNeedsTheMaterials() {
        Main.gamemode("survival");
        openExport(4, 64, 0);
        press("Direct Build");
        press("Build now");
        assertTrue(lastChat().startsWith("Missing materials: "), lastChat());
        assertTrue(lastChat().contains("1x Oak Stairs") && lastChat().contains("1x Stone"), lastChat());
        assertEquals("minecraft:air", blockAt(4, 64, 0));

        Main.give("minecraft:oak_stairs", 1);
        // Three stone are given for a build that needs one, so two remain in slot 1.
        Main.give("minecraft:stone", 3);
        press("⚡ Build");
        press("Direct Build");
        press("Build now");
        assertEquals("Built 2 blocks from your inventory.", lastChat());
        assertEquals("minecraft:oak_stairs[facing=east,half=bottom,shape=straight]", blockAt(4, 64, 0));
        assertEquals("minecraft:stone", blockAt(5, 64, 0));
        Inventory inventory = Minecraft.getInstance().player.getInventory();
        assertTrue(inventory.getItem(0).isEmpty());
        assertEquals(2, inventory.getItem(1).getCount());
    }

    // Survival takes only blocks that have an item, and places them only into free cells: the water is left out and
    // the planks in the way stay, both at no cost
    @Test
    void survivalBuildSkipsWhatItCannotPlace() {
        Main.gamemode("survival");
        // The water is imported with the build. It falls to voxel 2,0,0, whose target is 6,64,0.
        Main.block(2, 64, 5, "minecraft:water");
        // The planks take the stone's target cell.
        Main.block(5, 64, 0, "minecraft:oak_planks");
        openExport(4, 64, 0);
        Main.give("minecraft:oak_stairs", 1);
        Main.give("minecraft:stone", 3);
        press("Direct Build");
        press("Build now");
        assertEquals("Built 1 blocks from your inventory.", lastChat());
        assertEquals("minecraft:air", blockAt(6, 64, 0));
        assertEquals("minecraft:oak_planks", blockAt(5, 64, 0));
        assertEquals(3, Minecraft.getInstance().player.getInventory().getItem(1).getCount());
    }

    // An anchor, or a block of the build, more than 128 blocks away is refused
    @Test
    void refusesAFarAnchor() {
        openExport(300, 64, 0);
        press("Direct Build");
        press("Build now");
        assertEquals("Too far away to build there (128 blocks at most).", lastChat());
        assertEquals("minecraft:air", blockAt(300, 64, 0));

        // and so is a build that reaches past 128 blocks from a nearer anchor
        Main.key("ESCAPE");
        // The anchor is within range but the build is not. The assertion below shows that no part
        // of it is placed.
        openExport(127, 64, 0);
        press("Direct Build");
        press("Build now");
        assertEquals("Too far away to build there (128 blocks at most).", lastChat());
        assertEquals("minecraft:air", blockAt(127, 64, 0));
    }

    // Live preview: arrows and PageUp move it, R turns it, Enter builds it; Backspace cancels it
    @Test
    void livePreviewMovesTurnsAndBuilds() {
        openExport(4, 64, 0);
        press("Direct Build");
        press("Live preview");
        // Esc closes the screen, and the preview stays in the world.
        Main.key("ESCAPE");
        assertTrue(drawn("Live Preview: place the build"));
        Main.key("BACKSPACE");
        assertEquals("Build cancelled.", lastChat());
        // After the cancel, Enter must build nothing.
        Main.key("ENTER");
        assertEquals("minecraft:air", blockAt(4, 64, 0));

        Main.key("B");
        press("⚡ Build");
        press("Direct Build");
        press("Live preview");
        Main.key("ESCAPE");
        // The preview starts at the anchor 4,64,0. UP gives 4,64,1, RIGHT gives 3,64,1 and PAGE_UP
        // gives 3,65,1.
        Main.at(0, 64, 0, "south");
        Main.key("UP");       // forward: south
        Main.key("RIGHT");    // the player's right: west
        Main.key("PAGE_UP");
        Main.key("R");
        Main.key("ENTER");
        // anchor (3, 65, 1), turned 90°
        assertEquals(STAIRS_SOUTH, blockAt(18, 65, 1));
        assertEquals("minecraft:stone", blockAt(18, 65, 2));
        assertEquals("minecraft:air", blockAt(4, 64, 0));
    }
}
