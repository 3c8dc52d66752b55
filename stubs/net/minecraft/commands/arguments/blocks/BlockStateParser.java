// Stand-in for Minecraft's BlockStateParser (the game is not here): block states to and from strings like
// minecraft:oak_stairs[facing=east,half=top,shape=straight].
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockStateParser {
    public record BlockResult(BlockState blockState) {
    }

    public static String serialize(BlockState state) {
        String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        Map<Property<?>, Comparable<?>> values = state.getValues();
        if (values.isEmpty()) return id;
        StringJoiner joiner = new StringJoiner(",", "[", "]");
        values.forEach((property, value) -> joiner.add(property.getName() + "=" + name(property, value)));
        return id + joiner;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    /**
     * allowNbt is ignored and no NBT part is read in this stub, unlike the game, which reads NBT
     * after the properties when it is allowed.
     */
    public static BlockResult parseForBlock(HolderLookup<Block> lookup, StringReader reader, boolean allowNbt) throws CommandSyntaxException {
        String id = readWhile(reader, "[a-z0-9_.:/-]");
        ResourceLocation location = ResourceLocation.tryParse(id);
        Block block = location == null ? null : lookup.get(location).orElse(null);
        if (block == null) throw new CommandSyntaxException("Unknown block type '" + id + "'");
        BlockState state = block.defaultBlockState();
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            // Whitespace inside the brackets is not skipped, and a property given twice takes its
            // last value, whereas the game skips whitespace and rejects a repeated property.
            while (reader.canRead() && reader.peek() != ']') {
                String name = readWhile(reader, "[a-z0-9_]");
                Property<?> property = state.getValues().keySet().stream().filter(p -> p.getName().equals(name)).findFirst()
                        .orElseThrow(() -> new CommandSyntaxException("Block " + id + " does not have property '" + name + "'"));
                expect(reader, '=');
                state = setValue(state, property, readWhile(reader, "[a-z0-9_]"), id);
                if (reader.canRead() && reader.peek() == ',') reader.skip();
            }
            expect(reader, ']');
        }
        return new BlockResult(state);
    }

    private static <T extends Comparable<T>> BlockState setValue(BlockState state, Property<T> property, String value, String id) throws CommandSyntaxException {
        T parsed = property.getValue(value).orElseThrow(() ->
                new CommandSyntaxException("Block " + id + " does not accept '" + value + "' for " + property.getName() + " property"));
        return state.setValue(property, parsed);
    }

    private static String readWhile(StringReader reader, String charClass) {
        int start = reader.getCursor();
        while (reader.canRead() && String.valueOf(reader.peek()).matches(charClass)) reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }

    private static void expect(StringReader reader, char c) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != c) throw new CommandSyntaxException("Expected '" + c + "' at position " + reader.getCursor());
        reader.skip();
    }
}
