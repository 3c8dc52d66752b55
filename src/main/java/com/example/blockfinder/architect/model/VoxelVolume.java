/*
 * Stores a fixed-size 3D grid of block states in a flat array, keeping air as null and a running
 * count of filled cells. Every change marks the grid dirty. getVisibleVoxels then rebuilds a
 * cached list of blocks that have at least one face not covered by a solid neighbour, and reuses
 * that list until the next change. getAllVoxels builds a fresh list of every filled cell on each
 * call.
 */
package com.example.blockfinder.architect.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 3D体素网格。
 * 使用一维数组存储三维空间。
 */
public class VoxelVolume {
    private int sizeX, sizeY, sizeZ;
    private BlockState[] voxels;
    private int voxelCount; // 非空体素的数量缓存
    private boolean isDirty = true;
    /**
     * getVisibleVoxels returns this same list object, so a list held by a caller is cleared and
     * refilled by the next rebuild.
     */
    private final List<VoxelEntry> visibleVoxelsCache = new ArrayList<>();

    public static class VoxelEntry {
        public final int x, y, z;
        public final BlockState state;
        public VoxelEntry(int x, int y, int z, BlockState state) {
            this.x = x; this.y = y; this.z = z; this.state = state;
        }
    }

    public VoxelVolume(int sizeX, int sizeY, int sizeZ) {
        resize(sizeX, sizeY, sizeZ);
    }

    /**
     * Discards all contents and raises sizes below 1 to 1; for example, resize(0, 4, 4) gives
     * 1×4×4 = 16 empty cells.
     */
    public void resize(int newX, int newY, int newZ) {
        this.sizeX = Math.max(1, newX);
        this.sizeY = Math.max(1, newY);
        this.sizeZ = Math.max(1, newZ);
        this.voxels = new BlockState[sizeX * sizeY * sizeZ];
        this.voxelCount = 0;
        this.isDirty = true;
    }

    private int getIndex(int x, int y, int z) {
        // x varies fastest, then y, then z; for example, in a 2×3×4 grid, (1,2,3) maps to 1 + 2*(2
        // + 3*3) = 23.
        return x + sizeX * (y + sizeY * z);
    }

    public boolean isInside(int x, int y, int z) {
        return x >= 0 && x < sizeX && y >= 0 && y < sizeY && z >= 0 && z < sizeZ;
    }

    public BlockState getBlock(int x, int y, int z) {
        // Reads outside the grid return air, so callers need no bounds check.
        if (!isInside(x, y, z)) return Blocks.AIR.defaultBlockState();
        BlockState state = voxels[getIndex(x, y, z)];
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    public boolean setBlock(int x, int y, int z, BlockState state) {
        if (!isInside(x, y, z)) return false;
        int index = getIndex(x, y, z);
        BlockState prev = voxels[index];
        // Air and null both become null, so voxelCount counts only non-air cells.
        BlockState target = (state == null || state.isAir()) ? null : state;
        
        // The comparison is by reference, so setting the same state instance again changes nothing
        // and leaves the cache valid.
        if (prev == target) return false;

        if (prev != null && target == null) voxelCount--;
        else if (prev == null && target != null) voxelCount++;

        voxels[index] = target;
        isDirty = true;
        return true;
    }

    public void clear() {
        for (int i = 0; i < voxels.length; i++) voxels[i] = null;
        voxelCount = 0;
        isDirty = true;
    }

    public int getVoxelCount() { return voxelCount; }
    public int getSizeX() { return sizeX; }
    public int getSizeY() { return sizeY; }
    public int getSizeZ() { return sizeZ; }

    public List<VoxelEntry> getVisibleVoxels() {
        if (!isDirty) return visibleVoxelsCache;
        visibleVoxelsCache.clear();
        if (voxelCount == 0) { isDirty = false; return visibleVoxelsCache; }

        for (int z = 0; z < sizeZ; z++) {
            for (int y = 0; y < sizeY; y++) {
                for (int x = 0; x < sizeX; x++) {
                    BlockState current = voxels[getIndex(x, y, z)];
                    if (current == null || current.isAir()) continue;

                    // 检查 6 方向遮挡
                    boolean isExposed = !isSolid(x + 1, y, z) || !isSolid(x - 1, y, z) ||
                                       !isSolid(x, y + 1, z) || !isSolid(x, y - 1, z) ||
                                       !isSolid(x, y, z + 1) || !isSolid(x, y, z - 1);

                    if (isExposed) {
                        visibleVoxelsCache.add(new VoxelEntry(x, y, z, current));
                    }
                }
            }
        }
        isDirty = false;
        return visibleVoxelsCache;
    }

    public boolean isSolid(int x, int y, int z) {
        if (!isInside(x, y, z)) return false;
        BlockState s = voxels[getIndex(x, y, z)];
        return s != null && !s.isAir();
    }

    public List<VoxelEntry> getAllVoxels() {
        // The capacity is set to voxelCount because the list ends up holding exactly the filled
        // cells.
        List<VoxelEntry> list = new ArrayList<>(voxelCount);
        for (int z = 0; z < sizeZ; z++) {
            for (int y = 0; y < sizeY; y++) {
                for (int x = 0; x < sizeX; x++) {
                    BlockState s = voxels[getIndex(x, y, z)];
                    if (s != null && !s.isAir()) list.add(new VoxelEntry(x, y, z, s));
                }
            }
        }
        return list;
    }
}
