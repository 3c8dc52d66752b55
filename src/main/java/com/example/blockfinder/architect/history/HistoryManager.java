/*
 * Keeps undo and redo for voxel edits. Each edit is grouped as a named action holding per-cell
 * deltas of the old and new block state. An action goes onto a bounded undo stack. Undo writes the
 * old states back and moves the action to the redo stack, and redo writes the new states and moves
 * it back. Pushing a new action empties the redo stack.
 */
package com.example.blockfinder.architect.history;

import com.example.blockfinder.architect.model.VoxelVolume;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

public class HistoryManager {
    /**
     * Once the undo stack holds this many actions, each new push drops the oldest one.
     */
    private static final int MAX_HISTORY = 100;

    public static class VoxelDelta {
        public final int x;
        public final int y;
        public final int z;
        public final BlockState oldState;
        public final BlockState newState;

        public VoxelDelta(int x, int y, int z, BlockState oldState, BlockState newState) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.oldState = oldState;
            this.newState = newState;
        }
    }

    public static class VoxelAction {
        public final String actionName;
        public final List<VoxelDelta> deltas = new ArrayList<>();

        public VoxelAction(String actionName) {
            this.actionName = actionName;
        }

        public void addDelta(int x, int y, int z, BlockState oldState, BlockState newState) {
            // This is a reference comparison, so a cell set to its current state adds no delta. An
            // action with only such no-ops stays empty and pushAction ignores it.
            if (oldState != newState) {
                deltas.add(new VoxelDelta(x, y, z, oldState, newState));
            }
        }

        public boolean isEmpty() {
            return deltas.isEmpty();
        }
    }

    private final Deque<VoxelAction> undoStack = new ArrayDeque<>();
    private final Deque<VoxelAction> redoStack = new ArrayDeque<>();

    public void pushAction(VoxelAction action) {
        if (action == null || action.isEmpty()) return;

        // push adds at the front of the deque, so removeLast drops the oldest action. For example,
        // the 101st push evicts the first.
        if (undoStack.size() >= MAX_HISTORY) {
            undoStack.removeLast();
        }
        undoStack.push(action);

        // Clear redo stack when a new action is performed
        redoStack.clear();
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public boolean undo(VoxelVolume volume) {
        // It returns false without touching either stack when there is nothing to undo or no
        // volume.
        if (!canUndo() || volume == null) return false;

        VoxelAction action = undoStack.pop();
        // Deltas are replayed in reverse so a cell changed twice in one action ends at its
        // earliest state. For example, A→B then B→C restores B, then A.
        for (int i = action.deltas.size() - 1; i >= 0; i--) {
            VoxelDelta d = action.deltas.get(i);
            volume.setBlock(d.x, d.y, d.z, d.oldState);
        }

        redoStack.push(action);
        return true;
    }

    public boolean redo(VoxelVolume volume) {
        if (!canRedo() || volume == null) return false;

        VoxelAction action = redoStack.pop();
        // Deltas are replayed in forward order so a cell changed twice ends at its last new state.
        for (VoxelDelta d : action.deltas) {
            volume.setBlock(d.x, d.y, d.z, d.newState);
        }

        undoStack.push(action);
        return true;
    }

    public void clear() {
        undoStack.clear();
        redoStack.clear();
    }
}
