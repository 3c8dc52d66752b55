// Stand-in for Minecraft's Tag (the game is not here): an NBT value that writes itself in the binary format.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte getId();

    void write(DataOutput output) throws IOException;
}
