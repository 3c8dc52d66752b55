/*
 * Keeps a set of selected voxel positions for a CAD-style editor over a VoxelVolume and moves,
 * rotates, mirrors, copies or deletes the blocks at them. A selection comes from single clicks,
 * select-all, a 3D box between two grid corners, or a 2D screen rectangle that either takes every
 * projected voxel or only voxels whose exposed face the camera ray hits first. Transform tools
 * first lift the selected blocks out of the grid into a floating map, then change an offset or
 * re-key that map. Commit writes the blocks back at their new positions and pushes one history
 * action; cancel puts lifted blocks back where they were. Coordinates are packed into longs, and
 * most selection entry points commit any pending lift before they change the selection.
 */
package com.example.blockfinder.architect.selection;

import com.example.blockfinder.architect.engine.RaycastEngine;
import com.example.blockfinder.architect.engine.VoxelHitResult;
import com.example.blockfinder.architect.history.HistoryManager;
import com.example.blockfinder.architect.model.VoxelVolume;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Holds all selection state in plain HashSet and HashMap fields with no locking; every tool method
 * mutates them directly.
 */
public class CadSelectionManager {

    // ═══════════════════════════════════════════════════════════════
    //  SELECTION MODE — 3 distinct behaviors
    // ═══════════════════════════════════════════════════════════════

    public enum SelectMode {
        /** 3D prism tool: select everything inside the rectangular prism. */
        BOX_3D("📦", "3D Box (Prism)"),
        /** 2D visible: select only what's facing the camera. */
        VISIBLE_2D("👁", "Visible Surface (2D)"),
        /** X-Ray 2D: select everything on screen, regardless of depth. */
        XRAY_2D("⚡", "X-Ray / All (2D)");

        /**
         * Emoji shown beside the mode; label is the English text used when no translation key
         * exists.
         */
        public final String icon;
        public final String label;

        SelectMode(String icon, String label) { this.icon = icon; this.label = label; }

        /**
         * Builds the key from the lowercased constant name, so XRAY_2D gives
         * architect.select.mode.xray_2d, and returns the translation only when I18n has that key.
         */
        public String getLabel() {
            String key = "architect.select.mode." + name().toLowerCase();
            return I18n.exists(key) ?
                I18n.get(key) : label;
        }
    }

    /**
     * Read only by finish2DMarquee, to choose between the X-ray path and the visible-face path;
     * BOX_3D itself is not checked anywhere here.
     */
    private SelectMode selectMode = SelectMode.BOX_3D;

    // ═══════════════════════════════════════════════════════════════
    //  DATA
    // ═══════════════════════════════════════════════════════════════

    /** Packed coordinates: X(16b) | Y(16b) | Z(16b) — original position (before offset) */
    private final Set<Long> selectedVoxels = new HashSet<>();

    /** The actual block states held during a "lift" (cut) operation, keyed to ORIGINAL positions. */
    private final Map<Long, BlockState> floatingVoxels = new HashMap<>();

    /** The states a lift took out of the grid, keyed to ORIGINAL positions: commit and delete record them, cancel puts them back. */
    private final Map<Long, BlockState> liftedVoxels = new HashMap<>();

    // Current translation offset applied during a drag
    private int offsetX = 0, offsetY = 0, offsetZ = 0;

    // Whether we are currently in "dragging/lifted" state (true if we have extracted voxels from grid)
    private boolean isLifted = false;

    // ═══════════════════════════════════════════════════════════════
    //  PACKING HELPERS
    // ═══════════════════════════════════════════════════════════════

    public static long pack(int x, int y, int z) {
        // Each axis keeps its low 16 bits: x in bits 32-47, y in bits 16-31, z in bits 0-15.
        // Coordinates from -32768 to 32767 round-trip and others wrap; pack(-1, 5, 3) stores
        // 0xFFFF in the x field.
        return ((long)(x & 0xFFFF) << 32) | ((long)(y & 0xFFFF) << 16) | (long)(z & 0xFFFF);
    }

    /**
     * The short cast sign-extends the 16-bit field, so the 0xFFFF stored for x = -1 comes back as
     * -1 rather than 65535.
     */
    public static int unpackX(long packed) { return (short)((packed >> 32) & 0xFFFF); }
    public static int unpackY(long packed) { return (short)((packed >> 16) & 0xFFFF); }
    public static int unpackZ(long packed) { return (short)(packed & 0xFFFF); }

    // ═══════════════════════════════════════════════════════════════
    //  QUERY
    // ═══════════════════════════════════════════════════════════════

    public SelectMode getSelectMode()   { return selectMode; }
    public void setSelectMode(SelectMode mode) { this.selectMode = mode; }
    public boolean hasSelection()        { return !selectedVoxels.isEmpty(); }
    public int getSelectionCount()       { return selectedVoxels.size(); }
    /**
     * Read-only views over the live collections: callers see later changes but cannot edit them.
     */
    public Set<Long> getSelectedVoxels() { return Collections.unmodifiableSet(selectedVoxels); }
    public Map<Long, BlockState> getFloatingVoxels() { return Collections.unmodifiableMap(floatingVoxels); }
    public int getOffsetX() { return offsetX; }
    public int getOffsetY() { return offsetY; }
    public int getOffsetZ() { return offsetZ; }

    /** Check if a world position (post-offset) is part of the current selection. */
    public boolean isSelected(int x, int y, int z) {
        // Subtract offset to map back to original position
        long key = pack(x - offsetX, y - offsetY, z - offsetZ);
        // Keys hold pre-offset positions, so while a drag has offset (2,0,0), querying (7,4,1)
        // looks up the key for (5,4,1).
        return selectedVoxels.contains(key);
    }

    /**
     * A pending lift is committed first, so the floating blocks land in the grid before the maps
     * holding them are cleared; with a null volume no commit is attempted.
     */
    public void clearSelection(VoxelVolume volume, HistoryManager history) {
        if (isLifted && volume != null) {
            commit(volume, history);
        }
        selectedVoxels.clear();
        floatingVoxels.clear();
        liftedVoxels.clear();
        offsetX = offsetY = offsetZ = 0;
        isLifted = false;
        // Also ends any marquee in progress, which is why both marquee start methods set their
        // dragging flag only after calling this.
        marquee3DDragging = false;
        marquee2DDragging = false;
    }

    // ═══════════════════════════════════════════════════════════════
    //  SELECTION TOOLS
    // ═══════════════════════════════════════════════════════════════

    /** Click-select a single voxel. */
    public void selectSingle(int x, int y, int z, BlockState state, boolean toggle, 
                             boolean multiSelect, VoxelVolume volume, HistoryManager history) {
        // Commits a pending lift so a new click never leaves moved blocks floating.
        if (isLifted && volume != null) commit(volume, history);

        long key = pack(x, y, z);
        // A plain click replaces the selection with this voxel, toggle flips its membership, and
        // multiSelect without toggle only adds. A null state still selects the position but stores
        // no floating state for it.
        if (!multiSelect && !toggle) {
            selectedVoxels.clear();
            floatingVoxels.clear();
            selectedVoxels.add(key);
            if (state != null) floatingVoxels.put(key, state);
        } else {
            if (toggle) {
                if (selectedVoxels.contains(key)) {
                    selectedVoxels.remove(key);
                    floatingVoxels.remove(key);
                } else {
                    selectedVoxels.add(key);
                    if (state != null) floatingVoxels.put(key, state);
                }
            } else {
                selectedVoxels.add(key);
                if (state != null) floatingVoxels.put(key, state);
            }
        }
        // Every selection change ends in an unlifted, zero-offset state.
        offsetX = offsetY = offsetZ = 0;
        isLifted = false;
    }

    /** Select every visible voxel in the volume. */
    public void selectAll(VoxelVolume volume, HistoryManager history) {
        // The volume is needed to enumerate voxels, so a null volume leaves the selection
        // untouched.
        if (volume == null) return;
        if (isLifted) commit(volume, history);
        selectedVoxels.clear();
        floatingVoxels.clear();
        for (VoxelVolume.VoxelEntry entry : volume.getVisibleVoxels()) {
            // Null and air entries are skipped so only real blocks count toward the selection and
            // the telemetry.
            if (entry.state == null || entry.state.isAir()) continue;
            long key = pack(entry.x, entry.y, entry.z);
            selectedVoxels.add(key);
            floatingVoxels.put(key, entry.state);
        }
        offsetX = offsetY = offsetZ = 0;
        isLifted = false;
    }

    // ── 3D MARQUEE (BOX / PRISM) ────────────────────────────────

    private boolean marquee3DDragging = false;
    /**
     * Grid corners of the 3D drag: the start is fixed at the first click and the end follows
     * update3DMarquee.
     */
    private int marquee3DStartX, marquee3DStartY, marquee3DStartZ;
    private int marquee3DEndX, marquee3DEndY, marquee3DEndZ;

    public boolean isMarquee3DDragging() { return marquee3DDragging; }

    public void start3DMarquee(int x, int y, int z, boolean add, VoxelVolume volume, HistoryManager history) {
        // Without add, the prior selection is cleared, committing any lift; with add, the box
        // result is merged into it on finish.
        if (!add) clearSelection(volume, history);
        marquee3DDragging = true;
        marquee3DStartX = x; marquee3DStartY = y; marquee3DStartZ = z;
        // The end starts equal to the start, so a click without movement yields a one-voxel box.
        marquee3DEndX = x; marquee3DEndY = y; marquee3DEndZ = z;
    }

    public void update3DMarquee(int x, int y, int z) {
        // Updates before a start or after a finish are ignored.
        if (marquee3DDragging) {
            marquee3DEndX = x; marquee3DEndY = y; marquee3DEndZ = z;
        }
    }

    /** Get current 3D marquee bounding box for rendering. Returns [minX,minY,minZ,maxX,maxY,maxZ]. */
    public int[] getMarquee3DBounds() {
        // Corners are ordered per axis, so dragging from (5,0,5) to (2,3,1) gives [2,0,1,5,3,5],
        // both ends inclusive.
        if (!marquee3DDragging) return null;
        int minX = Math.min(marquee3DStartX, marquee3DEndX);
        int minY = Math.min(marquee3DStartY, marquee3DEndY);
        int minZ = Math.min(marquee3DStartZ, marquee3DEndZ);
        int maxX = Math.max(marquee3DStartX, marquee3DEndX);
        int maxY = Math.max(marquee3DStartY, marquee3DEndY);
        int maxZ = Math.max(marquee3DStartZ, marquee3DEndZ);
        return new int[]{minX, minY, minZ, maxX, maxY, maxZ};
    }

    public void finish3DMarquee(VoxelVolume volume) {
        // The dragging flag is cleared on every path, including the early return, so a failed
        // finish does not leave a marquee drawn.
        if (!marquee3DDragging || volume == null) { marquee3DDragging = false; return; }
        int[] bounds = getMarquee3DBounds();
        marquee3DDragging = false;
        if (bounds == null) return;
        int minX = bounds[0], minY = bounds[1], minZ = bounds[2];
        int maxX = bounds[3], maxY = bounds[4], maxZ = bounds[5];

        // Walks every cell of the inclusive box, so the cost grows with its volume: a 10x10x10 box
        // checks 1000 cells even if few are solid. Cells outside the volume and air cells are
        // skipped, and hits are added to the current selection rather than replacing it.
        for (int y = minY; y <= maxY; y++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int x = minX; x <= maxX; x++) {
                    if (volume.isInside(x, y, z)) {
                        BlockState state = volume.getBlock(x, y, z);
                        if (state != null && !state.isAir()) {
                            long key = pack(x, y, z);
                            selectedVoxels.add(key);
                            floatingVoxels.put(key, state);
                        }
                    }
                }
            }
        }
        offsetX = offsetY = offsetZ = 0;
        isLifted = false;
    }

    // ── 2D MARQUEE (VISIBLE or XRAY) ───────────────────────────

    private boolean marquee2DDragging = false;
    /**
     * Start and current cursor positions of the 2D drag, in the same screen units as the projected
     * x and y they are compared with in finish2DMarquee.
     */
    private double screenStartX, screenStartY, screenCurX, screenCurY;

    public boolean isMarquee2DDragging() { return marquee2DDragging; }

    public void start2DMarquee(double sx, double sy, boolean add, VoxelVolume volume, HistoryManager history) {
        if (!add) clearSelection(volume, history);
        marquee2DDragging = true;
        screenStartX = sx; screenStartY = sy;
        screenCurX = sx; screenCurY = sy;
    }

    public void update2DMarquee(double sx, double sy) {
        if (marquee2DDragging) { screenCurX = sx; screenCurY = sy; }
    }

    /** Returns [minSX, minSY, maxSX, maxSY] for rendering. */
    public double[] getMarquee2DRect() {
        // As with the 3D bounds, corners are ordered so the rectangle is valid whichever way the
        // drag went.
        if (!marquee2DDragging) return null;
        double minSX = Math.min(screenStartX, screenCurX);
        double minSY = Math.min(screenStartY, screenCurY);
        double maxSX = Math.max(screenStartX, screenCurX);
        double maxSY = Math.max(screenStartY, screenCurY);
        return new double[]{minSX, minSY, maxSX, maxSY};
    }

    /**
     * Finish 2D marquee: project all voxels to screen, select those inside the rect.
     * VISIBLE_2D: only voxels that are front-facing (exposed face toward camera).
     * XRAY_2D: all voxels regardless of occlusion.
     */
    public void finish2DMarquee(Matrix4f modelView, double screenCenterX, double screenCenterY,
                                 float yaw, float pitch, float baseScale,
                                 float panX, float panY, int moveLevelY, VoxelVolume volume) {
        // Clears the dragging flag on every path before doing any work.
        if (!marquee2DDragging || volume == null) { marquee2DDragging = false; return; }
        double[] rect = getMarquee2DRect();
        marquee2DDragging = false;
        if (rect == null) return;
        double minSX = rect[0], minSY = rect[1], maxSX = rect[2], maxSY = rect[3];
        double dx = maxSX - minSX, dy = maxSY - minSY;
        // A drag whose diagonal is under 3 units, such as 2 by 2 (about 2.83), is treated as a
        // click and selects nothing.
        if (Math.hypot(dx, dy) < 3.0) return; // Too small, ignore

        List<VoxelVolume.VoxelEntry> entries = volume.getVisibleVoxels();
        // One vector is reused for every projection instead of allocating one per voxel.
        Vector3f proj = new Vector3f();
        boolean visibleOnly = (selectMode == SelectMode.VISIBLE_2D);

        if (!visibleOnly) {
            // XRAY: just project every voxel and check 2D bounds
            for (VoxelVolume.VoxelEntry entry : entries) {
                if (entry.state == null || entry.state.isAir()) continue;
                proj.set(entry.x + 0.5f, entry.y + 0.5f, entry.z + 0.5f);
                // The voxel centre is transformed by modelView and its x and y are compared
                // directly with the rectangle, so modelView must map grid coordinates into the
                // same screen space as the drag. Depth is ignored, which is what lets hidden
                // voxels be picked.
                modelView.transformPosition(proj);
                if (proj.x >= minSX && proj.x <= maxSX && proj.y >= minSY && proj.y <= maxSY) {
                    long key = pack(entry.x, entry.y, entry.z);
                    selectedVoxels.add(key);
                    floatingVoxels.put(key, entry.state);
                }
            }
        } else {
            // VISIBLE: only select voxels whose exposed/front face faces the camera
            // We need to reconstruct the raycast to get the camera ray
            Matrix4f inv = new Matrix4f(modelView).invert();
            // Unprojects the screen centre at two depths through the inverse of modelView; the
            // difference between the two points gives one view direction in grid space, used for
            // every voxel.
            Vector3f pNear = inv.transformPosition(new Vector3f((float)screenCenterX, (float)screenCenterY, 2500f));
            Vector3f pFar  = inv.transformPosition(new Vector3f((float)screenCenterX, (float)screenCenterY, -2500f));
            Vector3f camRayDir = new Vector3f(pFar).sub(pNear).normalize();

            for (VoxelVolume.VoxelEntry entry : entries) {
                if (entry.state == null || entry.state.isAir()) continue;
                // Check if any of the 6 faces is exposed (non-solid neighbor) and faces the camera
                int ex = entry.x, ey = entry.y, ez = entry.z;
                boolean voxelVisible = false;
                // Checks each of the six faces; a face can be seen only when its neighbour cell is
                // not solid.
                for (Direction dir : Direction.values()) {
                    int nx = ex + dir.getStepX(), ny = ey + dir.getStepY(), nz = ez + dir.getStepZ();
                    if (volume.isSolid(nx, ny, nz)) continue; // Hidden face
                    
                    // This face is exposed. Check if it faces the camera.
                    // normal · cameraRay < 0 means facing toward us
                    float dot = dir.getStepX() * camRayDir.x + dir.getStepY() * camRayDir.y + dir.getStepZ() * camRayDir.z;
                    // A face counts only if its normal points against the view ray. The small
                    // negative threshold also rejects faces seen exactly edge-on, where the dot
                    // product is about zero. With the ray straight down, (0,-1,0), only UP passes,
                    // with a dot of -1.
                    if (dot >= -0.001f) continue; // Back-facing
                    
                    // Project the center of this face to screen
                    float fx = ex + 0.5f + dir.getStepX() * 0.49f;
                    float fy = ey + 0.5f + dir.getStepY() * 0.49f;
                    float fz = ez + 0.5f + dir.getStepZ() * 0.49f;
                    proj.set(fx, fy, fz);
                    modelView.transformPosition(proj);
                    
                    if (proj.x >= minSX && proj.x <= maxSX && proj.y >= minSY && proj.y <= maxSY) {
                        // Verify not occluded by a closer voxel (use raycast)
                        VoxelHitResult hit = RaycastEngine.raycast(proj.x, proj.y, screenCenterX, screenCenterY, yaw, pitch,
                            baseScale, panX, panY, moveLevelY, volume);
                        if (hit.isHit() && hit.type == VoxelHitResult.HitType.VOXEL
                            && hit.hitX == ex && hit.hitY == ey && hit.hitZ == ez) {
                            voxelVisible = true;
                            // One confirmed face is enough, so the remaining faces are skipped.
                            break;
                        }
                    }
                }
                if (voxelVisible) {
                    long key = pack(ex, ey, ez);
                    selectedVoxels.add(key);
                    floatingVoxels.put(key, entry.state);
                }
            }
        }
        offsetX = offsetY = offsetZ = 0;
        isLifted = false;
    }

    /** Check if any marquee is currently dragging. */
    public boolean isMarqueeDragging() { return marquee3DDragging || marquee2DDragging; }

    /** Cancel any active marquee drag. */
    public void cancelMarquee() { marquee3DDragging = false; marquee2DDragging = false; }

    // ═══════════════════════════════════════════════════════════════
    //  BOUNDING BOX (with offset applied)
    // ═══════════════════════════════════════════════════════════════

    public int[] getBoundingBox() {
        // Returns null on an empty selection; otherwise it gives the inclusive min and max of
        // every key shifted by the current offset, so the box follows a block group while it is
        // dragged.
        if (selectedVoxels.isEmpty()) return null;
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (long packed : selectedVoxels) {
            int x = unpackX(packed) + offsetX;
            int y = unpackY(packed) + offsetY;
            int z = unpackZ(packed) + offsetZ;
            if (x < minX) minX = x; if (y < minY) minY = y; if (z < minZ) minZ = z;
            if (x > maxX) maxX = x; if (y > maxY) maxY = y; if (z > maxZ) maxZ = z;
        }
        return new int[]{minX, minY, minZ, maxX, maxY, maxZ};
    }

    /** Returns a localized summary of the selection's width, height, depth and block count. */
    public String getSelectionTelemetry() {
        int[] b = getBoundingBox();
        if (b == null) return I18n.get("architect.cad.no_selection");
        // Sizes are inclusive, so a box from x 3 to 5 is 3 wide.
        int w = b[3] - b[0] + 1, h = b[4] - b[1] + 1, d = b[5] - b[2] + 1;
        return I18n.get("architect.cad.selection_info", w, h, d, selectedVoxels.size());
    }

    // ═══════════════════════════════════════════════════════════════
    //  TRANSFORM TOOLS
    // ═══════════════════════════════════════════════════════════════

    private void ensureLifted(VoxelVolume volume) {
        // Runs once per lift: later transforms reuse the floating map, and without a volume
        // nothing can be taken out.
        if (isLifted || volume == null) return;
        for (long key : selectedVoxels) {
            int x = unpackX(key), y = unpackY(key), z = unpackZ(key);
            if (volume.isInside(x, y, z)) {
                BlockState current = volume.getBlock(x, y, z);
                // Air cells are not lifted. Each solid block goes into both maps and its cell
                // becomes air, which is what lets the group move over its own old footprint.
                if (!current.isAir()) {
                    floatingVoxels.put(key, current);
                    liftedVoxels.put(key, current);
                    volume.setBlock(x, y, z, Blocks.AIR.defaultBlockState());
                }
            }
        }
        // Set even when nothing was lifted, so commit or cancel still ends the lift.
        isLifted = true;
    }

    public boolean translate(int dx, int dy, int dz, VoxelVolume volume) {
        if (selectedVoxels.isEmpty() || volume == null) return false;
        ensureLifted(volume);
        // Only the offset moves. Keys stay at their original positions until commit adds the
        // offset, so repeated moves accumulate: two calls with dx = 1 give offsetX = 2.
        offsetX += dx; offsetY += dy; offsetZ += dz;
        return true;
    }

    public boolean rotateY(boolean clockwise, VoxelVolume volume) {
        if (selectedVoxels.isEmpty() || volume == null) return false;
        ensureLifted(volume);
        int[] b = getBoundingBox();
        if (b == null) return false;
        // The pivot is the centre of the offset bounding box, which can fall on a half coordinate.
        float midX = (b[0] + b[3]) / 2.0f, midZ = (b[2] + b[5]) / 2.0f;
        Map<Long, BlockState> newFloating = new HashMap<>();
        Set<Long> newSelected = new HashSet<>();
        for (var entry : floatingVoxels.entrySet()) {
            int x = unpackX(entry.getKey()) + offsetX, y = unpackY(entry.getKey()) + offsetY, z = unpackZ(entry.getKey()) + offsetZ;
            float relX = x - midX, relZ = z - midZ;
            // Clockwise maps (relX, relZ) to (-relZ, relX) around the pivot. A box with x from 0
            // to 2 and z at 0 has pivot (1, 0); the voxel at x = 0 has relX = -1, so it moves to x
            // = 1, z = -1. With an even width such as x from 0 to 1, Math.round rounds halves up,
            // so x = 0 and x = 1 go to z = 0 and z = 1.
            int nx = clockwise ? Math.round(midX - relZ) : Math.round(midX + relZ);
            int nz = clockwise ? Math.round(midZ + relX) : Math.round(midZ - relX);
            long newKey = pack(nx, y, nz);
            // The block state is rotated too, so directional states turn with the group.
            BlockState rotatedState = entry.getValue().rotate(clockwise ? Rotation.CLOCKWISE_90 : Rotation.COUNTERCLOCKWISE_90);
            newFloating.put(newKey, rotatedState);
            newSelected.add(newKey);
        }
        // The current offset is baked into the new keys and then reset to zero. From here on the
        // floating and selected keys are current positions, while liftedVoxels keeps the original
        // ones for commit and cancel.
        floatingVoxels.clear(); floatingVoxels.putAll(newFloating);
        selectedVoxels.clear(); selectedVoxels.addAll(newSelected);
        offsetX = offsetY = offsetZ = 0;
        return true;
    }

    public boolean flip(Direction.Axis axis, VoxelVolume volume) {
        if (selectedVoxels.isEmpty() || volume == null) return false;
        ensureLifted(volume);
        int[] b = getBoundingBox();
        if (b == null) return false;
        Map<Long, BlockState> newFloating = new HashMap<>();
        Set<Long> newSelected = new HashSet<>();
        for (var entry : floatingVoxels.entrySet()) {
            int x = unpackX(entry.getKey()) + offsetX, y = unpackY(entry.getKey()) + offsetY, z = unpackZ(entry.getKey()) + offsetZ;
            // Each coordinate on the chosen axis is reflected inside the bounding box. With x from
            // 2 to 5, x = 2 becomes 2 + 5 - 2 = 5 and x = 3 becomes 4, so the box keeps its place.
            int nx = axis == Direction.Axis.X ? b[0] + b[3] - x : x;
            int ny = axis == Direction.Axis.Y ? b[1] + b[4] - y : y;
            int nz = axis == Direction.Axis.Z ? b[2] + b[5] - z : z;
            long newKey = pack(nx, ny, nz);
            BlockState mirroredState = entry.getValue();
            // X flips use FRONT_BACK and Z flips use LEFT_RIGHT; a Y flip moves blocks but leaves
            // their states unchanged.
            if (axis == Direction.Axis.X) mirroredState = mirroredState.mirror(Mirror.FRONT_BACK);
            else if (axis == Direction.Axis.Z) mirroredState = mirroredState.mirror(Mirror.LEFT_RIGHT);
            newFloating.put(newKey, mirroredState);
            newSelected.add(newKey);
        }
        floatingVoxels.clear(); floatingVoxels.putAll(newFloating);
        selectedVoxels.clear(); selectedVoxels.addAll(newSelected);
        offsetX = offsetY = offsetZ = 0;
        return true;
    }

    public boolean duplicate(VoxelVolume volume, HistoryManager history) {
        if (selectedVoxels.isEmpty() || volume == null) return false;
        // Commits any lift first, then copies blocks from the grid at the selected positions, air
        // included, without removing them, so the originals stay while the copy floats.
        if (isLifted) commit(volume, history);
        Map<Long, BlockState> copy = new HashMap<>();
        for (long key : selectedVoxels) {
            int x = unpackX(key), y = unpackY(key), z = unpackZ(key);
            if (volume.isInside(x, y, z)) copy.put(key, volume.getBlock(x, y, z));
        }
        floatingVoxels.clear(); floatingVoxels.putAll(copy);
        offsetX = offsetY = offsetZ = 0;
        // Marked lifted with an empty liftedVoxels, so a later commit records no removals and
        // cancel just ends the lift.
        isLifted = true;
        return true;
    }

    public boolean commit(VoxelVolume volume, HistoryManager history) {
        // With no lift or nothing floating, it only clears the flag and returns false, without
        // touching history.
        if (!isLifted || volume == null || floatingVoxels.isEmpty()) { isLifted = false; return false; }
        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("CAD Commit Move");
        // Removals are recorded first, as the old state turning to air at each original position;
        // ensureLifted already set those cells to air, so these deltas only feed the history
        // action.
        for (var entry : liftedVoxels.entrySet()) {
            action.addDelta(unpackX(entry.getKey()), unpackY(entry.getKey()), unpackZ(entry.getKey()), entry.getValue(), Blocks.AIR.defaultBlockState());
        }
        liftedVoxels.clear();
        Set<Long> committedKeys = new HashSet<>();
        Map<Long, BlockState> committedFloating = new HashMap<>();
        for (var entry : floatingVoxels.entrySet()) {
            int nx = unpackX(entry.getKey()) + offsetX;
            int ny = unpackY(entry.getKey()) + offsetY;
            int nz = unpackZ(entry.getKey()) + offsetZ;
            long newKey = pack(nx, ny, nz);
            BlockState state = entry.getValue();
            committedKeys.add(newKey); committedFloating.put(newKey, state);
            // A block whose target lies outside the volume is neither written nor recorded, but
            // its key still joins the new selection.
            if (volume.isInside(nx, ny, nz)) {
                BlockState targetOld = volume.getBlock(nx, ny, nz);
                volume.setBlock(nx, ny, nz, state);
                // Both the overwritten state and the placed state are recorded for this cell, so
                // the action holds whatever the group landed on.
                action.addDelta(nx, ny, nz, targetOld, state);
            }
        }
        selectedVoxels.clear(); selectedVoxels.addAll(committedKeys);
        floatingVoxels.clear(); floatingVoxels.putAll(committedFloating);
        offsetX = offsetY = offsetZ = 0;
        isLifted = false;
        // One action carries both the removals and the placements, so the whole move is a single
        // history entry; with no history the grid still changes.
        if (history != null) history.pushAction(action);
        return true;
    }

    public boolean cancel(VoxelVolume volume) {
        if (!isLifted || volume == null) return false;
        for (var entry : liftedVoxels.entrySet()) {
            int ox = unpackX(entry.getKey()), oy = unpackY(entry.getKey()), oz = unpackZ(entry.getKey());
            // Puts every lifted block back at its original position, skipping cells outside the
            // volume.
            if (volume.isInside(ox, oy, oz)) volume.setBlock(ox, oy, oz, entry.getValue());
        }
        // If blocks were lifted, the selection returns to their original positions and states,
        // discarding any rotate or flip; with none, as after duplicate, the selection stays as it
        // was.
        if (!liftedVoxels.isEmpty()) {
            selectedVoxels.clear(); selectedVoxels.addAll(liftedVoxels.keySet());
            floatingVoxels.clear(); floatingVoxels.putAll(liftedVoxels);
        }
        liftedVoxels.clear();
        offsetX = offsetY = offsetZ = 0;
        isLifted = false;
        // Returns true whenever a lift was active, even if nothing was restored.
        return true;
    }

    public boolean deleteSelected(VoxelVolume volume, HistoryManager history) {
        if (selectedVoxels.isEmpty() || volume == null) return false;
        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("CAD Delete Selected");
        // A lifted group is already air in the grid, so only its removals from the original
        // positions are recorded, and the floating blocks are dropped.
        if (isLifted) {
            for (var entry : liftedVoxels.entrySet()) {
                int x = unpackX(entry.getKey()), y = unpackY(entry.getKey()), z = unpackZ(entry.getKey());
                action.addDelta(x, y, z, entry.getValue(), Blocks.AIR.defaultBlockState());
            }
        } else {
            for (long key : selectedVoxels) {
                // The unlifted path clears each solid block at its position; air cells and cells
                // outside the volume produce no delta.
                int x = unpackX(key) + offsetX, y = unpackY(key) + offsetY, z = unpackZ(key) + offsetZ;
                if (volume.isInside(x, y, z)) {
                    BlockState old = volume.getBlock(x, y, z);
                    if (!old.isAir()) {
                        volume.setBlock(x, y, z, Blocks.AIR.defaultBlockState());
                        action.addDelta(x, y, z, old, Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }
        if (history != null) history.pushAction(action);
        // Everything is reset after the history push, so the deleted blocks are no longer
        // selected.
        selectedVoxels.clear(); floatingVoxels.clear(); liftedVoxels.clear();
        offsetX = offsetY = offsetZ = 0; isLifted = false;
        return true;
    }
}
