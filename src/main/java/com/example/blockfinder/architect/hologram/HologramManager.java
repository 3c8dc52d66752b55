/*
 * Keeps client-side state for a list of placed build holograms and a separate pending preview
 * build. It turns key input into moves, rotations and a placement request sent with
 * ModNetwork.sendToServer. Projects sit in a static list with a focused index, but while a preview
 * build is pending getFocusedProject returns the preview, so every static delegator then acts on
 * it. Each project maps voxel coordinates to world positions through getRotatedOffset around its
 * anchor, and updateWorldCompletion compares those positions with the level to mark voxels
 * completed or wrong. updateTargetedVoxel casts the view ray against unfinished ghost voxels, and
 * tryPickGhostBlock uses that result to put the matching item in hand.
 */
package com.example.blockfinder.architect.hologram;

import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.network.BuildPlacementPacket;
import com.example.blockfinder.network.ModNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

public class HologramManager {

    /**
     * Two ways a project is drawn; toggleDisplayMode flips between them, and the static
     * getDisplayMode falls back to TRANSLUCENT when no project is focused.
     */
    public enum DisplayMode {
        TRANSLUCENT("architect.hologram.mode.translucent"),
        OPAQUE("architect.hologram.mode.opaque");

        /**
         * Translation key; label holds the same raw key, while getLabel resolves it through I18n
         * on each call so the current language is used.
         */
        public final String key;
        public final String label;

        DisplayMode(String key) {
            this.key = key;
            this.label = key;
        }

        public String getLabel() {
            return I18n.get(key);
        }
    }

    /**
     * Result of updateTargetedVoxel: the unfinished ghost voxel nearest along the view ray, with
     * its world position, the state the volume expects there, its voxel coordinates and the
     * project it belongs to.
     */
    public static class TargetedGhostBlock {
        public final BlockPos worldPos;
        public final BlockState state;
        public final int vx;
        public final int vy;
        public final int vz;
        /**
         * Squared distance from the player's eye to the point where the ray enters the voxel's
         * block box, not to the block centre.
         */
        public final double distanceSq;
        public final HologramProject project;

        public TargetedGhostBlock(BlockPos worldPos, BlockState state, int vx, int vy, int vz, double distanceSq, HologramProject project) {
            this.worldPos = worldPos;
            this.state = state;
            this.vx = vx;
            this.vy = vy;
            this.vz = vz;
            this.distanceSq = distanceSq;
            this.project = project;
        }
    }
    
    /**
     * One placed hologram: its own copy of a voxel volume, an anchor, a quarter-turn rotation and
     * display flags, plus completion data that updateWorldCompletion rebuilds from the world.
     */
    public static class HologramProject {
        private final String id;
        private String name;
        private BlockPos anchorPos;
        private VoxelVolume volume;
        private DisplayMode displayMode;
        private int rotationDeg;
        private boolean showBoundingBox = true;

        private boolean visible = true;

        /**
         * Keys are packVoxelKey of volume coordinates, not world positions, so they hold only
         * while anchor and rotation are unchanged; anchor moves and rotation therefore clear both
         * sets.
         */
        private final Set<Long> completedVoxels = new HashSet<>();
        private final Set<Long> wrongVoxels = new HashSet<>();
        /**
         * Counts written by updateWorldCompletion; totalBlockCount starts as the constructor's
         * voxel count and is reset to the entry count on each check.
         */
        private int totalBlockCount = 0;
        private int completedCount = 0;
        private int wrongCount = 0;

        /**
         * Only ever set to true, so the celebration fires at most once per project instance, at
         * the first check that finds every counted voxel completed.
         */
        private boolean completionCelebrated = false;
        private long celebrationStartTick = 0L;

        /**
         * Rotation may be any int and is wrapped into 0..359, e.g. -90 gives ((-90 % 360) + 360) %
         * 360 = 270 and 450 gives 90. Only 90, 180 and 270 turn anything in getRotatedOffset;
         * other values act as no rotation.
         */
        public HologramProject(String id, String name, BlockPos anchor, VoxelVolume vol, DisplayMode mode, int rotation) {
            this.id = id;
            this.name = name;
            this.anchorPos = anchor;
            // Entries are copied one by one into a separate VoxelVolume instance of the same size,
            // so later setBlock calls on the caller's volume don't change this project.
            this.volume = new VoxelVolume(vol.getSizeX(), vol.getSizeY(), vol.getSizeZ());
            for (VoxelVolume.VoxelEntry v : vol.getAllVoxels()) {
                this.volume.setBlock(v.x, v.y, v.z, v.state);
            }
            this.displayMode = mode;
            this.rotationDeg = ((rotation % 360) + 360) % 360;
            this.totalBlockCount = volume.getVoxelCount();
        }

        public String getId() { return id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public BlockPos getAnchorPos() { return anchorPos; }
        /**
         * Moving the anchor moves every voxel's world position, so the per-voxel sets are cleared;
         * the counts keep their old values until the next updateWorldCompletion.
         */
        public void setAnchorPos(BlockPos pos) {
            this.anchorPos = pos;
            completedVoxels.clear();
            wrongVoxels.clear();
        }
        public void shiftAnchor(int dx, int dy, int dz) {
            this.anchorPos = anchorPos.offset(dx, dy, dz);
            completedVoxels.clear();
            wrongVoxels.clear();
        }
        public VoxelVolume getVolume() { return volume; }
        public DisplayMode getDisplayMode() { return displayMode; }
        public void setDisplayMode(DisplayMode mode) { this.displayMode = mode; }
        /**
         * OPAQUE becomes TRANSLUCENT and TRANSLUCENT becomes OPAQUE; a null mode also becomes
         * TRANSLUCENT.
         */
        public void toggleDisplayMode() {
            this.displayMode = (this.displayMode == DisplayMode.TRANSLUCENT) ? DisplayMode.OPAQUE : DisplayMode.TRANSLUCENT;
        }
        public int getRotationDeg() { return rotationDeg; }
        /**
         * Adds a clockwise quarter turn within 0..359, e.g. 270 becomes 0; world positions change,
         * so the completion sets are cleared as in setAnchorPos.
         */
        public void rotate() {
            this.rotationDeg = (rotationDeg + 90) % 360;
            this.completedVoxels.clear();
            this.wrongVoxels.clear();
        }
        public boolean isShowBoundingBox() { return showBoundingBox; }
        public void setShowBoundingBox(boolean show) { this.showBoundingBox = show; }
        public boolean isVisible() { return visible; }
        public void setVisible(boolean visible) { this.visible = visible; }

        public boolean isVoxelCompleted(int x, int y, int z) {
            return completedVoxels.contains(HologramManager.packVoxelKey(x, y, z));
        }

        public boolean isVoxelWrong(int x, int y, int z) {
            return wrongVoxels.contains(HologramManager.packVoxelKey(x, y, z));
        }

        public int getTotalBlockCount() { return totalBlockCount; }
        public int getCompletedCount() { return completedCount; }
        public int getWrongCount() { return wrongCount; }
        /**
         * Percentage of counted voxels completed, e.g. 30 of 120 gives 25.0; an empty project
         * gives 0 instead of dividing by zero.
         */
        public float getProgressPercentage() {
            if (totalBlockCount == 0) return 0.0F;
            return (float) completedCount / totalBlockCount * 100.0F;
        }

        /**
         * Rotates within the volume's footprint first, then adds the anchor, so the anchor is the
         * lowest x/z corner of the rotated footprint.
         */
        public BlockPos getWorldPosForVoxel(int vx, int vy, int vz) {
            BlockPos offset = getRotatedOffset(vx, vy, vz, volume.getSizeX(), volume.getSizeZ(), rotationDeg);
            return anchorPos.offset(offset);
        }

        /**
         * Rebuilds both sets from scratch by reading the level at each voxel's world position; a
         * hidden project keeps its previous results. The static updateWorldCompletion calls this
         * and throttles it.
         */
        public void updateWorldCompletion(Level level, long currentTick) {
            if (!visible || volume == null || level == null) return;

            completedVoxels.clear();
            wrongVoxels.clear();
            int done = 0;
            int wrong = 0;

            List<VoxelVolume.VoxelEntry> voxels = volume.getAllVoxels();
            // Counts every stored entry, including any air entries, which the loop below skips and
            // never marks completed or wrong.
            totalBlockCount = voxels.size();

            for (VoxelVolume.VoxelEntry v : voxels) {
                Block expectedBlock = v.state.getBlock();
                // Air voxels are empty space in the design and need nothing placed.
                if (expectedBlock == Blocks.AIR) continue;
                
                BlockPos worldPos = getWorldPosForVoxel(v.x, v.y, v.z);
                BlockState actualState = level.getBlockState(worldPos);
                long key = HologramManager.packVoxelKey(v.x, v.y, v.z);
                
                // Only the block type is compared, not its properties, so a stair facing another
                // way still counts as completed.
                if (actualState.is(expectedBlock)) {
                    completedVoxels.add(key);
                    done++;
                } else if (!actualState.isAir()) {
                    wrongVoxels.add(key);
                    wrong++;
                }
            }
            completedCount = done;
            wrongCount = wrong;
            
            // Fires once, when done reaches the total, e.g. 120 of 120; currentTick is stored so
            // isCelebrationActive can measure from it.
            if (totalBlockCount > 0 && done >= totalBlockCount && !completionCelebrated) {
                completionCelebrated = true;
                celebrationStartTick = currentTick;
                HologramManager.triggerProjectCelebration(level, this);
            }
        }

        /**
         * True for 100 ticks after the celebration starts, e.g. started at tick 400, it stays
         * active through tick 499.
         */
        public boolean isCelebrationActive(long currentTick) {
            return completionCelebrated && (currentTick - celebrationStartTick) < 100;
        }

        /**
         * Maps wrong voxels back to world positions with the current anchor and rotation; the sets
         * are cleared on any move, so these match the last check.
         */
        public Set<BlockPos> getWrongVoxelWorldPositions() {
            Set<BlockPos> set = new HashSet<>();
            for (VoxelVolume.VoxelEntry v : volume.getAllVoxels()) {
                if (isVoxelWrong(v.x, v.y, v.z)) {
                    set.add(getWorldPosForVoxel(v.x, v.y, v.z));
                }
            }
            return set;
        }
    }

    /**
     * Placed projects in focus order; the pending preview build is held apart in
     * pendingBuildProject and is never added here.
     */
    private static final List<HologramProject> PROJECTS = new ArrayList<>();
    /**
     * Index into PROJECTS; it can point past the end after changes to the list, and
     * getFocusedProject then resets it to 0.
     */
    private static int focusedIndex = 0;
    /**
     * When true, handleTransformKey takes the nudge, rotate, snap, confirm and cancel keys.
     */
    private static boolean transformMode = false;
    /**
     * While buildPending is true and a pending project exists, focus, targeting, completion and
     * wrong-voxel queries all use the preview instead of PROJECTS.
     */
    private static boolean buildPending = false;
    private static HologramProject pendingBuildProject = null;
    /**
     * Cached result of updateTargetedVoxel; set to null whenever focus, visibility or the project
     * list changes, so a voxel from another project isn't used.
     */
    private static TargetedGhostBlock currentTargetedVoxel = null;

    /**
     * Tick of the last world check, used to run completion checks at most once every 5 ticks.
     */
    private static long lastCheckTick = 0L;

    // --- Project Management ---
    public static List<HologramProject> getActiveProjects() {
        // Returns the live list, not a copy, so callers see and can change the same list this
        // class uses.
        return PROJECTS;
    }

    /**
     * Order matters: a pending preview wins over the focused placed project, so edits during
     * placement go to the preview.
     */
    public static HologramProject getFocusedProject() {
        if (buildPending && pendingBuildProject != null) return pendingBuildProject;
        if (PROJECTS.isEmpty()) return null;
        // Guards against an index left out of range, falling back to the first project.
        if (focusedIndex < 0 || focusedIndex >= PROJECTS.size()) {
            focusedIndex = 0;
        }
        return PROJECTS.get(focusedIndex);
    }

    public static int getFocusedIndex() {
        return focusedIndex;
    }

    /**
     * Out-of-range indexes are ignored and the current focus is kept.
     */
    public static void setFocusedIndex(int index) {
        if (index >= 0 && index < PROJECTS.size()) {
            focusedIndex = index;
            currentTargetedVoxel = null;
        }
    }

    public static void cycleFocusedProject(int delta) {
        if (PROJECTS.isEmpty()) return;
        // Java's % keeps the sign of the left operand, so a negative remainder is moved into
        // range, e.g. index 0, delta -1, 3 projects: -1 % 3 = -1, plus 3 gives 2.
        focusedIndex = (focusedIndex + delta) % PROJECTS.size();
        if (focusedIndex < 0) focusedIndex += PROJECTS.size();
        currentTargetedVoxel = null;
        
        // The action-bar message shows a one-based position, e.g. index 2 of 3 projects reads as 3
        // of 3; during a pending build the name shown is the preview's.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            HologramProject p = getFocusedProject();
            mc.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.5f, 1.6f);
            mc.player.displayClientMessage(
                Component.translatable("architect.hud.msg_focus", p.getName(), (focusedIndex + 1), PROJECTS.size()), 
                true
            );
        }
    }

    /**
     * Copies the volume into a new project, appends it and gives it focus; a null or blank name is
     * replaced with a numbered default.
     */
    public static HologramProject addOrStartProject(String name, BlockPos anchor, VoxelVolume vol, DisplayMode mode, int rotation) {
        // Short id: the first 8 characters of a random UUID string, all hex digits.
        String id = UUID.randomUUID().toString().substring(0, 8);
        if (name == null || name.trim().isEmpty()) {
            // The number is list size plus one, e.g. with 2 projects the new one is numbered 3;
            // numbers can repeat after removals.
            name = I18n.get("architect.export.default_proj_name", PROJECTS.size() + 1);
        }
        HologramProject proj = new HologramProject(id, name, anchor, vol, mode, rotation);
        PROJECTS.add(proj);
        focusedIndex = PROJECTS.size() - 1;
        currentTargetedVoxel = null;
        return proj;
    }

    public static void removeProject(int index) {
        if (index >= 0 && index < PROJECTS.size()) {
            PROJECTS.remove(index);
            // Keeps focus on the same project when an earlier one is removed, e.g. focus 2, remove
            // 0, focus becomes 1; removing the focused one leaves focus on whichever project moves
            // into its index.
            if (index < focusedIndex) focusedIndex--;
            // Clamps after the last entry is removed, e.g. focus 2 of 3 removed leaves focus 1; an
            // empty list gives 0.
            if (focusedIndex >= PROJECTS.size()) {
                focusedIndex = Math.max(0, PROJECTS.size() - 1);
            }
            currentTargetedVoxel = null;
        }
    }

    /**
     * Resets all shared state, including any pending preview and transform mode.
     */
    public static void clearAllProjects() {
        PROJECTS.clear();
        focusedIndex = 0;
        transformMode = false;
        buildPending = false;
        pendingBuildProject = null;
        currentTargetedVoxel = null;
    }

    public static void startHologram(BlockPos anchor, VoxelVolume vol, DisplayMode mode, int rotation) {
        addOrStartProject(I18n.get("architect.export.default_proj_name", PROJECTS.size() + 1), anchor, vol, mode, rotation);
    }
    
    /**
     * Replaces any earlier pending preview; the preview is always opaque, uses the id preview, and
     * starts in transform mode so the keys move it at once.
     */
    public static void startPreviewBuild(BlockPos anchor, VoxelVolume vol, int rotation) {
        pendingBuildProject = new HologramProject(
            "preview", 
            I18n.get("architect.export.preview_build_title"), 
            anchor, vol, DisplayMode.OPAQUE, rotation
        );
        transformMode = true;
        buildPending = true;
        currentTargetedVoxel = null;
    }

    public static void stopHologram() {
        clearAllProjects();
    }

    /**
     * Hidden projects are skipped by targeting and completion checks, so the target is cleared.
     */
    public static void toggleActive() {
        HologramProject p = getFocusedProject();
        if (p != null) {
            p.setVisible(!p.isVisible());
            currentTargetedVoxel = null;
        }
    }

    public static void toggleDisplayMode() {
        HologramProject p = getFocusedProject();
        if (p != null) p.toggleDisplayMode();
    }

    public static void rotateHologram() {
        HologramProject p = getFocusedProject();
        if (p != null) p.rotate();
    }

    public static void shiftAnchor(int dx, int dy, int dz) {
        HologramProject p = getFocusedProject();
        if (p != null) p.shiftAnchor(dx, dy, dz);
    }

    /**
     * Moves the focused project relative to the player's facing: forward along it, positive strafe
     * toward its clockwise side. E.g. facing NORTH (z step -1), forward 1, strafe 1: dx = 0 +
     * EAST's 1 = 1, dz = -1. A null facing is treated as NORTH, and y never changes.
     */
    public static void nudgeRelative(Direction playerFacing, int forward, int strafe) {
        if (playerFacing == null) playerFacing = Direction.NORTH;
        
        int dx = playerFacing.getStepX() * forward;
        int dz = playerFacing.getStepZ() * forward;
        
        Direction right = playerFacing.getClockWise();
        dx += right.getStepX() * strafe;
        dz += right.getStepZ() * strafe;
        
        shiftAnchor(dx, 0, dz);
    }

    public static void nudgeY(int dy) {
        shiftAnchor(0, dy, 0);
    }

    /**
     * Acts only when the crosshair is on a block; the anchor goes to the block beside the face
     * being looked at, not into the block itself.
     */
    public static void snapToLook(Minecraft mc) {
        if (mc.hitResult != null && mc.hitResult.getType() == HitResult.Type.BLOCK) {
            BlockHitResult bHit = (BlockHitResult) mc.hitResult;
            BlockPos target = bHit.getBlockPos().relative(bHit.getDirection());
            HologramProject p = getFocusedProject();
            if (p != null) p.setAnchorPos(target);
        }
    }

    /**
     * Two cases: without a pending build it only leaves transform mode and reports the locked
     * anchor; with one it sends each non-air voxel of the preview to the server and clears the
     * pending state.
     */
    public static void confirmPlacement(Minecraft mc) {
        if (mc.screen instanceof ChatScreen) {
            mc.setScreen(null);
        }

        if (!buildPending || pendingBuildProject == null) {
            transformMode = false;
            HologramProject p = getFocusedProject();
            if (mc.player != null && p != null) {
                mc.player.playSound(SoundEvents.PLAYER_LEVELUP, 0.6f, 1.6f);
                mc.player.displayClientMessage(
                    Component.translatable("architect.hud.msg_locked", p.getName(), p.getAnchorPos().toShortString()), 
                    false
                );
            }
            return;
        }

        HologramProject p = pendingBuildProject;
        int rot = p.getRotationDeg();
        int sizeX = p.getVolume().getSizeX();
        int sizeZ = p.getVolume().getSizeZ();
        
        List<VoxelVolume.VoxelEntry> allVoxels = p.getVolume().getAllVoxels();
        List<BuildPlacementPacket.VoxelData> packetList = new ArrayList<>(allVoxels.size());

        for (VoxelVolume.VoxelEntry v : allVoxels) {
            // Null and air states are skipped, so the count in the placed message covers only real
            // blocks.
            if (v.state == null || v.state.isAir()) continue;

            // Offsets are relative to the anchor, which the packet carries separately, and already
            // include the rotation.
            BlockPos offset = getRotatedOffset(v.x, v.y, v.z, sizeX, sizeZ, rot);
            BlockState oriented = v.state;
            // Block states turn with the layout so facing blocks match the rotated footprint; 270
            // is one counterclockwise quarter turn.
            if (rot == 90) oriented = oriented.rotate(Rotation.CLOCKWISE_90);
            else if (rot == 180) oriented = oriented.rotate(Rotation.CLOCKWISE_180);
            else if (rot == 270) oriented = oriented.rotate(Rotation.COUNTERCLOCKWISE_90);
            
            // States travel as the command-syntax string from BlockStateParser, and offsets are
            // cast to short, which holds them only while each coordinate is within -32768..32767.
            String stateStr = BlockStateParser.serialize(oriented);
            packetList.add(new BuildPlacementPacket.VoxelData(
                (short) offset.getX(), (short) offset.getY(), (short) offset.getZ(), stateStr
            ));
        }

        BuildPlacementPacket packet = new BuildPlacementPacket(p.getAnchorPos(), packetList);
        ModNetwork.sendToServer(packet);

        // Clearing the pending state returns focus and checks to the placed projects.
        buildPending = false;
        transformMode = false;
        pendingBuildProject = null;

        if (mc.player != null) {
            mc.player.playSound(SoundEvents.PLAYER_LEVELUP, 1.0f, 1.25f);
            mc.player.displayClientMessage(
                Component.translatable("architect.hud.msg_placed", packetList.size()),
                false
            );
        }
    }

    /**
     * With a pending build, discards the preview; otherwise only leaves transform mode and keeps
     * every placed project.
     */
    public static void cancelPlacement(Minecraft mc) {
        if (mc.screen instanceof ChatScreen) {
            mc.setScreen(null);
        }

        if (buildPending) {
            buildPending = false;
            transformMode = false;
            pendingBuildProject = null;
            if (mc.player != null) {
                mc.player.playSound(SoundEvents.DISPENSER_DISPENSE, 0.8f, 0.8f);
                mc.player.displayClientMessage(Component.translatable("architect.hud.msg_cancelled"), false);
            }
        } else {
            transformMode = false;
            if (mc.player != null) {
                mc.player.playSound(SoundEvents.DISPENSER_DISPENSE, 0.8f, 0.8f);
                mc.player.displayClientMessage(Component.translatable("architect.hud.msg_closed"), false);
            }
        }
    }

    private static void playNudgeSound(Minecraft mc, float pitch) {
        if (mc.player != null) {
            mc.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.35f, pitch);
        }
    }

    // --- Transform HUD Controllers ---
    public static boolean handleTransformKey(int key, int action, int modifiers, Minecraft mc) {
        // Returns true when the key was used, so callers can stop it reaching the game; nothing is
        // handled unless some project is visible or a build is pending.
        if (!isActive()) return false;

        // Any open screen other than chat blocks handling, so keys typed in other screens aren't
        // taken as hologram input.
        if (mc.screen != null && !(mc.screen instanceof ChatScreen)) return false;
        if (mc.player == null) return false;

        boolean isPress = (action == GLFW.GLFW_PRESS);
        boolean isPressOrRepeat = isPress || (action == GLFW.GLFW_REPEAT);

        // Shift counts if any of three sources reports it: the event modifiers, the live state of
        // either shift key, or Screen.hasShiftDown.
        boolean shiftDown = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ||
            (mc.getWindow() != null && (
                InputConstants.isKeyDown(mc.getWindow().getWindow(), GLFW.GLFW_KEY_LEFT_SHIFT) ||
                InputConstants.isKeyDown(mc.getWindow().getWindow(), GLFW.GLFW_KEY_RIGHT_SHIFT)
            )) ||
            Screen.hasShiftDown();

        // Shift with Page Up or Page Down cycles focus even outside transform mode, and is checked
        // before the plain Page Up and Page Down nudges so a shifted press does not also move the
        // anchor.
        if (isPress && shiftDown) {
            if (key == GLFW.GLFW_KEY_PAGE_UP) {
                cycleFocusedProject(-1);
                return true;
            } else if (key == GLFW.GLFW_KEY_PAGE_DOWN) {
                cycleFocusedProject(1);
                return true;
            }
        }

        // Everything below needs transform mode or a pending build.
        if (!transformMode && !buildPending) return false;

        // Movement keys also accept key repeat, so holding an arrow keeps moving one block per
        // repeat event.
        if (isPressOrRepeat) {
            if (key == GLFW.GLFW_KEY_UP) {
                nudgeRelative(mc.player.getDirection(), 1, 0);
                playNudgeSound(mc, 1.6f);
                return true;
            } else if (key == GLFW.GLFW_KEY_DOWN) {
                nudgeRelative(mc.player.getDirection(), -1, 0);
                playNudgeSound(mc, 1.4f);
                return true;
            } else if (key == GLFW.GLFW_KEY_LEFT) {
                nudgeRelative(mc.player.getDirection(), 0, -1);
                playNudgeSound(mc, 1.5f);
                return true;
            } else if (key == GLFW.GLFW_KEY_RIGHT) {
                nudgeRelative(mc.player.getDirection(), 0, 1);
                playNudgeSound(mc, 1.5f);
                return true;
            } else if (key == GLFW.GLFW_KEY_PAGE_UP) {
                nudgeY(1);
                playNudgeSound(mc, 1.8f);
                return true;
            } else if (key == GLFW.GLFW_KEY_PAGE_DOWN) {
                nudgeY(-1);
                playNudgeSound(mc, 1.2f);
                return true;
            }
        }

        // Rotate, snap, confirm and cancel fire only on the first press, so holding the key
        // doesn't repeat them.
        if (isPress) {
            if (key == GLFW.GLFW_KEY_R) {
                rotateHologram();
                playNudgeSound(mc, 1.8f);
                // getRotationDeg is read after rotating, so the hint shows the new angle.
                mc.player.displayClientMessage(Component.translatable("architect.hologram.rotation_hint", getRotationDeg()), true);
                return true;
            } else if (key == GLFW.GLFW_KEY_N) {
                snapToLook(mc);
                mc.player.playSound(SoundEvents.PLAYER_LEVELUP, 0.5f, 1.8f);
                mc.player.displayClientMessage(Component.translatable("architect.hologram.snapped_hint", getAnchorPos().toShortString()), true);
                return true;
            } else if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                if (mc.screen instanceof ChatScreen) {
                    mc.setScreen(null);
                }
                confirmPlacement(mc);
                return true;
            } else if (key == GLFW.GLFW_KEY_BACKSPACE || key == GLFW.GLFW_KEY_ESCAPE) {
                // Escape or Backspace also closes an open chat screen before cancelling.
                if (mc.screen != null) mc.setScreen(null);
                cancelPlacement(mc);
                return true;
            }
        }

        return false;
    }

    // --- Synchronization & Transformation Math ---
    public static BlockPos getRotatedOffset(int vx, int vy, int vz, int sizeX, int sizeZ, int rot) {
        // Maps voxel x/z to a footprint offset for a clockwise quarter-turn angle; y never
        // changes. With sizeX 3 and sizeZ 2, voxel (0,0,0) goes to (1,0,0) at 90, (2,0,1) at 180
        // and (0,0,2) at 270. At 90 and 270 the footprint is sizeZ wide in x and sizeX deep in z;
        // any other value leaves the offset unchanged.
        switch (rot) {
            case 90:  return new BlockPos(sizeZ - 1 - vz, vy, vx);
            case 180: return new BlockPos(sizeX - 1 - vx, vy, sizeZ - 1 - vz);
            case 270: return new BlockPos(vz, vy, sizeX - 1 - vx);
            default:  return new BlockPos(vx, vy, vz);
        }
    }

    /**
     * Uses the focused project, or the preview while a build is pending; with neither it returns
     * BlockPos.ZERO.
     */
    public static BlockPos getWorldPosForVoxel(int vx, int vy, int vz) {
        HologramProject p = getFocusedProject();
        if (p == null) return BlockPos.ZERO;
        return p.getWorldPosForVoxel(vx, vy, vz);
    }

    /**
     * Finds the nearest non-air, unfinished ghost voxel whose block box the view ray crosses
     * within 32 blocks, searching the preview if a build is pending or else every visible project,
     * and stores it in currentTargetedVoxel.
     */
    public static void updateTargetedVoxel(Minecraft mc) {
        if (mc.player == null || mc.level == null) {
            currentTargetedVoxel = null;
            return;
        }

        List<HologramProject> list = new ArrayList<>();
        if (buildPending && pendingBuildProject != null) {
            list.add(pendingBuildProject);
        } else {
            for (HologramProject p : PROJECTS) {
                if (p.isVisible() && p.getVolume() != null) {
                    list.add(p);
                }
            }
        }
        if (list.isEmpty()) {
            currentTargetedVoxel = null;
            return;
        }

        Vec3 eyePos = mc.player.getEyePosition(1.0f);
        Vec3 viewVec = mc.player.getViewVector(1.0f);
        Vec3 endPos = eyePos.add(viewVec.scale(32.0D));

        // Reach starts at 32 blocks, squared to 1024; a real solid, non-replaceable block under
        // the crosshair shortens it to that hit's distance, so ghost voxels behind real blocks
        // can't be picked. E.g. a wall 5 blocks away limits it to 25.
        double maxDistSq = 32.0D * 32.0D;
        if (mc.hitResult != null && mc.hitResult.getType() == HitResult.Type.BLOCK) {
            BlockHitResult bHit = (BlockHitResult) mc.hitResult;
            BlockState hitState = mc.level.getBlockState(bHit.getBlockPos());
            if (!hitState.isAir() && !hitState.canBeReplaced()) {
                maxDistSq = bHit.getLocation().distanceToSqr(eyePos);
            }
        }

        TargetedGhostBlock closest = null;
        double closestDistSq = maxDistSq;

        for (HologramProject proj : list) {
            VoxelVolume vol = proj.getVolume();
            int rot = proj.getRotationDeg();
            int sizeX = vol.getSizeX();
            int sizeZ = vol.getSizeZ();
            BlockPos anchor = proj.getAnchorPos();

            for (VoxelVolume.VoxelEntry v : vol.getAllVoxels()) {
                // Air and already completed voxels need nothing, so they can't be targeted.
                if (v.state.getBlock() == Blocks.AIR) continue;
                if (proj.isVoxelCompleted(v.x, v.y, v.z)) continue;

                BlockPos offset = getRotatedOffset(v.x, v.y, v.z, sizeX, sizeZ, rot);
                BlockPos worldPos = anchor.offset(offset);
                AABB box = new AABB(worldPos);

                Optional<Vec3> hit = box.clip(eyePos, endPos);
                if (hit.isPresent()) {
                    double dSq = hit.get().distanceToSqr(eyePos);
                    // The strict comparison keeps the first hit on ties, in project order and then
                    // voxel order.
                    if (dSq < closestDistSq) {
                        closestDistSq = dSq;
                        closest = new TargetedGhostBlock(worldPos, v.state, v.x, v.y, v.z, dSq, proj);
                    }
                }
            }
        }
        currentTargetedVoxel = closest;
    }

    /**
     * Sums stack counts over every slot the inventory reports, not only the hotbar; a block with
     * no item form gives 0.
     */
    public static int countBlockInInventory(Player player, Block block) {
        if (player == null || block == null) return 0;
        Item item = block.asItem();
        if (item == Items.AIR) return 0;
        int count = 0;
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); ++i) {
            ItemStack stack = inv.getItem(i);
            if (stack.getItem() == item) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Recomputes the target first so the pick matches what the crosshair is on now. Returns false
     * only when nothing is targeted or the block has no item; a failed search still returns true
     * after a refusal sound and message.
     */
    public static boolean tryPickGhostBlock(Minecraft mc) {
        updateTargetedVoxel(mc);
        if (currentTargetedVoxel == null || mc.player == null) return false;

        Block targetBlock = currentTargetedVoxel.state.getBlock();
        Item targetItem = targetBlock.asItem();

        // Fluids have no block item, so water and lava map to their buckets; other item-less
        // blocks can't be picked.
        if (targetItem == Items.AIR) {
            if (targetBlock == Blocks.WATER) targetItem = Items.WATER_BUCKET;
            else if (targetBlock == Blocks.LAVA) targetItem = Items.LAVA_BUCKET;
            else return false;
        }

        Player player = mc.player;
        Inventory inv = player.getInventory();

        // Search order: hotbar slots 0..8 are selected directly, then main slots 9..35 are swapped
        // in through handlePickItem, then creative mode gives a stack.
        for (int i = 0; i < 9; ++i) {
            ItemStack stack = inv.getItem(i);
            if (stack.getItem() == targetItem) {
                inv.selected = i;
                player.playSound(SoundEvents.ITEM_PICKUP, 0.6f, 1.5f);
                player.displayClientMessage(Component.translatable("architect.hud.msg_selected", targetBlock.getName().getString()), true);
                return true;
            }
        }

        for (int i = 9; i < 36; ++i) {
            ItemStack stack = inv.getItem(i);
            if (stack.getItem() == targetItem) {
                if (mc.gameMode != null) {
                    mc.gameMode.handlePickItem(i);
                    player.playSound(SoundEvents.ITEM_PICKUP, 0.6f, 1.5f);
                    player.displayClientMessage(Component.translatable("architect.hud.msg_held", targetBlock.getName().getString()), true);
                    return true;
                }
            }
        }

        if (player.isCreative() && mc.gameMode != null) {
            ItemStack giveStack = new ItemStack(targetItem, 64);
            // Creative mode puts 64 into the selected hotbar slot, replacing what was there, and
            // sends it under slot 36 plus the hotbar index, the hotbar's numbering in the player's
            // inventory menu.
            inv.setItem(inv.selected, giveStack);
            mc.gameMode.handleCreativeModeItemAdd(giveStack, 36 + inv.selected);
            player.playSound(SoundEvents.ITEM_PICKUP, 0.6f, 1.5f);
            player.displayClientMessage(Component.translatable("architect.hud.msg_given", targetBlock.getName().getString()), true);
            return true;
        }

        player.playSound(SoundEvents.VILLAGER_NO, 0.8f, 1.0f);
        player.displayClientMessage(Component.translatable("architect.hud.msg_missing", targetBlock.getName().getString()), true);
        return true;
    }

    /**
     * Runs project checks at most once per 5 ticks, e.g. after a check at tick 100 the next runs
     * at 105; while a build is pending only the preview is checked.
     */
    public static void updateWorldCompletion(Level level, long currentTick) {
        if (level == null) return;
        
        if (currentTick - lastCheckTick < 5L) {
            return;
        }
        lastCheckTick = currentTick;

        if (buildPending && pendingBuildProject != null) {
            pendingBuildProject.updateWorldCompletion(level, currentTick);
        } else {
            for (HologramProject p : PROJECTS) {
                p.updateWorldCompletion(level, currentTick);
            }
        }
    }

    /**
     * Plays two sounds and posts a chat message, then spawns 36 pairs of particles at random
     * points in a box of the volume's unrotated sizes starting at the anchor, raised by 0.2.
     */
    private static void triggerProjectCelebration(Level level, HologramProject p) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.playSound(SoundEvents.PLAYER_LEVELUP, 1.0f, 1.25f);
            mc.player.playSound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 0.85f, 1.0f);
            mc.player.sendSystemMessage(Component.translatable("architect.hud.msg_congrats_chat", p.getName()));
        }

        if (p.getVolume() != null) {
            int sx = p.getVolume().getSizeX();
            int sy = p.getVolume().getSizeY();
            int sz = p.getVolume().getSizeZ();
            BlockPos anchor = p.getAnchorPos();
            
            for (int i = 0; i < 36; ++i) {
                double px = anchor.getX() + Math.random() * sx;
                double py = anchor.getY() + Math.random() * sy + 0.2D;
                double pz = anchor.getZ() + Math.random() * sz;
                level.addParticle(ParticleTypes.HAPPY_VILLAGER, px, py, pz, 0.0D, 0.08D, 0.0D);
                level.addParticle(ParticleTypes.END_ROD, px, py, pz, (Math.random() - 0.5D) * 0.08D, 0.05D, (Math.random() - 0.5D) * 0.08D);
            }
        }
    }

    /**
     * Union of wrong positions, from the preview alone while a build is pending or else from the
     * visible projects; a set, so overlapping projects give no duplicates.
     */
    public static Set<BlockPos> getAllWrongVoxelPositions() {
        Set<BlockPos> all = new HashSet<>();
        if (buildPending && pendingBuildProject != null) {
            all.addAll(pendingBuildProject.getWrongVoxelWorldPositions());
        } else {
            for (HologramProject p : PROJECTS) {
                if (p.isVisible()) {
                    all.addAll(p.getWrongVoxelWorldPositions());
                }
            }
        }
        return all;
    }

    /**
     * Asks the focused project, or the preview while a build is pending.
     */
    public static boolean isCelebrationActive(long currentTick) {
        HologramProject p = getFocusedProject();
        return p != null && p.isCelebrationActive(currentTick);
    }

    /**
     * Packs volume coordinates into one long, 10 bits each; each value keeps only its low 10 bits,
     * so keys are distinct only for coordinates 0..1023. E.g. (1,2,3) gives 1048576 + 2048 + 3 =
     * 1050627.
     */
    public static long packVoxelKey(int x, int y, int z) {
        return ((long)(x & 1023) << 20) | ((long)(y & 1023) << 10) | (long)(z & 1023);
    }

    public static boolean isVoxelCompleted(int x, int y, int z) {
        HologramProject p = getFocusedProject();
        return p != null && p.isVoxelCompleted(x, y, z);
    }

    public static boolean isVoxelWrong(int x, int y, int z) {
        HologramProject p = getFocusedProject();
        return p != null && p.isVoxelWrong(x, y, z);
    }

    // --- Getters & Delegators ---
    public static boolean isActive() {
        // A pending build counts as active even with no visible placed project.
        if (buildPending) return true;
        return !PROJECTS.isEmpty() && PROJECTS.stream().anyMatch(HologramProject::isVisible);
    }
    /**
     * These delegators use the focused project or the pending preview; with neither, reads fall
     * back to BlockPos.ZERO, a null volume, TRANSLUCENT, rotation 0 and no bounding box, and
     * writes do nothing.
     */
    public static BlockPos getAnchorPos() {
        HologramProject p = getFocusedProject();
        return p != null ? p.getAnchorPos() : BlockPos.ZERO;
    }
    public static void setAnchorPos(BlockPos pos) {
        HologramProject p = getFocusedProject();
        if (p != null) p.setAnchorPos(pos);
    }
    public static VoxelVolume getVolume() {
        HologramProject p = getFocusedProject();
        return p != null ? p.getVolume() : null;
    }
    public static DisplayMode getDisplayMode() {
        HologramProject p = getFocusedProject();
        return p != null ? p.getDisplayMode() : DisplayMode.TRANSLUCENT;
    }
    public static void setDisplayMode(DisplayMode mode) {
        HologramProject p = getFocusedProject();
        if (p != null) p.setDisplayMode(mode);
    }
    public static int getRotationDeg() {
        HologramProject p = getFocusedProject();
        return p != null ? p.getRotationDeg() : 0;
    }
    public static boolean isShowBoundingBox() {
        HologramProject p = getFocusedProject();
        return p != null && p.isShowBoundingBox();
    }
    public static void setShowBoundingBox(boolean show) {
        HologramProject p = getFocusedProject();
        if (p != null) p.setShowBoundingBox(show);
    }

    public static boolean isTransformMode() { return transformMode; }
    public static void setTransformMode(boolean mode) { transformMode = mode; }
    public static boolean isBuildPending() { return buildPending; }
    /**
     * Sets only the flag; pendingBuildProject stays as it was, and with the flag set but no
     * preview, focus still falls back to PROJECTS.
     */
    public static void setBuildPending(boolean pending) { buildPending = pending; }
    /**
     * Last value stored by updateTargetedVoxel; it is not recomputed here, so it can lag until the
     * next update.
     */
    public static TargetedGhostBlock getTargetedGhostBlock() { return currentTargetedVoxel; }

    /**
     * Progress getters report the last completion check of the focused project or preview, and 0
     * with neither.
     */
    public static int getTotalBlockCount() {
        HologramProject p = getFocusedProject();
        return p != null ? p.getTotalBlockCount() : 0;
    }

    public static int getCompletedCount() {
        HologramProject p = getFocusedProject();
        return p != null ? p.getCompletedCount() : 0;
    }

    public static int getWrongCount() {
        HologramProject p = getFocusedProject();
        return p != null ? p.getWrongCount() : 0;
    }

    public static float getProgressPercentage() {
        HologramProject p = getFocusedProject();
        return p != null ? p.getProgressPercentage() : 0.0f;
    }
}
