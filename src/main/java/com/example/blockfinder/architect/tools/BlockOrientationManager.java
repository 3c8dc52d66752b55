/*
 * Holds one shared set of placement choices (a facing direction, a stair half, a slab type and a
 * log axis) and writes them onto block states. Callers change the choices through the setters,
 * rotateClockwise or toggleHalf, then pass a base state to applyOrientation, which sets each
 * choice only on properties the block actually has. getOrientationDisplay turns the same choices
 * into a translated label that fits the block kind. All these values live in the one instance from
 * getInstance, so every caller sees and changes the same values; the static rotateBlockState
 * touches none of them.
 */
package com.example.blockfinder.architect.tools;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.block.state.properties.StairsShape;

public class BlockOrientationManager {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final BlockOrientationManager INSTANCE = new BlockOrientationManager();
    
    public static BlockOrientationManager getInstance() {
        return INSTANCE;
    }
    
    // Orientation State
    private Direction facing = Direction.NORTH;   // HORIZONTAL_FACING / Stairs Facing
    private Half half = Half.BOTTOM;              // Stairs Top/Bottom Half
    private SlabType slabType = SlabType.BOTTOM;  // Slab Bottom / Top / Double
    private Direction.Axis axis = Direction.Axis.Y; // Logs Axis (X, Y, Z)
    
    // Getters & Setters
    public Direction getFacing() {
        return facing;
    }
    
    public void setFacing(Direction facing) {
        // Null is ignored rather than stored, as in the other three setters, so the fields are
        // never null and applyOrientation and getOrientationDisplay use them without checks.
        if (facing != null) {
            this.facing = facing;
        }
    }
    
    public Half getHalf() {
        return half;
    }
    
    public void setHalf(Half half) {
        if (half != null) {
            this.half = half;
        }
    }
    
    public SlabType getSlabType() {
        return slabType;
    }
    
    public void setSlabType(SlabType slabType) {
        if (slabType != null) {
            this.slabType = slabType;
        }
    }
    
    public Direction.Axis getAxis() {
        return axis;
    }
    
    public void setAxis(Direction.Axis axis) {
        if (axis != null) {
            this.axis = axis;
        }
    }
    
    // Rotates block orientation clockwise (90 degrees horizontal, and cycles axis and slab type)
    public void rotateClockwise() {
        // Only horizontal directions turn, so UP or DOWN set through setFacing stays put; NORTH
        // goes to EAST, SOUTH, WEST and back to NORTH after four calls.
        facing = facing.getAxis().isHorizontal() ? facing.getClockWise() : facing;
        
        // Cycle axis: Y -> X -> Z -> Y
        if (axis == Direction.Axis.Y) {
            // Each call moves the axis and slab type on together with facing, whatever block is
            // held, so three calls bring axis and slab type back to where they began while facing
            // needs four.
            axis = Direction.Axis.X;
        } else if (axis == Direction.Axis.X) {
            axis = Direction.Axis.Z;
        } else {
            axis = Direction.Axis.Y;
        }
        
        // Cycle slab type: Bottom -> Top -> Double -> Bottom
        if (slabType == SlabType.BOTTOM) {
            slabType = SlabType.TOP;
        } else if (slabType == SlabType.TOP) {
            slabType = SlabType.DOUBLE;
        } else {
            slabType = SlabType.BOTTOM;
        }
    }
    
    // Toggles block orientation vertically (Half: Bottom <-> Top)
    public void toggleHalf() {
        // BOTTOM and TOP slabs swap along with the half, while DOUBLE matches neither branch below
        // and is left unchanged.
        half = (half == Half.BOTTOM) ? Half.TOP : Half.BOTTOM;
        
        // Also flip slabs: Bottom <-> Top (Double stays Double)
        if (slabType == SlabType.BOTTOM) {
            slabType = SlabType.TOP;
        } else if (slabType == SlabType.TOP) {
            slabType = SlabType.BOTTOM;
        }
    }
    
    // Apply the orientation directives to any block state safely
    public BlockState applyOrientation(BlockState base) {
        // Null in, null out.
        if (base == null) return null;
        BlockState state = base;
        
        // Apply horizontal facing if supported
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            // HORIZONTAL_FACING takes only the four horizontal directions, so a vertical facing
            // falls back to NORTH here; a block with full FACING instead gets UP or DOWN as is,
            // and HORIZONTAL_FACING is checked first.
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, facing.getAxis().isHorizontal() ? facing : Direction.NORTH);
        } else if (state.hasProperty(BlockStateProperties.FACING)) {
            state = state.setValue(BlockStateProperties.FACING, facing);
        }
        
        // Apply half if supported (stairs, trapdoors)
        if (state.hasProperty(BlockStateProperties.HALF)) {
            state = state.setValue(BlockStateProperties.HALF, half);
        }
        
        // Apply slab type if supported
        if (state.hasProperty(BlockStateProperties.SLAB_TYPE)) {
            state = state.setValue(BlockStateProperties.SLAB_TYPE, slabType);
        }
        
        // Apply axis if supported (logs, pillars)
        if (state.hasProperty(BlockStateProperties.AXIS)) {
            state = state.setValue(BlockStateProperties.AXIS, axis);
        }
        
        // Ensure stairs are straight by default
        if (state.hasProperty(BlockStateProperties.STAIRS_SHAPE)) {
            // The checks are independent, so a block with several of these properties gets each of
            // them; the stair shape is reset to STRAIGHT every time.
            state = state.setValue(BlockStateProperties.STAIRS_SHAPE, StairsShape.STRAIGHT);
        }
        
        return state;
    }
    
    // Utility to rotate a BlockState clockwise/counter-clockwise
    public static BlockState rotateBlockState(BlockState state, boolean clockwise) {
        if (state == null) return null;
        // Uses the block's own rotate rules and ignores the shared orientation fields.
        return state.rotate(clockwise ? Rotation.CLOCKWISE_90 : Rotation.COUNTERCLOCKWISE_90);
    }
    
    // Retrieves a human-readable display string of current alignment
    public String getOrientationDisplay(BlockState state) {
        // A null state always gives the north label, whatever the current facing is.
        if (state == null) return I18n.get("architect.orientation.north");
        
        // Slab type is checked before axis and facing, so any state with SLAB_TYPE shows the slab
        // label even if it has other orientation properties.
        if (state.hasProperty(BlockStateProperties.SLAB_TYPE)) {
            if (slabType == SlabType.BOTTOM) return I18n.get("architect.orientation.slab_bottom");
            if (slabType == SlabType.TOP) return I18n.get("architect.orientation.slab_top");
            return I18n.get("architect.orientation.slab_double");
        }
        
        if (state.hasProperty(BlockStateProperties.AXIS)) {
            if (axis == Direction.Axis.Y) {
                return I18n.get("architect.orientation.axis_y");
            }
            if (axis == Direction.Axis.X) {
                return I18n.get("architect.orientation.axis_x");
            }
            return I18n.get("architect.orientation.axis_z");
        }
        
        // A TOP half adds the half_top text after the direction label and BOTTOM adds nothing; the
        // UP and DOWN labels below never get this suffix.
        String halfStr = (half == Half.TOP) ? I18n.get("architect.orientation.half_top") : "";
        switch (facing) {
            case NORTH: return I18n.get("architect.orientation.north") + halfStr;
            case EAST: return I18n.get("architect.orientation.east") + halfStr;
            case SOUTH: return I18n.get("architect.orientation.south") + halfStr;
            case WEST: return I18n.get("architect.orientation.west") + halfStr;
            case UP: return I18n.get("architect.orientation.up");
            case DOWN: return I18n.get("architect.orientation.down");
            default: return facing.getName() + halfStr;
        }
    }
}
