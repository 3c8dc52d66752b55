// Stand-in for Minecraft's Block (the game is not here): only what the mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;

public class Block implements ItemLike {
    public static final int UPDATE_ALL = 3;

    private final String path;
    private final MapColor mapColor;
    private final Item item;
    BlockState defaultState;

    Block(String path, int rgb, boolean hasItem, Property<?>... properties) {
        this.path = path;
        this.mapColor = new MapColor(rgb);
        this.item = hasItem ? Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(path), new Item()) : null;
        List<Property<?>> sorted = new ArrayList<>(List.of(properties));
        sorted.sort(Comparator.comparing(Property::getName));
        this.defaultState = new BlockState(this, sorted);
    }

    // the block whose item this is; air for any other item
    public static Block byItem(Item item) {
        for (Block block : BuiltInRegistries.BLOCK) {
            if (block.item != null && block.item == item) return block;
        }
        return Blocks.AIR;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public MapColor defaultMapColor() {
        return mapColor;
    }

    // an English name made from the id: oak_stairs -> Oak Stairs
    public MutableComponent getName() {
        // Literal here; Minecraft returns a translatable component.
        return Component.literal(Arrays.stream(path.split("_"))
                .map(w -> Character.toUpperCase(w.charAt(0)) + w.substring(1)).collect(Collectors.joining(" ")));
    }

    // no item (air, water, lava) is the air item, as in the game
    @Override
    public Item asItem() {
        return item != null ? item : Items.AIR;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
