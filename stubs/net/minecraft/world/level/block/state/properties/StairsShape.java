// Stand-in for Minecraft's StairsShape (the game is not here): only what the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

public enum StairsShape {
    STRAIGHT, INNER_LEFT, INNER_RIGHT, OUTER_LEFT, OUTER_RIGHT;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
