// Stand-in for Minecraft's ListTag (the game is not here): only what the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();

    /**
     * Any tag type is taken here. The game's ListTag refuses a tag whose type differs from its
     * first.
     */
    public boolean add(Tag tag) {
        return list.add(tag);
    }

    public int size() {
        return list.size();
    }

    @Override
    public byte getId() {
        return 9;
    }

    // element type (0 when empty), length, then the elements' payloads
    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(list.isEmpty() ? 0 : list.get(0).getId());
        output.writeInt(list.size());
        for (Tag tag : list) tag.write(output);
    }
}
