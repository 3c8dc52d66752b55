// Stand-in for Minecraft's MapColor (the game is not here): a block's colour, which its flat sprite shows.
package net.minecraft.world.level.material;

public class MapColor {
    public final int col;

    /**
     * Takes any colour here; Minecraft has only a fixed palette of map colours.
     */
    public MapColor(int col) {
        this.col = col;
    }
}
