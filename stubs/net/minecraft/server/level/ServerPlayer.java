// Stand-in for Minecraft's ServerPlayer (the game is not here): the server's view of the local player's body.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level, Player sharedWith) {
        super(level, sharedWith);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }
}
