// Stand-in for Minecraft's Entity (the game is not here): a position and a rotation, which two entities may share
// (the client's and the server's view of one body).
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final Level level;
    protected final Entity body;
    private double x, y, z;
    private float yRot, xRot;

    protected Entity(Level level, Entity sharedWith) {
        this.level = level;
        this.body = sharedWith == null ? this : sharedWith.body;
    }

    public Level level() {
        return level;
    }

    public void setPos(double x, double y, double z) {
        body.x = x;
        body.y = y;
        body.z = z;
    }

    public double getX() { return body.x; }
    public double getY() { return body.y; }
    public double getZ() { return body.z; }

    public BlockPos blockPosition() {
        return BlockPos.containing(getX(), getY(), getZ());
    }

    public float getYRot() { return body.yRot; }
    public float getXRot() { return body.xRot; }
    public void setYRot(float yRot) { body.yRot = yRot; }
    public void setXRot(float xRot) { body.xRot = xRot; }

    // yaw 0 faces south, 90 west, 180 north, 270 east
    public Direction getDirection() {
        return Direction.fromYRot(getYRot());
    }

    // a standing player's eyes
    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(getX(), getY() + 1.62, getZ());
    }

    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(getXRot());
        double yaw = Math.toRadians(-getYRot());
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public boolean isAlive() {
        return true;
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }
}
