// Stand-in for Minecraft's Items (the game is not here): the items that are no block's item; blocks make their own.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item AIR = register("air");
    public static final Item WATER_BUCKET = register("water_bucket");
    public static final Item LAVA_BUCKET = register("lava_bucket");

    private static Item register(String id) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), new Item());
    }
}
