// Stand-in for Minecraft's MultiPlayerGameMode (the game is not here): only what the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    // Swaps that inventory slot's stack with the selected hotbar slot's, as the server does
    public void handlePickItem(int slot) {
        Inventory inv = minecraft.player.getInventory();
        ItemStack held = inv.getItem(inv.selected);
        inv.setItem(inv.selected, inv.getItem(slot));
        inv.setItem(slot, held);
    }

    // The client and the integrated server share one inventory here, so the slot is already set
    public void handleCreativeModeItemAdd(ItemStack stack, int slot) {
    }
}
