// Stand-in for Minecraft's BlockStateProperties (the game is not here): only what the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

public class BlockStateProperties {
    public static final Property<Direction> FACING = new Property<>("facing", List.of(Direction.values()), Direction::getName);
    public static final Property<Direction> HORIZONTAL_FACING = new Property<>("facing",
            List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST), Direction::getName);
    public static final Property<Half> HALF = new Property<>("half", List.of(Half.values()), Half::getSerializedName);
    public static final Property<SlabType> SLAB_TYPE = new Property<>("type", List.of(SlabType.values()), SlabType::getSerializedName);
    public static final Property<Direction.Axis> AXIS = new Property<>("axis", List.of(Direction.Axis.values()), Direction.Axis::getName);
    public static final Property<StairsShape> STAIRS_SHAPE = new Property<>("shape", List.of(StairsShape.values()), StairsShape::getSerializedName);
}
