// Stand-in for Minecraft's Level (the game is not here): a map of blocks and a game time, which the client's and
// the server's level share, as the integrated server and the client see one world.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    private final Map<BlockPos, BlockState> blocks;
    private final long[] gameTime;

    protected Level() {
        this.blocks = new HashMap<>();
        this.gameTime = new long[1];
    }

    protected Level(Level sharedWith) {
        this.blocks = sharedWith.blocks;
        this.gameTime = sharedWith.gameTime;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        return old != state;
    }

    // the overworld's build height: y -64 to 319
    public boolean isOutsideBuildHeight(BlockPos pos) {
        // Fixed to the overworld here; Minecraft reads each dimension's own height.
        return pos.getY() < -64 || pos.getY() >= 320;
    }

    public long getGameTime() {
        return gameTime[0];
    }

    public void setGameTime(long time) {
        gameTime[0] = time;
    }

    public void addParticle(SimpleParticleType particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    /**
     * Makes no sound in this stub.
     */
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    // only the block registry exists here
    @SuppressWarnings("unchecked")
    public <T> HolderLookup<T> holderLookup(ResourceKey<? extends Registry<? extends T>> key) {
        if (!Registries.BLOCK.equals(key)) throw new IllegalStateException("Missing registry: " + key.location());
        return (HolderLookup<T>) BuiltInRegistries.BLOCK.asLookup();
    }
}
