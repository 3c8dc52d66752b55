/*
 * Holds the studio's current tool, brush scope and colour mode, and turns clicks into voxel edits.
 * A primary click collects the target cells through getPreviewVoxels and chooses a state for each:
 * air for ERASER, the voxel behind for EXTRUDE, and the colour mode otherwise. Each cell's old and
 * new state goes into a VoxelAction, which apply writes to the volume and pushes to history.
 * BOX_FILL and LINE take two clicks: the first only stores firstPoint, and heightOffset lifts the
 * second point. The preview and the click share spraySeed, so a spray writes exactly the cells it
 * showed.
 */
package com.example.blockfinder.architect.tools;

import com.example.blockfinder.WorldEditExporter;
import com.example.blockfinder.architect.engine.VoxelHitResult;
import com.example.blockfinder.architect.history.HistoryManager;
import com.example.blockfinder.architect.model.VoxelVolume;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Random;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Active tool, brush modes and the voxel edits of each tool (one per studio screen).
 * The block states handed in already carry the placement orientation (see MultiPaletteDock).
 */
public class ToolManager {
    /**
     * With radius 2, sphere keeps every offset whose squared length is at most 4, which is 33
     * cells: the centre, 6 at distance 1, 12 at squared distance 2, 8 at 3 and 6 at 4.
     */
    private static final int BRUSH_RADIUS = 2;
    /**
     * Each ball cell is chosen with probability 0.35 before the other spray tests, which is about
     * 11 of the 33 cells.
     */
    private static final float SPRAY_CHANCE = 0.35f;
    /**
     * Lattice spacing in cells: at coordinates that are multiples of 4, noise equals the hash of
     * that lattice point exactly.
     */
    private static final double NOISE_SCALE = 4.0;

    public enum BrushScope {
        SURFACE, VOLUME;

        /**
         * The translation key comes from the lowercased constant name, e.g. VOLUME gives
         * "architect.brush.scope.volume", and the description adds ".desc".
         */
        public String getLabel() { return I18n.get("architect.brush.scope." + name().toLowerCase()); }
        public String getDesc() { return I18n.get("architect.brush.scope." + name().toLowerCase() + ".desc"); }
    }

    public enum BrushColorMode {
        SINGLE, RANDOM, GRADIENT, NATURAL;

        public String getLabel() { return I18n.get("architect.brush.colormode." + name().toLowerCase()); }
        public String getDesc() { return I18n.get("architect.brush.colormode." + name().toLowerCase() + ".desc"); }
    }

    private VoxelTool activeTool = VoxelTool.PENCIL;
    private BrushScope brushScope = BrushScope.SURFACE;
    private BrushColorMode brushColorMode = BrushColorMode.SINGLE;
    /**
     * Shared by spray reseeding and RANDOM colour picks.
     */
    private final Random random = new Random();
    // Spray pattern of the next click: the preview and the click roll the same cells
    private long spraySeed = random.nextLong();

    // Pending first point of BOX_FILL / LINE, and the height offset of the second one
    private int[] firstPoint = null;
    /**
     * This offset is added only to the second point's Y. It is reset to 0 when a first point is
     * set and when the shape is cancelled.
     */
    private int heightOffset = 0;

    public VoxelTool getActiveTool() { return activeTool; }

    public void setActiveTool(VoxelTool tool) {
        // Cancelling first keeps a pending BOX_FILL or LINE point from carrying over to the next
        // tool.
        cancelMultiPoint();
        this.activeTool = tool;
    }

    public BrushScope getBrushScope() { return brushScope; }

    public void cycleBrushScope() {
        // The modulo wraps the last constant back to the first, so VOLUME goes to SURFACE.
        brushScope = BrushScope.values()[(brushScope.ordinal() + 1) % BrushScope.values().length];
    }

    public BrushColorMode getBrushColorMode() { return brushColorMode; }

    public void setBrushColorMode(BrushColorMode mode) { this.brushColorMode = mode; }

    public void cycleBrushColorMode() {
        brushColorMode = BrushColorMode.values()[(brushColorMode.ordinal() + 1) % BrushColorMode.values().length];
    }

    public boolean hasFirstPoint() { return firstPoint != null; }

    /**
     * No bounds: cells the offset pushes outside the volume are dropped later by add.
     */
    public void adjustHeight(int delta) { heightOffset += delta; }

    public int getBoxHeightOffset() { return heightOffset; }

    public void cancelMultiPoint() {
        firstPoint = null;
        heightOffset = 0;
    }

    private boolean isTwoPoint() {
        return activeTool == VoxelTool.BOX_FILL || activeTool == VoxelTool.LINE;
    }

    public void handlePrimaryClick(VoxelHitResult hit, BlockState activeState, List<BlockState> activePalette, VoxelVolume volume, HistoryManager history) {
        // The first click of a two-point tool only records the place cell. Nothing is written or
        // pushed to history.
        if (isTwoPoint() && firstPoint == null) {
            firstPoint = new int[] { hit.placeX, hit.placeY, hit.placeZ };
            heightOffset = 0;
            return;
        }
        // These are the same cells the preview showed, so spraySeed must not change between the
        // preview and this call.
        List<int[]> cells = getPreviewVoxels(hit, volume);
        // The Y range of the shape feeds GRADIENT. With no cells, no delta is added and the empty
        // action still goes through apply.
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (int[] c : cells) {
            minY = Math.min(minY, c[1]);
            maxY = Math.max(maxY, c[1]);
        }

        // The action is labelled with the tool's constant name, e.g. "BOX_FILL".
        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction(activeTool.name());
        for (int[] c : cells) {
            BlockState state;
            if (activeTool == VoxelTool.ERASER) {
                state = Blocks.AIR.defaultBlockState();
            } else if (activeTool == VoxelTool.EXTRUDE) {
                // Copy the voxel behind the new cell
                state = volume.getBlock(c[0] - hit.hitFace.getStepX(), c[1] - hit.hitFace.getStepY(), c[2] - hit.hitFace.getStepZ());
            } else {
                state = pickState(c, minY, maxY, activeState, activePalette);
            }
            // The old state is read before apply writes anything, so the delta holds the state
            // from before the click.
            action.addDelta(c[0], c[1], c[2], volume.getBlock(c[0], c[1], c[2]), state);
        }
        apply(action, volume, history);

        // Clearing after the second click makes the next click start a new shape.
        if (isTwoPoint()) cancelMultiPoint();
        // Reseeding after a spray click gives the next preview a fresh pattern.
        if (activeTool == VoxelTool.SPRAY) spraySeed = random.nextLong();
    }

    public void handleSecondaryClick(VoxelHitResult hit, VoxelVolume volume, HistoryManager history) {
        // A pending first point takes priority: right click cancels it and removes nothing.
        if (firstPoint != null) {
            cancelMultiPoint();
            return;
        }
        // Without a voxel hit there is nothing to remove. The action is labelled "REMOVE" whatever
        // tool is active.
        if (hit.type != VoxelHitResult.HitType.VOXEL) return;
        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("REMOVE");
        action.addDelta(hit.hitX, hit.hitY, hit.hitZ, volume.getBlock(hit.hitX, hit.hitY, hit.hitZ), Blocks.AIR.defaultBlockState());
        apply(action, volume, history);
    }

    private void apply(HistoryManager.VoxelAction action, VoxelVolume volume, HistoryManager history) {
        // All deltas are written before the action reaches history, so history receives it only
        // after the volume has changed.
        for (HistoryManager.VoxelDelta d : action.deltas) {
            volume.setBlock(d.x, d.y, d.z, d.newState);
        }
        history.pushAction(action);
    }

    /** The cells a primary click writes now (for a two-point tool before its first click, the place cell). */
    public List<int[]> getPreviewVoxels(VoxelHitResult hit, VoxelVolume volume) {
        // Every tool adds its cells through add, so only cells inside the volume are returned.
        // PENCIL uses the place coordinates, while ERASER and BRUSH use the hit coordinates and
        // need a voxel hit.
        List<int[]> cells = new ArrayList<>();
        boolean onVoxel = hit.type == VoxelHitResult.HitType.VOXEL;
        switch (activeTool) {
            case PENCIL:
                add(cells, volume, hit.placeX, hit.placeY, hit.placeZ);
                break;
            case ERASER:
                if (onVoxel) add(cells, volume, hit.hitX, hit.hitY, hit.hitZ);
                break;
            case BRUSH:
                if (!onVoxel) break;
                for (int[] c : sphere(hit.hitX, hit.hitY, hit.hitZ)) {
                    // Only solid cells in the ball are painted. SURFACE also requires at least one
                    // of the six face neighbours to be non-solid, while VOLUME takes every solid
                    // cell.
                    if (volume.isSolid(c[0], c[1], c[2]) && (brushScope == BrushScope.VOLUME || isExposed(volume, c[0], c[1], c[2]))) {
                        add(cells, volume, c[0], c[1], c[2]);
                    }
                }
                break;
            case SPRAY:
                // A fresh Random with the same seed replays the same sequence on every call until
                // the seed changes, so repeated previews and the click agree.
                Random roll = new Random(spraySeed);
                // Off a voxel, cells in the place cell's layer count as standing on a floor. On a
                // voxel hit, only the y 0 layer does, and other cells must touch a solid.
                int floorY = onVoxel ? 0 : hit.placeY;
                for (int[] c : sphere(hit.placeX, hit.placeY, hit.placeZ)) {
                    // The roll is drawn for every ball cell before the other tests, so each cell
                    // keeps its roll even when the volume's contents change.
                    boolean chosen = roll.nextFloat() < SPRAY_CHANCE;
                    if (chosen && !volume.isSolid(c[0], c[1], c[2]) && (c[1] == floorY || touchesSolid(volume, c[0], c[1], c[2]))) {
                        add(cells, volume, c[0], c[1], c[2]);
                    }
                }
                break;
            case BOX_FILL:
            case LINE:
                if (firstPoint == null) {
                    add(cells, volume, hit.placeX, hit.placeY, hit.placeZ);
                } else if (activeTool == VoxelTool.BOX_FILL) {
                    int[] a = firstPoint;
                    // Each axis runs from its minimum to its maximum, so corner order doesn't
                    // matter: first (0,0,0), hit (2,1,3) and offset 2 give x 0..2, y 0..3, z 0..3,
                    // which is 48 cells.
                    int ey = hit.placeY + heightOffset;
                    for (int x = Math.min(a[0], hit.placeX); x <= Math.max(a[0], hit.placeX); x++) {
                        for (int y = Math.min(a[1], ey); y <= Math.max(a[1], ey); y++) {
                            for (int z = Math.min(a[2], hit.placeZ); z <= Math.max(a[2], hit.placeZ); z++) {
                                add(cells, volume, x, y, z);
                            }
                        }
                    }
                } else {
                    // The line's end point is lifted by the same height offset as the box.
                    addLine(cells, volume, firstPoint, new int[] { hit.placeX, hit.placeY + heightOffset, hit.placeZ });
                }
                break;
            case EXTRUDE:
                if (onVoxel) addExtrusion(cells, volume, hit);
                break;
            default:
                break;
        }
        return cells;
    }

    private static void add(List<int[]> cells, VoxelVolume volume, int x, int y, int z) {
        if (volume.isInside(x, y, z)) cells.add(new int[] { x, y, z });
    }

    // Cells within BRUSH_RADIUS of the centre (a ball)
    private static List<int[]> sphere(int cx, int cy, int cz) {
        List<int[]> list = new ArrayList<>();
        int r = BRUSH_RADIUS;
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Only offsets inside the ball are kept; the corners of the 5×5×5 cube are
                    // not.
                    if (dx * dx + dy * dy + dz * dz <= r * r) list.add(new int[] { cx + dx, cy + dy, cz + dz });
                }
            }
        }
        return list;
    }

    private static boolean isExposed(VoxelVolume volume, int x, int y, int z) {
        for (Direction d : Direction.values()) {
            // Returns true as soon as one of the six face neighbours is not solid.
            if (!volume.isSolid(x + d.getStepX(), y + d.getStepY(), z + d.getStepZ())) return true;
        }
        return false;
    }

    private static boolean touchesSolid(VoxelVolume volume, int x, int y, int z) {
        for (Direction d : Direction.values()) {
            if (volume.isSolid(x + d.getStepX(), y + d.getStepY(), z + d.getStepZ())) return true;
        }
        return false;
    }

    // 3D line from a to b, one cell per step along the longest axis
    private static void addLine(List<int[]> cells, VoxelVolume volume, int[] a, int[] b) {
        // steps is the largest axis distance, so each step advances the longest axis by one cell.
        // From (0,0,0) to (4,2,0), t goes 0, .25, .5, .75, 1, and rounding half up gives y 0, 1,
        // 1, 2, 2.
        int steps = Math.max(Math.abs(b[0] - a[0]), Math.max(Math.abs(b[1] - a[1]), Math.abs(b[2] - a[2])));
        for (int i = 0; i <= steps; i++) {
            // When both ends coincide, steps is 0, and t is fixed at 0 to avoid dividing by zero,
            // which yields the single cell a.
            double t = steps == 0 ? 0 : (double) i / steps;
            add(cells, volume, (int) Math.round(a[0] + (b[0] - a[0]) * t), (int) Math.round(a[1] + (b[1] - a[1]) * t), (int) Math.round(a[2] + (b[2] - a[2]) * t));
        }
    }

    // The hit face's connected region (same layer, same face exposed), shifted one cell outward
    private static void addExtrusion(List<int[]> cells, VoxelVolume volume, VoxelHitResult hit) {
        // A breadth-first flood fill from the hit voxel. A cell joins the region if it is solid
        // and the cell one step along the face is not.
        Direction face = hit.hitFace;
        int sx = face.getStepX(), sy = face.getStepY(), sz = face.getStepZ();
        boolean[] visited = new boolean[volume.getSizeX() * volume.getSizeY() * volume.getSizeZ()];
        Deque<int[]> queue = new ArrayDeque<>();
        queue.add(new int[] { hit.hitX, hit.hitY, hit.hitZ });
        while (!queue.isEmpty()) {
            int[] c = queue.poll();
            int x = c[0], y = c[1], z = c[2];
            // Cells are queued without checks, so failing cells are filtered here when polled.
            if (!volume.isSolid(x, y, z) || volume.isSolid(x + sx, y + sy, z + sz)) continue;
            int index = x + volume.getSizeX() * (y + volume.getSizeY() * z);
            // A cell can be queued several times. visited makes it count and spread only once.
            if (visited[index]) continue;
            visited[index] = true;
            // The cell added is the empty one just outside the face. add drops it if that lies
            // outside the volume.
            add(cells, volume, x + sx, y + sy, z + sz);
            for (Direction d : Direction.values()) {
                // Neighbours along the face's own axis are skipped, which keeps the fill in one
                // layer.
                if (d.getAxis() != face.getAxis()) queue.add(new int[] { x + d.getStepX(), y + d.getStepY(), z + d.getStepZ() });
            }
        }
    }

    // The block a tool places at cell c, from the colour mode
    private BlockState pickState(int[] c, int minY, int maxY, BlockState activeState, List<BlockState> palette) {
        // For RANDOM, GRADIENT and NATURAL the palette must not be empty; in RANDOM an empty one
        // makes nextInt(0) throw.
        int n = palette.size();
        switch (brushColorMode) {
            case RANDOM:
                int total = 0;
                for (BlockState s : palette) total += WorldEditExporter.getWeight(s.getBlock());
                // Weighted pick: with weights A=3 and B=1 the total is 4, so r of 0, 1 or 2 gives
                // A and r of 3 gives B.
                int r = random.nextInt(total);
                for (BlockState s : palette) {
                    r -= WorldEditExporter.getWeight(s.getBlock());
                    if (r < 0) return s;
                }
                return activeState;
            case GRADIENT:
                // First entry at the bottom of the shape, last at the top
                return palette.get(maxY == minY ? 0 : (int) Math.round((c[1] - minY) * (n - 1) / (double) (maxY - minY)));
            case NATURAL:
                // noise is a weighted average of values in [0, 1) with weights summing to 1, so
                // multiplying by n and truncating gives an index from 0 to n-1.
                return palette.get((int) (noise(c[0], c[1], c[2]) * n));
            default:
                return activeState;
        }
    }

    // Smooth value noise in [0, 1): lattice values every NOISE_SCALE cells, blended with smoothstep
    private static double noise(int x, int y, int z) {
        double fx = x / NOISE_SCALE, fy = y / NOISE_SCALE, fz = z / NOISE_SCALE;
        // floor handles negative cells correctly: x=-1 gives fx=-0.25, so x0=-1 with fraction
        // 0.75.
        int x0 = (int) Math.floor(fx), y0 = (int) Math.floor(fy), z0 = (int) Math.floor(fz);
        double tx = smooth(fx - x0), ty = smooth(fy - y0), tz = smooth(fz - z0);
        double v = 0;
        for (int corner = 0; corner < 8; corner++) {
            // Bits 0, 1 and 2 of the corner number pick the x, y and z lattice corner, and the
            // eight trilinear weights sum to 1.
            int dx = corner & 1, dy = (corner >> 1) & 1, dz = (corner >> 2) & 1;
            double w = (dx == 1 ? tx : 1 - tx) * (dy == 1 ? ty : 1 - ty) * (dz == 1 ? tz : 1 - tz);
            v += w * hash(x0 + dx, y0 + dy, z0 + dz);
        }
        return v;
    }

    private static double smooth(double t) {
        // 3t²-2t³ maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends, so blends meet
        // lattice lines without creases.
        return t * t * (3 - 2 * t);
    }

    private static double hash(int x, int y, int z) {
        // int multiplications and XORs wrap on overflow, which is part of the mixing.
        int h = x * 73856093 ^ y * 19349663 ^ z * 83492791;
        h ^= h >>> 13;
        h *= 0x5bd1e995;
        h ^= h >>> 15;
        // Clearing the sign bit and dividing by 2^31 gives a value in [0, 1); a masked value of
        // 2^30 gives 0.5.
        return (h & 0x7fffffff) / 2147483648.0;
    }
}
