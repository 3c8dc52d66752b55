/*
 * Turns a mouse position on screen into a pick against a voxel volume. It builds a model-view
 * matrix from the screen centre, pan, scale, pitch and yaw, then inverts it to unproject the mouse
 * into a ray in voxel space. Every visible voxel is slab-tested to find the nearest hit, and then
 * the horizontal grid plane at the given elevation is tested. The outcome is a VoxelHitResult that
 * is a miss, a voxel hit with its face, or a floor cell.
 */
package com.example.blockfinder.architect.engine;

import com.example.blockfinder.architect.model.VoxelVolume;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class RaycastEngine {

    public static VoxelHitResult raycast(
            double mouseX,
            double mouseY,
            double screenCenterX,
            double screenCenterY,
            float yaw,
            float pitch,
            float baseScale,
            float panX,
            float panY,
            int gridElevationY,
            VoxelVolume volume
    ) {
        // A null volume or a near-zero scale gives a miss right away, since a zero-scale matrix
        // could not be inverted.
        if (volume == null || baseScale <= 0.001f) {
            return VoxelHitResult.miss();
        }

        int sizeX = volume.getSizeX();
        int sizeY = volume.getSizeY();
        int sizeZ = volume.getSizeZ();

        // The pivot is the horizontal centre of the volume at its base (y = 0), so pitch and yaw
        // turn the volume around its bottom centre.
        float cx = sizeX / 2.0f;
        float cy = 0.0f;
        float cz = sizeZ / 2.0f;

        Matrix4f modelView = new Matrix4f();
        modelView.translate((float)(screenCenterX + panX), (float)(screenCenterY + panY), 300.0f);
        // The negative Y scale maps screen y, which grows downward, onto voxel y, which grows
        // upward.
        modelView.scale(baseScale, -baseScale, baseScale);
        modelView.rotate(Axis.XP.rotationDegrees(pitch));
        modelView.rotate(Axis.YP.rotationDegrees(yaw));
        modelView.translate(-cx, -cy, -cz);

        Matrix4f inv = new Matrix4f(modelView).invert();

        // Two points at the same screen x,y but depths +2500 and -2500 are unprojected, and their
        // difference is the ray direction. The matrix has no perspective, so every pixel yields a
        // parallel ray. The +2500 point is the origin, so t grows away from it.
        Vector3f pNear = inv.transformPosition(new Vector3f((float) mouseX, (float) mouseY, 2500.0f));
        Vector3f pFar = inv.transformPosition(new Vector3f((float) mouseX, (float) mouseY, -2500.0f));

        Vector3f rayDir = new Vector3f(pFar).sub(pNear).normalize();
        Vector3f rayOrigin = pNear;

        // The sentinel of 1e9 stays unchanged if nothing is hit, and the check near the end
        // compares against 1e8 to detect that.
        float closestT = 1_000_000_000.0f;
        int hitX = -1;
        int hitY = -1;
        int hitZ = -1;
        Direction hitFace = Direction.UP;

        List<VoxelVolume.VoxelEntry> visibleVoxels = volume.getVisibleVoxels();
        // Each voxel is the unit cube [v, v+1] on every axis. For each axis, the t values at its
        // two bounding planes give the interval where the ray is inside that slab.
        for (VoxelVolume.VoxelEntry entry : visibleVoxels) {
            float vx = entry.x;
            float vy = entry.y;
            float vz = entry.z;

            float minTx, maxTx;
            Direction faceX;
            if (Math.abs(rayDir.x) > 1e-6f) {
                float t1x = (vx - rayOrigin.x) / rayDir.x;
                float t2x = ((vx + 1) - rayOrigin.x) / rayDir.x;
                minTx = Math.min(t1x, t2x);
                maxTx = Math.max(t1x, t2x);
                // The face recorded is the side the ray enters through. Moving toward +x, the ray
                // enters through the low-x face, which is WEST.
                faceX = rayDir.x > 0 ? Direction.WEST : Direction.EAST;
            } else {
                // If the ray is parallel to an axis, it either lies inside that slab for all t or
                // misses the cube entirely. A miss skips the voxel, and inside gets an unbounded
                // interval.
                if (rayOrigin.x < vx || rayOrigin.x > vx + 1) continue;
                minTx = -1_000_000_000.0f;
                maxTx = 1_000_000_000.0f;
                faceX = Direction.WEST;
            }

            float minTy, maxTy;
            Direction faceY;
            if (Math.abs(rayDir.y) > 1e-6f) {
                float t1y = (vy - rayOrigin.y) / rayDir.y;
                float t2y = ((vy + 1) - rayOrigin.y) / rayDir.y;
                minTy = Math.min(t1y, t2y);
                maxTy = Math.max(t1y, t2y);
                faceY = rayDir.y > 0 ? Direction.DOWN : Direction.UP;
            } else {
                if (rayOrigin.y < vy || rayOrigin.y > vy + 1) continue;
                minTy = -1_000_000_000.0f;
                maxTy = 1_000_000_000.0f;
                faceY = Direction.DOWN;
            }

            float minTz, maxTz;
            Direction faceZ;
            if (Math.abs(rayDir.z) > 1e-6f) {
                float t1z = (vz - rayOrigin.z) / rayDir.z;
                float t2z = ((vz + 1) - rayOrigin.z) / rayDir.z;
                minTz = Math.min(t1z, t2z);
                maxTz = Math.max(t1z, t2z);
                faceZ = rayDir.z > 0 ? Direction.NORTH : Direction.SOUTH;
            } else {
                if (rayOrigin.z < vz || rayOrigin.z > vz + 1) continue;
                minTz = -1_000_000_000.0f;
                maxTz = 1_000_000_000.0f;
                faceZ = Direction.NORTH;
            }

            // The ray is inside the cube from the latest slab entry to the earliest slab exit.
            // With tExit > 0, a cube containing the origin still counts, and with tEntry <
            // closestT only a nearer cube replaces the current hit.
            float tEntry = Math.max(minTx, Math.max(minTy, minTz));
            float tExit = Math.min(maxTx, Math.min(maxTy, maxTz));

            if (tExit >= tEntry && tExit > 0 && tEntry < closestT) {
                closestT = tEntry;
                hitX = entry.x;
                hitY = entry.y;
                hitZ = entry.z;

                // The hit face belongs to the axis whose slab was entered last. For example,
                // minTx=2, minTy=5 and minTz=3 pick faceY.
                if (minTx >= minTy && minTx >= minTz) {
                    hitFace = faceX;
                } else if (minTy >= minTx && minTy >= minTz) {
                    hitFace = faceY;
                } else {
                    hitFace = faceZ;
                }
            }
        }

        // The floor plane is checked after the voxels. It wins only if it is crossed strictly in
        // front of the nearest voxel and inside the sizeX by sizeZ footprint. For example, a
        // crossing at x=3.7 floors to cell 3.
        float planeY = gridElevationY;
        if (Math.abs(rayDir.y) > 1e-6f) {
            float tFloor = (planeY - rayOrigin.y) / rayDir.y;
            if (tFloor > 0 && tFloor < closestT) {
                float fxPos = rayOrigin.x + rayDir.x * tFloor;
                float fzPos = rayOrigin.z + rayDir.z * tFloor;
                int fx = (int) Math.floor(fxPos);
                int fz = (int) Math.floor(fzPos);
                if (fx >= 0 && fx < sizeX && fz >= 0 && fz < sizeZ) {
                    return VoxelHitResult.floor(fx, gridElevationY, fz);
                }
            }
        }

        // A voxel result is returned only if some voxel lowered closestT below the sentinel.
        if (closestT < 100_000_000.0f) {
            return VoxelHitResult.voxel(hitX, hitY, hitZ, hitFace);
        }

        return VoxelHitResult.miss();
    }
}
