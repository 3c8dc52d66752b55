// Stand-in for Minecraft's NbtIo (the game is not here): writes gzip'd NBT, a root compound named "".
package net.minecraft.nbt;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(path))))) {
            output.writeByte(tag.getId());
            output.writeUTF("");
            tag.write(output);
        }
    }
}
