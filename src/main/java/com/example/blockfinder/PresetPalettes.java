/*
 * Built-in palettes fixed at class load: six presets of six block id strings each, kept in a
 * LinkedHashMap so iterating PRESETS gives medieval first and modern last. Each preset carries a
 * key built from its name instead of display text.
 */
package com.example.blockfinder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PresetPalettes {
    public static final Map<String, Preset> PRESETS = new LinkedHashMap<>();

    public static class Preset {
        public final String nameKey;
        public final List<String> blockIds;

        public Preset(String name, String... blockIds) {
            // The name is prefixed here, so add("desert", ...) stores "preset.desert" while the
            // map key stays "desert".
            this.nameKey = "preset." + name;
            // List.of returns an unmodifiable list and throws on a null id.
            this.blockIds = List.of(blockIds);
        }
    }

    private static void add(String name, String... blockIds) {
        // Adding a name a second time would replace the earlier preset in place.
        PRESETS.put(name, new Preset(name, blockIds));
    }

    static {
        // These ids are plain strings; nothing here checks them against the block registry.
        add("medieval", "minecraft:cobblestone", "minecraft:stone_bricks", "minecraft:oak_planks", "minecraft:oak_log", "minecraft:spruce_planks", "minecraft:mossy_cobblestone");
        add("desert", "minecraft:sandstone", "minecraft:smooth_sandstone", "minecraft:cut_sandstone", "minecraft:sand", "minecraft:terracotta", "minecraft:orange_terracotta");
        add("nether", "minecraft:netherrack", "minecraft:nether_bricks", "minecraft:red_nether_bricks", "minecraft:blackstone", "minecraft:basalt", "minecraft:soul_sand");
        add("ocean", "minecraft:prismarine", "minecraft:prismarine_bricks", "minecraft:dark_prismarine", "minecraft:sea_lantern", "minecraft:light_blue_concrete", "minecraft:cyan_terracotta");
        add("forest", "minecraft:moss_block", "minecraft:spruce_log", "minecraft:dark_oak_planks", "minecraft:oak_leaves", "minecraft:green_terracotta", "minecraft:podzol");
        add("modern", "minecraft:white_concrete", "minecraft:light_gray_concrete", "minecraft:gray_concrete", "minecraft:black_concrete", "minecraft:smooth_stone", "minecraft:glass");
    }
}
