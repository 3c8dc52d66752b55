// Stand-in for Minecraft's SoundEvents (the game is not here): only what the mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public class SoundEvents {
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(new SoundEvent());
    public static final SoundEvent STONE_PLACE = new SoundEvent();
    public static final SoundEvent PLAYER_LEVELUP = new SoundEvent();
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = new SoundEvent();
    public static final SoundEvent ITEM_PICKUP = new SoundEvent();
    public static final SoundEvent VILLAGER_NO = new SoundEvent();
    public static final SoundEvent DISPENSER_DISPENSE = new SoundEvent();
}
