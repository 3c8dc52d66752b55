// Stand-in for Minecraft's Blocks (the game is not here): the blocks the mod names, each with its map colour.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;

public class Blocks {
    public static final Block AIR = register("air", 0x000000, false);
    public static final Block STONE = register("stone", 0x707070, true);
    public static final Block COBBLESTONE = register("cobblestone", 0x7F7F7F, true);
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", 0x6E7A5E, true);
    public static final Block STONE_BRICKS = register("stone_bricks", 0x7A7A7A, true);
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", 0x767575, true);
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", 0x737960, true);
    public static final Block POLISHED_ANDESITE = register("polished_andesite", 0x848786, true);
    public static final Block SMOOTH_STONE = register("smooth_stone", 0x9E9E9E, true);
    /**
     * Water and lava have no level property in this stub, unlike the game, where each carries a
     * level from 0 to 15.
     */
    public static final Block WATER = register("water", 0x3F76E4, false);
    public static final Block LAVA = register("lava", 0xD25A12, false);
    public static final Block GLASS = register("glass", 0xDAF0F4, true);
    public static final Block WHITE_STAINED_GLASS = register("white_stained_glass", 0xF9FFFE, true);
    public static final Block YELLOW_STAINED_GLASS = register("yellow_stained_glass", 0xE5E533, true);
    public static final Block RED_STAINED_GLASS = register("red_stained_glass", 0x993333, true);
    public static final Block CYAN_STAINED_GLASS = register("cyan_stained_glass", 0x4C7F99, true);
    public static final Block OAK_PLANKS = register("oak_planks", 0xA2824E, true);
    public static final Block SPRUCE_PLANKS = register("spruce_planks", 0x725430, true);
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", 0x422B14, true);
    /**
     * Leaves have no properties in this stub, unlike the game's, which carry distance, persistent
     * and waterlogged.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", 0x3C8A22, true);
    public static final Block SAND = register("sand", 0xDBD3A0, true);
    public static final Block SANDSTONE = register("sandstone", 0xD8CB9B, true);
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", 0xE0D6AA, true);
    public static final Block CUT_SANDSTONE = register("cut_sandstone", 0xD9CE9F, true);
    public static final Block TERRACOTTA = register("terracotta", 0x985E44, true);
    public static final Block ORANGE_TERRACOTTA = register("orange_terracotta", 0xA15325, true);
    public static final Block CYAN_TERRACOTTA = register("cyan_terracotta", 0x575B5B, true);
    public static final Block GREEN_TERRACOTTA = register("green_terracotta", 0x4C532A, true);
    public static final Block NETHERRACK = register("netherrack", 0x612626, true);
    public static final Block NETHER_BRICKS = register("nether_bricks", 0x2C161A, true);
    public static final Block RED_NETHER_BRICKS = register("red_nether_bricks", 0x450709, true);
    public static final Block BLACKSTONE = register("blackstone", 0x2A2328, true);
    public static final Block SOUL_SAND = register("soul_sand", 0x513E32, true);
    public static final Block PRISMARINE = register("prismarine", 0x63A29B, true);
    public static final Block PRISMARINE_BRICKS = register("prismarine_bricks", 0x63AB9E, true);
    public static final Block DARK_PRISMARINE = register("dark_prismarine", 0x335B4B, true);
    public static final Block SEA_LANTERN = register("sea_lantern", 0xACC8BE, true);
    public static final Block LIGHT_BLUE_CONCRETE = register("light_blue_concrete", 0x2489C7, true);
    public static final Block MOSS_BLOCK = register("moss_block", 0x596E2D, true);
    public static final Block PODZOL = register("podzol", 0x5B3F18, true);
    public static final Block WHITE_CONCRETE = register("white_concrete", 0xCFD5D6, true);
    public static final Block LIGHT_GRAY_CONCRETE = register("light_gray_concrete", 0x7D7D73, true);
    public static final Block GRAY_CONCRETE = register("gray_concrete", 0x36393D, true);
    public static final Block BLACK_CONCRETE = register("black_concrete", 0x080A0F, true);
    public static final Block OAK_LOG = log("oak_log", 0x6B5131);
    public static final Block SPRUCE_LOG = log("spruce_log", 0x3A2716);
    public static final Block BASALT = log("basalt", 0x505055);
    public static final Block OAK_STAIRS = stairs("oak_stairs", 0xA2824E);
    public static final Block OAK_SLAB = slab("oak_slab", 0xA2824E);

    private static Block register(String id, int rgb, boolean hasItem, Property<?>... properties) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), new Block(id, rgb, hasItem, properties));
    }

    private static Block log(String id, int rgb) {
        Block block = register(id, rgb, true, BlockStateProperties.AXIS);
        block.defaultState = block.defaultState.setValue(BlockStateProperties.AXIS, Direction.Axis.Y);
        return block;
    }

    private static Block stairs(String id, int rgb) {
        // Stairs have no waterlogged property in this stub, unlike the game's, so serialized stair
        // states differ and a string naming waterlogged fails to parse.
        Block block = register(id, rgb, true, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.HALF, BlockStateProperties.STAIRS_SHAPE);
        block.defaultState = block.defaultState.setValue(BlockStateProperties.HALF, Half.BOTTOM);
        return block;
    }

    private static Block slab(String id, int rgb) {
        // Slabs also lack the game's waterlogged property in this stub.
        Block block = register(id, rgb, true, BlockStateProperties.SLAB_TYPE);
        block.defaultState = block.defaultState.setValue(BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM);
        return block;
    }
}
