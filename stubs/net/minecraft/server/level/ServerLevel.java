// Stand-in for Minecraft's ServerLevel (the game is not here): the integrated server's view of the client's world.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(Level sharedWith) {
        super(sharedWith);
    }
}
