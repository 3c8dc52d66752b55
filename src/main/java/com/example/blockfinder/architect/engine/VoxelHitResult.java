/*
 * Holds one pick result: its kind, the cell hit, the face hit and the neighbouring cell where a
 * block would be placed. Each case is filled by its own factory method.
 */
package com.example.blockfinder.architect.engine;

import net.minecraft.core.Direction;

public class VoxelHitResult {
    public enum HitType {
        MISS, VOXEL, FOUNDATION_FLOOR
    }

    public final HitType type;
    public final int hitX;
    public final int hitY;
    public final int hitZ;
    public final Direction hitFace;
    public final int placeX;
    public final int placeY;
    public final int placeZ;

    public VoxelHitResult(HitType type, int hitX, int hitY, int hitZ, Direction hitFace, int placeX, int placeY, int placeZ) {
        this.type = type;
        this.hitX = hitX;
        this.hitY = hitY;
        this.hitZ = hitZ;
        this.hitFace = hitFace;
        this.placeX = placeX;
        this.placeY = placeY;
        this.placeZ = placeZ;
    }

    /**
     * A miss carries zero coordinates and UP, so callers should check isHit or type before reading
     * the fields.
     */
    public static VoxelHitResult miss() {
        return new VoxelHitResult(HitType.MISS, 0, 0, 0, Direction.UP, 0, 0, 0);
    }

    /**
     * The place cell is one step outward through the hit face. For example, a hit at (2,3,4) on
     * face UP places at (2,4,4).
     */
    public static VoxelHitResult voxel(int hx, int hy, int hz, Direction face) {
        return new VoxelHitResult(
                HitType.VOXEL,
                hx, hy, hz,
                face,
                hx + face.getStepX(),
                hy + face.getStepY(),
                hz + face.getStepZ()
        );
    }

    /**
     * This overload uses a floor at elevation 0.
     */
    public static VoxelHitResult floor(int fx, int fz) {
        return floor(fx, 0, fz);
    }

    /**
     * The floor cell is treated as resting on a block just below it: the hit y is fy-1 with face
     * UP. That makes the place cell (fx, fy, fz), the same rule voxel() applies.
     */
    public static VoxelHitResult floor(int fx, int fy, int fz) {
        return new VoxelHitResult(
                HitType.FOUNDATION_FLOOR,
                fx, fy - 1, fz,
                Direction.UP,
                fx, fy, fz
        );
    }

    public boolean isHit() {
        return type != HitType.MISS;
    }
}
