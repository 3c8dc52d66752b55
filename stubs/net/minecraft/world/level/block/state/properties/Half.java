// Stand-in for Minecraft's Half (the game is not here): only what the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

public enum Half {
    TOP, BOTTOM;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
