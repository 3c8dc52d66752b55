// Stand-in for Minecraft's ServerLevel (the game is not here): the integrated server's view of the client's world.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(Level sharedWith) {
        super(sharedWith);
    }

    // no spawn protection in this single-player world: only the world border (the game's default) bounds building
    public boolean mayInteract(Player player, BlockPos pos) {
        return Math.abs(pos.getX()) < 29999984 && Math.abs(pos.getZ()) < 29999984;
    }
}
