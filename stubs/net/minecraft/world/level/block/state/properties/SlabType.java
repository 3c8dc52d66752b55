// Stand-in for Minecraft's SlabType (the game is not here): only what the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

public enum SlabType {
    TOP, BOTTOM, DOUBLE;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
