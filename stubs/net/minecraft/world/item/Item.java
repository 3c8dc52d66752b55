// Stand-in for Minecraft's Item (the game is not here): only what the mod calls.
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    // an English name made from the id: water_bucket -> Water Bucket
    public Component getDescription() {
        // Literal here; Minecraft returns a translatable component.
        return Component.literal(Arrays.stream(BuiltInRegistries.ITEM.getKey(this).getPath().split("_"))
                .map(w -> Character.toUpperCase(w.charAt(0)) + w.substring(1)).collect(Collectors.joining(" ")));
    }

    @Override
    public Item asItem() {
        return this;
    }
}
