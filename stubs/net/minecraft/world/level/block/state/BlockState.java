// Stand-in for Minecraft's BlockState (the game is not here): one shared instance per block and property values.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState {
    private final Block owner;
    private final List<Property<?>> properties;
    private final List<Comparable<?>> values;
    private final Map<List<Comparable<?>>, BlockState> states;

    // a block's first state: each property at its first value
    public BlockState(Block owner, List<Property<?>> properties) {
        this(owner, properties, properties.stream().<Comparable<?>>map(p -> p.getPossibleValues().get(0)).toList(), new HashMap<>());
    }

    private BlockState(Block owner, List<Property<?>> properties, List<Comparable<?>> values, Map<List<Comparable<?>>, BlockState> states) {
        this.owner = owner;
        this.properties = properties;
        this.values = values;
        this.states = states;
        states.put(values, this);
    }

    private BlockState with(List<Comparable<?>> next) {
        BlockState state = states.get(next);
        return state != null ? state : new BlockState(owner, properties, next, states);
    }

    private BlockState map(UnaryOperator<Comparable<?>> f) {
        List<Comparable<?>> next = new ArrayList<>(values);
        next.replaceAll(f);
        return with(next);
    }

    private int index(Property<?> property) {
        int i = properties.indexOf(property);
        if (i < 0) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return i;
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean isAir() {
        return owner == Blocks.AIR;
    }

    public boolean canBeReplaced() {
        return owner == Blocks.AIR || owner == Blocks.WATER || owner == Blocks.LAVA;
    }

    public boolean hasProperty(Property<?> property) {
        return properties.contains(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        return (T) values.get(index(property));
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        int i = index(property);
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        }
        List<Comparable<?>> next = new ArrayList<>(values);
        next.set(i, value);
        return with(next);
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        Map<Property<?>, Comparable<?>> map = new LinkedHashMap<>();
        for (int i = 0; i < properties.size(); i++) map.put(properties.get(i), values.get(i));
        return map;
    }

    // turns facings; a quarter turn swaps the X and Z axes
    public BlockState rotate(Rotation rotation) {
        boolean quarter = rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90;
        return map(v -> v instanceof Direction d ? rotation.rotate(d)
                : quarter && v == Direction.Axis.X ? Direction.Axis.Z
                : quarter && v == Direction.Axis.Z ? Direction.Axis.X : v);
    }

    /**
     * Only Direction values change in this stub; the game leaves mirroring to each block, and its
     * stairs also swap left and right shapes.
     */
    public BlockState mirror(Mirror mirror) {
        return map(v -> v instanceof Direction d ? mirror.mirror(d) : v);
    }
}
