// Stand-in for Minecraft's HolderLookup (the game is not here): finds a registered value by id, for the parser.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface HolderLookup<T> {
    Optional<T> get(ResourceLocation id);
}
