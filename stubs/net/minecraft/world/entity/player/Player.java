// Stand-in for Minecraft's Player (the game is not here): only what the mod and the host call. A player made with
// sharedWith is the other side's view of the same body: position, rotation, inventory and game mode are shared.
package net.minecraft.world.entity.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final Inventory inventory = new Inventory();
    private GameType gameType = GameType.SURVIVAL;
    public AbstractContainerMenu containerMenu = new AbstractContainerMenu() {};

    protected Player(Level level, Player sharedWith) {
        super(level, sharedWith);
    }

    public Inventory getInventory() {
        return ((Player) body).inventory;
    }

    public ItemStack getMainHandItem() {
        return getInventory().getSelected();
    }

    public boolean isCreative() {
        return ((Player) body).gameType == GameType.CREATIVE;
    }

    public void setGameMode(GameType gameType) {
        ((Player) body).gameType = gameType;
    }

    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().gui.getChat().addMessage(message);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) {
            Minecraft.getInstance().gui.setOverlayMessage(message, false);
        } else {
            Minecraft.getInstance().gui.getChat().addMessage(message);
        }
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
    }
}
