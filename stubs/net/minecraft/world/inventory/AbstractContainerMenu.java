// Stand-in for Minecraft's AbstractContainerMenu (the game is not here): single player, nothing to send.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    /**
     * Does nothing in this stub; Minecraft sends changed slots to listeners.
     */
    public void broadcastChanges() {
    }
}
