// Stand-in for Minecraft's Property (the game is not here): a named block-state property and its values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * Compared by identity here, as no equals is overridden; the game's Property compares by name and
 * value type.
 */
public class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;
    private final Function<T, String> namer;

    public Property(String name, List<T> values, Function<T, String> namer) {
        this.name = name;
        this.values = values;
        this.namer = namer;
    }

    public String getName() {
        return name;
    }

    public List<T> getPossibleValues() {
        return values;
    }

    public String getName(T value) {
        return namer.apply(value);
    }

    public Optional<T> getValue(String valueName) {
        return values.stream().filter(v -> namer.apply(v).equals(valueName)).findFirst();
    }

    @Override
    public String toString() {
        return name;
    }
}
