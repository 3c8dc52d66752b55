// Stand-in for Minecraft's Mirror (the game is not here): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    // LEFT_RIGHT turns north and south round, FRONT_BACK east and west
    public Direction mirror(Direction dir) {
        Direction.Axis flipped = this == LEFT_RIGHT ? Direction.Axis.Z : this == FRONT_BACK ? Direction.Axis.X : null;
        return dir.getAxis() == flipped ? dir.getOpposite() : dir;
    }
}
