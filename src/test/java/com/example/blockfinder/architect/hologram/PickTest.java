/*
 * Checks middle click on a projected ghost block. In creative, it must put a full stack of that
 * block into the selected slot. In survival, with stone given, it must only switch the selection
 * to slot 1 and report this on the action bar.
 */
package com.example.blockfinder.architect.hologram;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PickTest extends HologramGameTest {

    // Middle click on a ghost block: in creative with none it gives the block; else it selects the slot holding it
    @Test
    void middleClickPicksTheGhostBlock() {
        openExport(4, 64, 0);
        press("Start projection");
        Main.key("ESCAPE");
        Inventory inventory = Minecraft.getInstance().player.getInventory();
        Main.look(4, 64, 0, null);
        // Clicks the centre of the 640x360 gui with button 2, the middle one.
        Main.click(320, 180, 2);
        ItemStack given = inventory.getSelected();
        assertEquals("Oak Stairs x64", given.getItem().getDescription().getString() + " x" + given.getCount());

        Main.gamemode("survival");
        Main.give("minecraft:stone", 1);
        Main.at(8, 64, 0, null);
        Main.look(5, 64, 0, null);
        Main.click(320, 180, 2);
        assertEquals(1, inventory.selected);
        assertEquals("Selected Stone", Main.actionBar().get(Main.actionBar().size() - 1));
    }
}
