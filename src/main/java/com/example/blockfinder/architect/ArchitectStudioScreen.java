/*
 * Runs a 3D voxel editor screen: it owns the shared VoxelVolume and routes mouse, scroll and key
 * input to the camera, the tool, selection and history managers, the palette dock, a flyout menu
 * and an optional modal dialog. While a modal is open, each input handler hands the event to the
 * modal and skips everything else. Each frame, render raycasts the cursor into the volume with the
 * current camera values, and the click, drag and release handlers later act on that stored hit.
 * Layout constants place a top bar, a 30-pixel left toolbar, the viewport, a palette dock and a
 * status bar. The volume is auto-saved periodically and when the screen is removed.
 */
package com.example.blockfinder.architect;

import com.example.blockfinder.architect.engine.ArchitectRenderer;
import com.example.blockfinder.architect.engine.RaycastEngine;
import com.example.blockfinder.architect.engine.VoxelHitResult;
import com.example.blockfinder.architect.history.HistoryManager;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.selection.CadSelectionManager;
import com.example.blockfinder.architect.storage.ArchitectProjectManager;
import com.example.blockfinder.architect.tools.BlockOrientationManager;
import com.example.blockfinder.architect.tools.ToolManager;
import com.example.blockfinder.architect.tools.VoxelTool;
import com.example.blockfinder.architect.ui.ArchitectModal;
import com.example.blockfinder.architect.ui.CadIconButton;
import com.example.blockfinder.architect.ui.MultiPaletteDock;
import com.example.blockfinder.architect.ui.PalettePickerModal;
import com.example.blockfinder.architect.ui.ProjectManagerModal;
import com.example.blockfinder.architect.ui.ToolFlyoutMenu;
import com.example.blockfinder.architect.ui.WorldExportModal;
import com.example.blockfinder.architect.ui.WorldImportModal;
import com.example.blockfinder.screen.BlockFinderScreen;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

/**
 * Main screen controller for the 3D Architect Studio CAD Interface.
 * CAD Layout with compact top bar, left context toolbar, CAD selection workspace,
 * and Multi-Palette Slot Dock.
 */
public class ArchitectStudioScreen extends Screen {

    /**
     * Pixel heights of the fixed bands; render, the mouse handlers and mouseScrolled each derive
     * the viewport's bottom edge from DOCK_HEIGHT plus STATUS_BAR_HEIGHT, so these must stay in
     * step across all of them.
     */
    private static final int TOP_BAR_HEIGHT = 22;
    private static final int DOCK_HEIGHT = 34;
    private static final int STATUS_BAR_HEIGHT = 13;
    
    /**
     * Static, so every instance of this screen edits the same volume and its contents survive
     * closing and reopening the screen; the canvas-size button and modals resize or fill this one
     * object.
     */
    private static VoxelVolume volume = new VoxelVolume(16, 16, 16);
    /**
     * Per-instance managers, unlike the static volume, so undo history, tool choice and dock slots
     * start fresh with each new screen.
     */
    private final ToolManager toolManager = new ToolManager();
    private final HistoryManager historyManager = new HistoryManager();
    private final MultiPaletteDock paletteDock = new MultiPaletteDock();
    
    /**
     * Holds the current CAD selection and marquee drag state; most of its mutating calls take the
     * volume, and several also take the history manager.
     */
    private final CadSelectionManager selectionManager = new CadSelectionManager();
    /**
     * Single shared flyout used by both the select-mode menu and the colour-mode menu; opening
     * either while one is open just closes it.
     */
    private final ToolFlyoutMenu flyoutMenu = new ToolFlyoutMenu();

    /**
     * Last cell placed during a left-button press; -1 means none, and mouseDragged compares
     * against these so a pencil drag places at most once per cell.
     */
    private int lastPlacedX = -1;
    private int lastPlacedY = -1;
    private int lastPlacedZ = -1;
    /**
     * Wall-clock milliseconds of the last placement, used to throttle pencil drags to one
     * placement every 75 ms.
     */
    private long lastDragPlaceTime = 0;

    // 3D Diorama Camera Configuration
    private float dioramaYaw = -45.0f;
    /**
     * Camera angles are degrees; pitch is clamped to ±85 whenever it is changed by dragging, zoom
     * is a multiplier on the base scale clamped to 0.35..3.5, and pan is a screen-pixel offset.
     */
    private float dioramaPitch = 30.0f;
    private float dioramaZoom = 1.0f;
    private float dioramaPanX = 0.0f;
    private float dioramaPanY = -15.0f;
    
    /**
     * Each mouse button keeps a pressed flag, its press position and a dragged flag; the dragged
     * flag decides on release whether the press counts as a click.
     */
    private boolean isLeftDown = false;
    private double leftStartX = 0;
    private double leftStartY = 0;
    private boolean hasLeftDragged = false;

    /**
     * Right button orbits the camera; a release without more than 3 px of movement also triggers
     * the active tool's secondary action.
     */
    private boolean isRightDown = false;
    private double rightStartX = 0;
    private double rightStartY = 0;
    private boolean hasRightDragged = false;
    
    /**
     * Middle button pans; a release without more than 4 px of movement samples the block under the
     * cursor into the active palette slot.
     */
    private boolean isMiddleDown = false;
    private double middleStartX = 0;
    private double middleStartY = 0;
    private boolean hasMiddleDragged = false;
    
    private boolean isOrbiting = false;
    private boolean isPanning = false;
    /**
     * Previous cursor position for drag deltas; set on press and after each handled drag step.
     */
    private double lastMouseX = 0;
    private double lastMouseY = 0;

    private boolean showGrid = true;
    /**
     * Construction floor height for the raycast and grid, kept within 0..sizeY-1 by the Y button
     * and PageUp/PageDown, and reset to 0 whenever the volume is resized or replaced.
     */
    private int gridElevationY = 0; 
    /**
     * Result of the raycast done in render; all click, drag and release handlers read this cached
     * value rather than raycasting again.
     */
    private VoxelHitResult currentHit = VoxelHitResult.miss();
    
    /**
     * Left-toolbar buttons in exactly VoxelTool.values() order; updateToolActiveStates relies on
     * index i matching tool i.
     */
    private final List<CadIconButton> toolButtons = new ArrayList<>();
    private CadIconButton btnProjects;
    private CadIconButton btnImportWorld;
    private CadIconButton btnExportWorld;
    private CadIconButton btnUndo;
    private CadIconButton btnRedo;
    private CadIconButton btnClear;
    private CadIconButton btnGrid;
    private CadIconButton btnBlockWireframe;
    private CadIconButton btnDim;
    private CadIconButton btnGridY;
    private CadIconButton btnOrientation;
    private CadIconButton btnBrushScope;
    private CadIconButton btnColorMode;
    
    /**
     * When true the viewport draws blocks as line wireframes; toggled by its button and the O key.
     */
    private boolean blockWireframe = false;
    /**
     * Game time in ticks of the last auto-save attempt; 0 at start, so the first save comes once
     * game time passes 1200.
     */
    private long lastAutoSaveTick = 0;

    /**
     * At most one modal is open; while non-null it receives every input event and the raycast is
     * skipped.
     */
    private ArchitectModal activeModal = null;

    public ArchitectStudioScreen() {
        super(Component.translatable("gui.architect.title"));
    }

    /**
     * Called when the screen opens and again on window resize, so the whole widget layout is
     * rebuilt for the new size and any open modal is re-laid out with the new dimensions too.
     */
    @Override
    protected void init() {
        super.init();
        // Bind picker open callback
        paletteDock.setOnOpenPicker(this::openPalettePickerModal);
        initUiComponents();
        if (activeModal != null) {
            activeModal.init(this.width, this.height, this.font);
        }
    }

    /**
     * Opens the palette picker for one dock slot; the first callback writes the chosen name and
     * blocks into that slot, the second clears activeModal so input returns to the editor.
     */
    private void openPalettePickerModal(int slotIndex) {
        this.activeModal = new PalettePickerModal(slotIndex, (slot, name, blocks) -> {
            paletteDock.setSlotPalette(slot, name, blocks);
        }, () -> {
            this.activeModal = null;
        });
        this.activeModal.init(this.width, this.height, this.font);
    }

    /**
     * The first callback clears the selection and undo history and resets the floor to 0 before
     * rebuilding widgets, so the canvas-size label reflects whatever volume the modal left behind;
     * the second callback closes the modal.
     */
    private void openProjectManagerModal() {
        this.activeModal = new ProjectManagerModal(volume, () -> {
            selectionManager.clearSelection(volume, historyManager);
            historyManager.clear();
            this.gridElevationY = 0;
            initUiComponents();
        }, () -> {
            this.activeModal = null;
        });
        this.activeModal.init(this.width, this.height, this.font);
    }

    private void openWorldImportModal() {
        // Here the closing lambda is passed first and the reset lambda second, the reverse of the
        // project manager's argument order; the reset path leaves undo history intact, unlike the
        // project manager's.
        this.activeModal = new WorldImportModal(volume, historyManager, () -> {
            this.activeModal = null;
        }, () -> {
            selectionManager.clearSelection(volume, historyManager);
            this.gridElevationY = 0;
            initUiComponents();
        });
        this.activeModal.init(this.width, this.height, this.font);
    }

    private void openWorldExportModal() {
        this.activeModal = new WorldExportModal(volume, () -> {
            this.activeModal = null;
        });
        this.activeModal.init(this.width, this.height, this.font);
    }

    /**
     * Compact mode shows only the rotate glyph; otherwise the glyph is followed by the orientation
     * text for the active palette block state.
     */
    private String getOrientationLabel(boolean isCompact) {
        BlockOrientationManager om = BlockOrientationManager.getInstance();
        String disp = om.getOrientationDisplay(paletteDock.getActiveBlockState());
        if (isCompact) {
            return "↻";
        }
        return "↻ " + disp;
    }

    /**
     * Built fresh each time the tooltip is shown, so the active-orientation line follows the
     * current palette block.
     */
    private List<Component> getOrientationTooltip() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal("§6" + I18n.get("architect.gui.orientation_title")));
        BlockOrientationManager om = BlockOrientationManager.getInstance();
        String disp = om.getOrientationDisplay(paletteDock.getActiveBlockState());
        lines.add(Component.literal(I18n.get("architect.color.mode.active", disp)));
        lines.add(Component.literal(""));
        lines.add(Component.literal(I18n.get("architect.orientation.tooltip_rotate")));
        lines.add(Component.literal(I18n.get("architect.orientation.tooltip_flip")));
        lines.add(Component.literal(I18n.get("architect.orientation.hotkey_hint")));
        return lines;
    }

    /**
     * SURFACE scope gets its own glyph; every other scope shares the brush glyph.
     */
    private String getBrushScopeLabel(boolean isCompact) {
        if (isCompact) {
            return toolManager.getBrushScope() == ToolManager.BrushScope.SURFACE ? "▤" : "🖌";
        }
        return (toolManager.getBrushScope() == ToolManager.BrushScope.SURFACE ? "▤ " : "🖌 ") + toolManager.getBrushScope().getLabel();
    }

    /**
     * Maps the colour mode to an icon, falling back to the palette icon for SINGLE or any other
     * mode; the same mapping is repeated in toggleColorModeFlyout.
     */
    private String getColorModeLabel(boolean isCompact) {
        String icon;
        switch (toolManager.getBrushColorMode()) {
            case RANDOM: icon = "🎲"; break;
            case GRADIENT: icon = "🌈"; break;
            case NATURAL: icon = "🌿"; break;
            default: icon = "🎨"; break;
        }
        if (isCompact) {
            return icon;
        }
        return icon + " " + toolManager.getBrushColorMode().getLabel();
    }

    private List<Component> getColorModeTooltip() {
        List<Component> lines = new ArrayList<>();
        ToolManager.BrushColorMode mode = toolManager.getBrushColorMode();
        lines.add(Component.literal("§6" + I18n.get("architect.brush.colormode.title")));
        lines.add(Component.literal(I18n.get("architect.color.mode.active", mode.getLabel())));
        lines.add(Component.literal("§7" + mode.getDesc()));
        lines.add(Component.literal(""));
        lines.add(Component.literal(I18n.get("architect.color.mode.tooltip_cycle")));
        lines.add(Component.literal(I18n.get("architect.color.mode.tooltip_menu")));
        lines.add(Component.literal(I18n.get("architect.color.mode.hotkey")));
        return lines;
    }

    private List<Component> getBrushScopeTooltip() {
        List<Component> lines = new ArrayList<>();
        ToolManager.BrushScope scope = toolManager.getBrushScope();
        lines.add(Component.literal("§6" + I18n.get("architect.brush.scope.title")));
        lines.add(Component.literal(I18n.get("architect.brush.scope.active", scope.getLabel())));
        lines.add(Component.literal("§7" + scope.getDesc()));
        lines.add(Component.literal(""));
        lines.add(Component.literal(I18n.get("architect.brush.scope.tooltip_cycle")));
        lines.add(Component.literal(I18n.get("architect.brush.scope.hotkey")));
        return lines;
    }

    /**
     * Acts as a toggle: if any flyout is open it only closes it; otherwise it builds one option
     * per BrushColorMode, marking the current one, and each option sets the mode, refreshes labels
     * and closes the menu.
     */
    private void toggleColorModeFlyout(int anchorX, int anchorY) {
        if (flyoutMenu.isOpen()) {
            flyoutMenu.close();
            return;
        }
        List<ToolFlyoutMenu.FlyoutOption> options = new ArrayList<>();
        for (ToolManager.BrushColorMode mode : ToolManager.BrushColorMode.values()) {
            String icon = "";
            switch (mode) {
                case RANDOM: icon = "🎲"; break;
                case GRADIENT: icon = "🌈"; break;
                case NATURAL: icon = "🌿"; break;
                case SINGLE: icon = "🎨"; break;
            }
            options.add(new ToolFlyoutMenu.FlyoutOption(
                mode.name(),
                icon,
                mode.getLabel() + " (" + mode.getDesc() + ")",
                toolManager.getBrushColorMode() == mode,
                () -> {
                    toolManager.setBrushColorMode(mode);
                    updateModeButtons();
                    flyoutMenu.close();
                }
            ));
        }
        flyoutMenu.open(anchorX, anchorY, I18n.get("architect.brush.colormode.title"), options);
    }

    /**
     * Refreshes the text of the mode buttons after a state change; null checks cover calls made
     * before initUiComponents has created the buttons. The 560-pixel compact threshold must match
     * the one in initUiComponents.
     */
    private void updateModeButtons() {
        boolean isCompact = this.width < 560;
        if (btnGridY != null) {
            btnGridY.setMessage(Component.literal("Y:" + gridElevationY));
        }
        if (btnOrientation != null) {
            btnOrientation.setMessage(Component.literal(getOrientationLabel(isCompact)));
        }
        if (btnBrushScope != null) {
            btnBrushScope.setMessage(Component.literal(getBrushScopeLabel(isCompact)));
        }
        if (btnColorMode != null) {
            btnColorMode.setMessage(Component.literal(getColorModeLabel(isCompact)));
        }
        if (btnBlockWireframe != null) {
            // Compact labels are single glyphs; full labels come from the language file.
            String wireText = blockWireframe ? (isCompact ? "▦" : I18n.get("architect.gui.wireframe_lines")) : (isCompact ? "⬜" : I18n.get("architect.gui.wireframe_smooth"));
            btnBlockWireframe.setMessage(Component.literal(wireText));
            btnBlockWireframe.setActiveState(blockWireframe);
        }
    }

    /**
     * Toggles the select-mode menu with the three modes in fixed order; choosing one only changes
     * the mode and closes the menu.
     */
    private void toggleSelectFlyout(int anchorX, int anchorY) {
        if (flyoutMenu.isOpen()) {
            flyoutMenu.close();
            return;
        }
        List<ToolFlyoutMenu.FlyoutOption> options = new ArrayList<>();
        options.add(new ToolFlyoutMenu.FlyoutOption(
            "box_3d",
            CadSelectionManager.SelectMode.BOX_3D.icon,
            CadSelectionManager.SelectMode.BOX_3D.getLabel(),
            selectionManager.getSelectMode() == CadSelectionManager.SelectMode.BOX_3D,
            () -> {
                selectionManager.setSelectMode(CadSelectionManager.SelectMode.BOX_3D);
                flyoutMenu.close();
            }
        ));
        options.add(new ToolFlyoutMenu.FlyoutOption(
            "visible_2d",
            CadSelectionManager.SelectMode.VISIBLE_2D.icon,
            CadSelectionManager.SelectMode.VISIBLE_2D.getLabel(),
            selectionManager.getSelectMode() == CadSelectionManager.SelectMode.VISIBLE_2D,
            () -> {
                selectionManager.setSelectMode(CadSelectionManager.SelectMode.VISIBLE_2D);
                flyoutMenu.close();
            }
        ));
        options.add(new ToolFlyoutMenu.FlyoutOption(
            "xray_2d",
            CadSelectionManager.SelectMode.XRAY_2D.icon,
            CadSelectionManager.SelectMode.XRAY_2D.getLabel(),
            selectionManager.getSelectMode() == CadSelectionManager.SelectMode.XRAY_2D,
            () -> {
                selectionManager.setSelectMode(CadSelectionManager.SelectMode.XRAY_2D);
                flyoutMenu.close();
            }
        ));
        flyoutMenu.open(anchorX, anchorY, I18n.get("architect.select.mode_title"), options);
    }

    /**
     * Rebuilds every widget from current state; clearing the list and the screen's widgets first
     * keeps repeated calls from init, resizes and volume changes from stacking duplicate buttons.
     */
    private void initUiComponents() {
        toolButtons.clear();
        this.clearWidgets();

        // Vertical Toolbar (LEFT CONTEXT TOOLBAR) - Compact custom icon buttons
        int toolX = 5;
        // Tool buttons stack downward from y=28 in 23-pixel steps (20 size plus 3 gap), e.g. the
        // third tool sits at y=74.
        int toolStartY = 28;
        int btnSize = 20;
        int toolGap = 3;

        for (VoxelTool tool : VoxelTool.values()) {
            Component tooltip = Component.translatable(tool.getTranslationKey()).append(" [" + tool.getDefaultHotkey() + "]");
            CadIconButton btn = new CadIconButton(toolX, toolStartY, btnSize, btnSize, tool.getGlyph(), tooltip, b -> {
                // Clicking Select when it is already active just toggles the mode menu; from
                // another tool it activates Select first, then opens the menu beside the button.
                if (tool == VoxelTool.SELECT) {
                    if (toolManager.getActiveTool() == VoxelTool.SELECT) {
                        toggleSelectFlyout(b.getX() + b.getWidth() + 2, b.getY());
                    } else {
                        toolManager.setActiveTool(VoxelTool.SELECT);
                        updateToolActiveStates();
                        toggleSelectFlyout(b.getX() + b.getWidth() + 2, b.getY());
                    }
                } else {
                    // Leaving Select commits any pending selection before the tool changes, so a
                    // floating selection is not left behind by the switch.
                    if (toolManager.getActiveTool() == VoxelTool.SELECT) {
                        selectionManager.commit(volume, historyManager);
                    }
                    flyoutMenu.close();
                    toolManager.setActiveTool(tool);
                    updateToolActiveStates();
                }
            });

            // Right-click on the Select button opens its mode menu without changing tools;
            // right-click does nothing on other tool buttons.
            btn.setOnRightClick(b -> {
                if (tool == VoxelTool.SELECT) {
                    toggleSelectFlyout(b.getX() + b.getWidth() + 2, b.getY());
                }
            });

            // Highlight is set here at build time; later tool changes go through
            // updateToolActiveStates.
            btn.setActiveState(toolManager.getActiveTool() == tool);
            toolButtons.add(btn);
            this.addRenderableWidget(btn);
            toolStartY += btnSize + toolGap;
        }

        // Compact Top Bar System Actions (Icon-focused and collapsible)
        int topBarY = 2;
        int actBtnSize = 18;

        // Screens narrower than 560 pixels switch wide buttons to 18-pixel icon-only versions;
        // curX advances by each button's width plus a 2-pixel gap, or 6 pixels between groups.
        boolean isCompact = this.width < 560;
        int curX = 96; // Unified horizontal flow track

        btnProjects = new CadIconButton(curX, topBarY, isCompact ? 18 : 44, actBtnSize, isCompact ? "📁" : "📁 " + I18n.get("architect.gui.projects"), Component.literal(I18n.get("architect.gui.projects_tooltip")), b -> {
            openProjectManagerModal();
        });
        curX += btnProjects.getWidth() + 2;

        btnImportWorld = new CadIconButton(curX, topBarY, isCompact ? 18 : 38, actBtnSize, isCompact ? "📥" : "📥 " + I18n.get("architect.gui.import_world"), Component.literal(I18n.get("architect.gui.import_world_tooltip")), b -> {
            openWorldImportModal();
        });
        curX += btnImportWorld.getWidth() + 2;

        btnExportWorld = new CadIconButton(curX, topBarY, isCompact ? 18 : 44, actBtnSize, isCompact ? "⚡" : "⚡ " + I18n.get("architect.gui.export_world"), Component.literal(I18n.get("architect.gui.export_world_tooltip")), b -> {
            openWorldExportModal();
        });
        curX += btnExportWorld.getWidth() + 6;

        btnUndo = new CadIconButton(curX, topBarY, actBtnSize, actBtnSize, "\u2b8c", Component.literal(I18n.get("architect.gui.undo_tooltip")), b -> {
            historyManager.undo(volume);
        });
        curX += actBtnSize + 2;

        btnRedo = new CadIconButton(curX, topBarY, actBtnSize, actBtnSize, "\u2b8e", Component.literal(I18n.get("architect.gui.redo_tooltip")), b -> {
            historyManager.redo(volume);
        });
        curX += actBtnSize + 2;

        // Records every existing voxel as a change to air in one action and pushes it before
        // volume.clear(), because the old states must be read while the voxels still exist.
        btnClear = new CadIconButton(curX, topBarY, actBtnSize, actBtnSize, "🗑", Component.literal(I18n.get("architect.gui.clear_tooltip")), b -> {
            HistoryManager.VoxelAction clearAction = new HistoryManager.VoxelAction("Clear All");
            for (VoxelVolume.VoxelEntry e : volume.getAllVoxels()) clearAction.addDelta(e.x, e.y, e.z, e.state, Blocks.AIR.defaultBlockState());
            historyManager.pushAction(clearAction);
            volume.clear();
        });
        curX += actBtnSize + 6;

        // Grid toggle updates its own highlight directly rather than through updateModeButtons.
        btnGrid = new CadIconButton(curX, topBarY, actBtnSize, actBtnSize, "⊞", Component.literal(I18n.get("architect.gui.grid_tooltip")), b -> {
            showGrid = !showGrid;
            btnGrid.setActiveState(showGrid);
        });
        btnGrid.setActiveState(showGrid);
        curX += actBtnSize + 2;

        String wireInit = blockWireframe ? (isCompact ? "▦" : I18n.get("architect.gui.wireframe_lines")) : (isCompact ? "⬜" : I18n.get("architect.gui.wireframe_smooth"));
        btnBlockWireframe = new CadIconButton(curX, topBarY, isCompact ? 18 : 38, actBtnSize, wireInit, Component.literal(I18n.get("architect.gui.wireframe_tooltip")), b -> {
            blockWireframe = !blockWireframe;
            updateModeButtons();
        });
        btnBlockWireframe.setActiveState(blockWireframe);
        curX += btnBlockWireframe.getWidth() + 2;

        // Label shows the edge length of the cubic canvas, e.g. "16³".
        String dimLabel = volume.getSizeX() + "³";
        btnDim = new CadIconButton(curX, topBarY, 24, actBtnSize, dimLabel, Component.literal(I18n.get("architect.gui.canvas_size_tooltip")), b -> {
            // Changing size clears the selection, resets the floor and wipes undo history, then
            // rebuilds the widgets so this label updates. Sizes cycle 16 → 24 → 32 → 16, and any
            // other current size jumps back to 16.
            selectionManager.clearSelection(volume, historyManager);
            int cur = volume.getSizeX();
            int next = (cur == 16) ? 24 : (cur == 24 ? 32 : 16);
            volume.resize(next, next, next);
            this.gridElevationY = 0;
            historyManager.clear();
            initUiComponents();
        });
        // Fixed 26-pixel step for the 24-wide size button, and 34 for the 28-wide floor button
        // below.
        curX += 26;

        btnGridY = new CadIconButton(curX, topBarY, 28, actBtnSize, "Y:" + gridElevationY, Component.literal(I18n.get("architect.gui.grid_y_tooltip")), b -> {
            // Left-click raises the floor by one, capped at sizeY-1 (15 on a 16³ canvas);
            // right-click lowers it, floored at 0.
            gridElevationY = Math.min(volume.getSizeY() - 1, gridElevationY + 1);
            updateModeButtons();
        });
        btnGridY.setOnRightClick(b -> {
            gridElevationY = Math.max(0, gridElevationY - 1);
            updateModeButtons();
        });
        curX += 34;

        // Orientation Control button (Compact & Dynamic)
        btnOrientation = new CadIconButton(curX, topBarY, isCompact ? 18 : 74, actBtnSize, getOrientationLabel(isCompact), Component.literal(I18n.get("architect.gui.orientation")), b -> {
            // Left-click rotates the placement orientation clockwise, right-click toggles the
            // top/bottom half; both act on the shared BlockOrientationManager instance.
            BlockOrientationManager.getInstance().rotateClockwise();
            updateModeButtons();
        });
        btnOrientation.setOnRightClick(b -> {
            BlockOrientationManager.getInstance().toggleHalf();
            updateModeButtons();
        });
        btnOrientation.setDynamicTooltip(this::getOrientationTooltip);
        curX += btnOrientation.getWidth() + 2;

        // Brush Scope Control button (Compact & Dynamic)
        btnBrushScope = new CadIconButton(curX, topBarY, isCompact ? 18 : 46, actBtnSize, getBrushScopeLabel(isCompact), Component.literal(I18n.get("architect.brush.scope.title")), b -> {
            // Each click advances the brush scope to the next value; the label is refreshed
            // afterwards.
            toolManager.cycleBrushScope();
            updateModeButtons();
        });
        btnBrushScope.setDynamicTooltip(this::getBrushScopeTooltip);
        curX += btnBrushScope.getWidth() + 2;

        // Brush Color Mode button (Compact & Dynamic)
        btnColorMode = new CadIconButton(curX, topBarY, isCompact ? 18 : 58, actBtnSize, getColorModeLabel(isCompact), Component.literal(I18n.get("architect.brush.colormode.title")), b -> {
            // Left-click cycles the colour mode; right-click opens the full mode menu anchored 2
            // pixels below the button.
            toolManager.cycleBrushColorMode();
            updateModeButtons();
        });
        btnColorMode.setDynamicTooltip(this::getColorModeTooltip);
        btnColorMode.setOnRightClick(b -> toggleColorModeFlyout(b.getX(), b.getY() + b.getHeight() + 2));

        // Top-bar buttons are only added once all are built; addition order is also their widget
        // order.
        this.addRenderableWidget(btnProjects);
        this.addRenderableWidget(btnImportWorld);
        this.addRenderableWidget(btnExportWorld);
        this.addRenderableWidget(btnUndo);
        this.addRenderableWidget(btnRedo);
        this.addRenderableWidget(btnClear);
        this.addRenderableWidget(btnGrid);
        this.addRenderableWidget(btnBlockWireframe);
        this.addRenderableWidget(btnDim);
        this.addRenderableWidget(btnGridY);
        this.addRenderableWidget(btnOrientation);
        this.addRenderableWidget(btnBrushScope);
        this.addRenderableWidget(btnColorMode);

        // The palette studio switch is right-aligned, 6 pixels from the edge, and replaces this
        // screen with BlockFinderScreen.
        int switchW = isCompact ? 22 : 64;
        this.addRenderableWidget(new CadIconButton(this.width - switchW - 6, topBarY, switchW, actBtnSize, isCompact ? "🎨" : "🎨 " + I18n.get("architect.gui.palette_studio"), Component.literal(I18n.get("architect.gui.palette_studio_tooltip")), b -> {
            Minecraft.getInstance().setScreen(new BlockFinderScreen());
        }));
    }

    /**
     * Assumes toolButtons holds one button per VoxelTool in values() order, as built in
     * initUiComponents.
     */
    private void updateToolActiveStates() {
        VoxelTool[] tools = VoxelTool.values();
        for (int i = 0; i < toolButtons.size(); i++) {
            VoxelTool tool = tools[i];
            toolButtons.get(i).setActiveState(toolManager.getActiveTool() == tool);
        }
    }

    /**
     * Left empty so the screen's default background is not drawn; render paints its own
     * full-screen fill instead.
     */
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Also empty, so nothing is drawn through this signature either.
     */
    public void renderBackground(GuiGraphics guiGraphics) {
    }

    /**
     * Draws in layers: the viewport and marquee clipped to the workspace, then a depth clear, then
     * the panels, transform bar, dock, status bar, widgets, flyout and finally any modal on top.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draw elegant base workspace background pane
        guiGraphics.fill(0, 0, this.width, this.height, ArchitectTheme.BG_VIEWPORT);

        int bottomSectionHeight = DOCK_HEIGHT + STATUS_BAR_HEIGHT;
        int bottomY = this.height - bottomSectionHeight;

        // Draw 3D Voxel Desk Viewport centered in workspace
        int viewportCenterX = (30 + this.width) / 2;
        // The viewport centre sits midway between the left toolbar edge (x=30) and the right edge,
        // and between the top bar and the dock; e.g. a width of 854 gives x=442.
        int viewportCenterY = (TOP_BAR_HEIGHT + bottomY) / 2;
        int maxDim = Math.max(volume.getSizeX(), Math.max(volume.getSizeY(), volume.getSizeZ()));
        // Fits the largest canvas dimension to about 100 pixels at zoom 1: a 16³ canvas gives 6.25
        // pixels per voxel, a 32³ canvas 3.125.
        float baseScale = 100.0f / maxDim * dioramaZoom;

        // Compute Raycast Hit under mouse cursor
        if (activeModal == null) {
            // The hit is recomputed every frame from the cursor; with a modal open it is forced to
            // a miss so clicks cannot reach the canvas through the dialog.
            currentHit = RaycastEngine.raycast(mouseX, mouseY, viewportCenterX, viewportCenterY, dioramaYaw, dioramaPitch, baseScale, dioramaPanX, dioramaPanY, gridElevationY, volume);
        } else {
            currentHit = VoxelHitResult.miss();
        }

        // Render 3D Preview in the background of the workspace area with scissor clipping
        BlockState activeBrushState = paletteDock.getActiveBlockState();
        // Clips the 3D view to the area right of the toolbar border and between the top bar and
        // the dock.
        guiGraphics.enableScissor(31, TOP_BAR_HEIGHT + 1, this.width, bottomY);
        ArchitectRenderer.renderViewport(guiGraphics, volume, toolManager, selectionManager, currentHit, viewportCenterX, viewportCenterY, dioramaYaw, dioramaPitch, dioramaZoom, dioramaPanX, dioramaPanY, showGrid, gridElevationY, activeBrushState, blockWireframe);

        // Draw 2D screen-space selection marquee overlay
        if (selectionManager.isMarquee2DDragging()) {
            double[] rect = selectionManager.getMarquee2DRect();
            if (rect != null) {
                int rx1 = (int)rect[0];
                int ry1 = (int)rect[1];
                int rx2 = (int)rect[2];
                int ry2 = (int)rect[3];
                
                // VISIBLE_2D draws in cyan, the other 2D modes in amber; the fill is a translucent
                // version of the border colour.
                int fillColor = selectionManager.getSelectMode() == CadSelectionManager.SelectMode.VISIBLE_2D ? 0x3300E5FF : 0x33FFCC00;
                int borderColor = selectionManager.getSelectMode() == CadSelectionManager.SelectMode.VISIBLE_2D ? 0xFF00E5FF : 0xFFFFCC00;
                
                guiGraphics.fill(rx1, ry1, rx2, ry2, fillColor);
                guiGraphics.renderOutline(rx1, ry1, rx2 - rx1, ry2 - ry1, borderColor);
            }
        }
        guiGraphics.disableScissor();

        // Clear depth buffer to prevent UI components (such as palette dock items) from being depth-culled by the isometric viewport
        guiGraphics.flush();
        // Pending draws are flushed before the depth buffer is cleared, so the viewport is
        // finished first and the flat UI drawn afterwards is not hidden behind voxel depth.
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);

        // Top Header Bar (Pro CAD Footprint + Icon Clusters)
        guiGraphics.fill(0, 0, this.width, TOP_BAR_HEIGHT, ArchitectTheme.PANEL_HEADER_BG);
        guiGraphics.fill(0, TOP_BAR_HEIGHT, this.width, TOP_BAR_HEIGHT + 1, ArchitectTheme.PANEL_BORDER);
        
        // Scale down main CAD Title to save space
        guiGraphics.pose().pushPose();
        // Title text is drawn at 80% scale inside its own pose push/pop so the scale does not leak
        // into later drawing.
        guiGraphics.pose().translate(6.0f, 6.0f, 0.0f);
        guiGraphics.pose().scale(0.8f, 0.8f, 1.0f);
        guiGraphics.drawString(font, "3D ARCHITECT", 0, 0, ArchitectTheme.TEXT_PRIMARY, false); 
        guiGraphics.drawString(font, "v2.14.0", 72, 0, ArchitectTheme.ACCENT_CYAN, false);
        guiGraphics.pose().popPose();

        // Left Tool Docker Bar (LEFT CONTEXT TOOLBAR) background
        guiGraphics.fill(0, TOP_BAR_HEIGHT + 1, 30, bottomY, ArchitectTheme.PANEL_BG);
        // One-pixel border separating the left toolbar from the viewport, matching the scissor's
        // left edge at x=31.
        guiGraphics.fill(30, TOP_BAR_HEIGHT + 1, 31, bottomY, ArchitectTheme.PANEL_BORDER);

        // CAD Transform Bar & Action Buffer Panel (Draw above palette dock)
        if (toolManager.getActiveTool() == VoxelTool.SELECT && selectionManager.hasSelection()) {
            // The transform bar sits 21 pixels above the dock and only exists while Select is
            // active with a selection; mouseClicked uses the same condition and offset for
            // hit-testing.
            renderCadTransformBar(guiGraphics, bottomY - 21, mouseX, mouseY);
        }

        // Draw Multi-Palette Dock directly above status bar
        guiGraphics.fill(0, bottomY, this.width, bottomY + DOCK_HEIGHT, ArchitectTheme.PANEL_BG);
        guiGraphics.fill(0, bottomY, this.width, bottomY + 1, ArchitectTheme.PANEL_BORDER); // Top rim highlight

        // The dock's origin and width (x=32, y=bottomY+2, width-32) must match the values passed
        // to its mouseClicked and mouseScrolled.
        paletteDock.render(guiGraphics, 32, bottomY + 2, this.width - 32, mouseX, mouseY);

        // Draw 13px bottom status bar with high contrast text
        int statusY = this.height - STATUS_BAR_HEIGHT;
        // The status bar uses its own fixed colour rather than a theme constant.
        guiGraphics.fill(0, statusY, this.width, this.height, 0xFF101217);
        guiGraphics.fill(0, statusY, this.width, statusY + 1, ArchitectTheme.PANEL_BORDER); // Crisp status top divider
        renderStatusBar(guiGraphics, statusY);

        // Widgets are drawn after the panels so the buttons appear above their backgrounds.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // Render context flyout menu overlay on top of ALL layers
        if (flyoutMenu.isOpen()) {
            // Flyout and modal come last so they overlay everything, including widgets.
            flyoutMenu.render(guiGraphics, mouseX, mouseY, this.font);
        }

        // Render active modal dialog layer on top of ALL layers
        if (activeModal != null) {
            activeModal.render(guiGraphics, mouseX, mouseY, this.width, this.height, this.font);
        }
    }

    /**
     * Draws a fixed 392-pixel bar of 13 buttons laid out left to right with 2-pixel gaps; the
     * label array and width array must stay index-aligned with each other and with the width array
     * and switch in handleCadTransformClick.
     */
    private void renderCadTransformBar(GuiGraphics guiGraphics, int barY, int mouseX, int mouseY) {
        int barH = 19;
        int barW = 392;
        int barX = 34;

        guiGraphics.fill(barX, barY, barX + barW, barY + barH, 0xEE1A1E27);
        guiGraphics.renderOutline(barX, barY, barW, barH, ArchitectTheme.ACCENT_CYAN);

        String dupStr = I18n.get("architect.cad.duplicate");
        String commitStr = I18n.get("architect.cad.commit");
        String delStr = I18n.get("architect.cad.delete");

        // The 13 widths total 348 pixels; with 2-pixel gaps and the 3-pixel start the last button
        // ends 375 pixels from barX, inside the 392-pixel bar.
        String[] labels = { "◀X-", "▶X+", "▲Y+", "▼Y-", "◀Z-", "▶Z+", "↻90°", "⇄X", "⇅Z", dupStr, commitStr, delStr, "✕" };
        int[] widths = { 24, 24, 24, 24, 24, 24, 30, 24, 24, 44, 42, 24, 16 };
        int curX = barX + 3;
        for (int i = 0; i < labels.length; i++) {
            int w = widths[i];
            int bx = curX;
            int by = barY + 2;
            int bh = barH - 4;
            // Hover uses the same rectangle as the click test, an inset of 2 pixels top and bottom
            // giving a 15-pixel button height.
            boolean hovered = mouseX >= bx && mouseX < bx + w && mouseY >= by && mouseY < by + bh;
            int bg = hovered ? 0xFF3D475B : 0xFF242A38;
            guiGraphics.fill(bx, by, bx + w, by + bh, bg);
            guiGraphics.renderOutline(bx, by, w, bh, hovered ? ArchitectTheme.ACCENT_CYAN : ArchitectTheme.PANEL_BORDER);
            
            // Draw scaled button text for compactness and clarity
            guiGraphics.pose().pushPose();
            // Centres the label by its scaled width: a 20-pixel string at 0.7 scale is 14 pixels,
            // so in a 24-pixel button it starts 5 pixels in.
            guiGraphics.pose().translate(bx + (w - font.width(labels[i]) * 0.7f) / 2.0f, by + 3.0f, 0.0f);
            guiGraphics.pose().scale(0.7f, 0.7f, 1.0f);
            guiGraphics.drawString(font, labels[i], 0, 0, hovered ? ArchitectTheme.TEXT_ACTIVE : ArchitectTheme.TEXT_PRIMARY, false);
            guiGraphics.pose().popPose();

            curX += w + 2;
        }
    }

    /**
     * Returns false only when the point is outside the bar; any press inside the bar is consumed,
     * including presses on the gaps between buttons, which trigger nothing.
     */
    private boolean handleCadTransformClick(double mouseX, double mouseY, int barY) {
        int barH = 19;
        int barW = 392;
        int barX = 34;
        if (mouseX < barX || mouseX >= barX + barW || mouseY < barY || mouseY >= barY + barH) return false;

        // Index i selects the action in the switch below and must match the label order in
        // renderCadTransformBar.
        int[] widths = { 24, 24, 24, 24, 24, 24, 30, 24, 24, 44, 42, 24, 16 };
        int curX = barX + 3;
        for (int i = 0; i < widths.length; i++) {
            int w = widths[i];
            int bx = curX;
            int by = barY + 2;
            int bh = barH - 4;
            if (mouseX >= bx && mouseX < bx + w && mouseY >= by && mouseY < by + bh) {
                // Trigger CAD tool buttons
                switch (i) {
                    // Moves and transforms take only the volume, while duplicate, commit, delete
                    // and clear also take the history manager.
                    case 0: selectionManager.translate(-1, 0, 0, volume); break; // ◀X-
                    case 1: selectionManager.translate(1, 0, 0, volume); break;  // ▶X+
                    case 2: selectionManager.translate(0, 1, 0, volume); break;  // ▲Y+
                    case 3: selectionManager.translate(0, -1, 0, volume); break; // ▼Y-
                    case 4: selectionManager.translate(0, 0, -1, volume); break; // ◀Z-
                    case 5: selectionManager.translate(0, 0, 1, volume); break;  // ▶Z+
                    case 6: selectionManager.rotateY(true, volume); break;       // ↻90°
                    case 7: selectionManager.flip(Direction.Axis.X, volume); break; // ⇄X
                    case 8: selectionManager.flip(Direction.Axis.Z, volume); break; // ⇅Z
                    case 9: selectionManager.duplicate(volume, historyManager); break; // Duplicate
                    case 10: selectionManager.commit(volume, historyManager); break;   // Commit
                    case 11: selectionManager.deleteSelected(volume, historyManager); break; // Delete
                    case 12: selectionManager.clearSelection(volume, historyManager); break; // Clear
                }
                return true;
            }
            curX += w + 2;
        }
        return true;
    }

    /**
     * Left side shows a hint for the active tool, with box-drawing tools showing the current
     * height offset once their first point is set; right side shows cursor coordinates, voxel
     * count and canvas size.
     */
    private void renderStatusBar(GuiGraphics guiGraphics, int statusY) {
        String leftHint = "";
        if (toolManager.getActiveTool() == VoxelTool.SELECT) {
            if (selectionManager.hasSelection()) {
                leftHint = I18n.get("architect.status.select_active", selectionManager.getSelectionTelemetry());
            } else {
                String modeName = selectionManager.getSelectMode().getLabel();
                leftHint = I18n.get("architect.status.select_idle", modeName);
            }
        } else if (toolManager.getActiveTool() == VoxelTool.PENCIL) {
            leftHint = I18n.get("architect.status.pencil");
        } else if (toolManager.getActiveTool() == VoxelTool.BRUSH) {
            leftHint = I18n.get("architect.status.brush");
        } else {
            if (toolManager.hasFirstPoint()) {
                leftHint = I18n.get("architect.status.box_drawing", toolManager.getBoxHeightOffset());
            } else {
                leftHint = I18n.get("architect.status.default");
            }
        }

        String coordText = "";
        // A voxel hit reports the hit cell and face; any other hit reports the ground placement
        // column X and Z.
        if (currentHit.isHit()) {
            if (currentHit.type == VoxelHitResult.HitType.VOXEL) {
                coordText = I18n.get("architect.status.voxel_hit", currentHit.hitX, currentHit.hitY, currentHit.hitZ, currentHit.hitFace.getName().toUpperCase());
            } else {
                coordText = I18n.get("architect.status.ground", currentHit.placeX, currentHit.placeZ);
            }
        } else {
            coordText = I18n.get("architect.status.canvas_idle");
        }

        String rightTelemetry = I18n.get("architect.status.telemetry", coordText, volume.getVoxelCount(), volume.getSizeX());

        // Text is drawn at 0.75 scale, so its width is scaled too before right-aligning it 6
        // pixels from the edge; the left hint is clipped 10 pixels short of that, but never to
        // less than 10 pixels wide.
        int textWidth = (int) (font.width(rightTelemetry) * 0.75f);
        int rightX = this.width - textWidth - 6;

        // Render Left Hint Bar (Scissored and Scaled down slightly for extreme cleanliness)
        guiGraphics.enableScissor(0, statusY, Math.max(10, rightX - 10), this.height);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(6.0f, statusY + 3, 0.0f);
        guiGraphics.pose().scale(0.75f, 0.75f, 1.0f);
        guiGraphics.drawString(font, leftHint, 0, 0, ArchitectTheme.TEXT_MUTED, false);
        guiGraphics.pose().popPose();
        guiGraphics.disableScissor();

        // Render Right Telemetry Counters directly onto the base canvas (Uncovered, Full-Opaque, Scaled down)
        guiGraphics.pose().pushPose();
        // The telemetry is drawn outside the scissor, so it is never clipped.
        guiGraphics.pose().translate(rightX, statusY + 3, 0.0f);
        guiGraphics.pose().scale(0.75f, 0.75f, 1.0f);
        guiGraphics.drawString(font, rightTelemetry, 0, 0, ArchitectTheme.ACCENT_CYAN, false);
        guiGraphics.pose().popPose();
    }

    /**
     * Gives the click to the first layer that claims it: modal, flyout, transform bar, palette
     * dock, widgets, and only then the viewport.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Intercept click events when modal is opened
        if (activeModal != null) {
            // The modal's answer is returned even when it declines, so no click reaches the editor
            // while a modal is open.
            return activeModal.mouseClicked(mouseX, mouseY, button);
        }

        // Intercept flyout menu click events
        if (flyoutMenu.isOpen()) {
            // An open flyout only stops the click if it handles it; otherwise the click falls
            // through to the layers below.
            if (flyoutMenu.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }

        int bottomSectionHeight = DOCK_HEIGHT + STATUS_BAR_HEIGHT;
        int bottomY = this.height - bottomSectionHeight;

        // Check selection CAD Transform Bar button click
        if (toolManager.getActiveTool() == VoxelTool.SELECT && selectionManager.hasSelection()) {
            // Only rows in the 21-pixel band above the dock are tested, matching where render
            // draws the bar.
            if (mouseY >= bottomY - 21 && mouseY < bottomY) {
                if (handleCadTransformClick(mouseX, mouseY, bottomY - 21)) {
                    return true;
                }
            }
        }

        // Check palette dock slot swatches click
        if (mouseY >= bottomY && mouseY < bottomY + DOCK_HEIGHT) {
            if (paletteDock.mouseClicked(mouseX, mouseY, button, 32, bottomY + 2, this.width - 32)) {
                return true;
            }
        }

        // Top-bar and toolbar widgets get the click before the viewport so a button press never
        // also edits the canvas.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;

        // Viewport is everything right of the toolbar between the top bar and the dock; clicks
        // elsewhere that nothing claimed return false.
        boolean inViewport = mouseX > 30 && mouseY > TOP_BAR_HEIGHT && mouseY < bottomY;

        if (inViewport) {
            this.lastMouseX = mouseX;
            this.lastMouseY = mouseY;

            // Middle press starts a pan and right press an orbit; whether either was a click is
            // decided on release from the dragged flags.
            if (button == 2) {
                isMiddleDown = true;
                middleStartX = mouseX;
                middleStartY = mouseY;
                hasMiddleDragged = false;
                isPanning = true;
                return true;
            } else if (button == 1) {
                isRightDown = true;
                rightStartX = mouseX;
                rightStartY = mouseY;
                hasRightDragged = false;
                isOrbiting = true;
                return true;
            } else if (button == 0) {
                // Alt with left press orbits instead of using the tool; the start position and
                // dragged flag are not recorded on this path.
                if (hasAltDown()) {
                    isOrbiting = true;
                    isLeftDown = true;
                    return true;
                }
                isLeftDown = true;
                leftStartX = mouseX;
                leftStartY = mouseY;
                hasLeftDragged = false;

                // In Select mode a left press always starts a marquee, even on a miss; Shift is
                // passed so the manager can add to the existing selection.
                if (toolManager.getActiveTool() == VoxelTool.SELECT) {
                    if (selectionManager.getSelectMode() == CadSelectionManager.SelectMode.BOX_3D) {
                        // The 3D marquee anchors on the hit voxel itself or, for a non-voxel hit,
                        // on the placement cell; a miss falls back to 0,0,0.
                        int tx = currentHit.isHit() ? (currentHit.type == VoxelHitResult.HitType.VOXEL ? currentHit.hitX : currentHit.placeX) : 0;
                        int ty = currentHit.isHit() ? (currentHit.type == VoxelHitResult.HitType.VOXEL ? currentHit.hitY : currentHit.placeY) : 0;
                        int tz = currentHit.isHit() ? (currentHit.type == VoxelHitResult.HitType.VOXEL ? currentHit.hitZ : currentHit.placeZ) : 0;
                        selectionManager.start3DMarquee(tx, ty, tz, hasShiftDown(), volume, historyManager);
                        return true;
                    } else {
                        selectionManager.start2DMarquee(mouseX, mouseY, hasShiftDown(), volume, historyManager);
                        return true;
                    }
                }

                // Other tools act only when the cursor hits something; the press is still consumed
                // on a miss. The placed cell and time are recorded so a pencil drag does not
                // repeat this cell.
                if (currentHit.isHit()) {
                    BlockState activeState = paletteDock.getActiveBlockState();
                    List<BlockState> activePalette = paletteDock.getActiveSlotBlockStates();
                    toolManager.handlePrimaryClick(currentHit, activeState, activePalette, volume, historyManager);
                    lastPlacedX = currentHit.placeX;
                    lastPlacedY = currentHit.placeY;
                    lastPlacedZ = currentHit.placeZ;
                    lastDragPlaceTime = System.currentTimeMillis();
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Ends a 2D marquee: a drag shorter than 3 pixels counts as a click on one block, otherwise
     * the rectangle is resolved against a model-view matrix built from the current camera.
     */
    private void finishScreenMarquee() {
        if (!selectionManager.isMarquee2DDragging()) return;
        double[] rect = selectionManager.getMarquee2DRect();
        // Short-click case: a voxel hit selects just that block, Shift passed for both flags; a
        // miss without Shift clears the selection, and with Shift leaves it. The marquee is then
        // cancelled instead of finished.
        if (rect != null && Math.hypot(rect[2] - rect[0], rect[3] - rect[1]) < 3.0) {
            // It's a short click! Select exactly the block under the mouse cursor
            if (currentHit.isHit() && currentHit.type == VoxelHitResult.HitType.VOXEL) {
                BlockState hitState = volume.getBlock(currentHit.hitX, currentHit.hitY, currentHit.hitZ);
                selectionManager.selectSingle(currentHit.hitX, currentHit.hitY, currentHit.hitZ, hitState, hasShiftDown(), hasShiftDown(), volume, historyManager);
            } else if (!hasShiftDown()) {
                selectionManager.clearSelection(volume, historyManager);
            }
            selectionManager.cancelMarquee();
            return;
        }

        // Standard marquee finish calculation
        int bottomSectionHeight = DOCK_HEIGHT + STATUS_BAR_HEIGHT;
        // Same viewport centre and scale as render computes.
        int bottomY = this.height - bottomSectionHeight;
        int viewportCenterX = (30 + this.width) / 2;
        int viewportCenterY = (TOP_BAR_HEIGHT + bottomY) / 2;
        int maxDim = Math.max(volume.getSizeX(), Math.max(volume.getSizeY(), volume.getSizeZ()));
        float baseScale = 100.0f / maxDim * dioramaZoom;
        
        // Pivots on the horizontal centre of the canvas at floor height 0; e.g. a 16³ canvas
        // pivots on (8, 0, 8).
        float cx = volume.getSizeX() / 2.0f;
        float cy = 0;
        float cz = volume.getSizeZ() / 2.0f;
        
        Matrix4f modelView = new Matrix4f();
        // Matrix steps in order: move to the panned viewport centre at depth 300, scale with Y
        // negated so world up maps to screen up, apply pitch then yaw, then shift the canvas so
        // its pivot sits at the origin.
        modelView.translate(viewportCenterX + dioramaPanX, viewportCenterY + dioramaPanY, 300.0f);
        modelView.scale(baseScale, -baseScale, baseScale);
        modelView.rotate(Axis.XP.rotationDegrees(dioramaPitch));
        modelView.rotate(Axis.YP.rotationDegrees(dioramaYaw));
        modelView.translate(-cx, -cy, -cz);
        
        // The raw camera values are passed alongside the matrix.
        selectionManager.finish2DMarquee(modelView, viewportCenterX, viewportCenterY, dioramaYaw, dioramaPitch, baseScale, dioramaPanX, dioramaPanY, gridElevationY, volume);
    }

    /**
     * Release completes what the press began: finishing marquees, and for right and middle presses
     * that did not drag, the tool's secondary action or the block sampler.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // As with clicks, the modal's answer is returned and the editor sees nothing.
        if (activeModal != null) {
            return activeModal.mouseReleased(mouseX, mouseY, button);
        }

        int bottomSectionHeight = DOCK_HEIGHT + STATUS_BAR_HEIGHT;
        int bottomY = this.height - bottomSectionHeight;
        boolean inViewport = mouseX > 30 && mouseY > TOP_BAR_HEIGHT && mouseY < bottomY;

        if (button == 0) {
            // A Select release closes whichever marquee is in progress, 3D before 2D; all tools
            // then reset the left-button state and forget the last placed cell.
            if (isLeftDown) {
                if (toolManager.getActiveTool() == VoxelTool.SELECT) {
                    if (selectionManager.isMarquee3DDragging()) {
                        selectionManager.finish3DMarquee(volume);
                    } else if (selectionManager.isMarquee2DDragging()) {
                        finishScreenMarquee();
                    }
                }
                isLeftDown = false;
                hasLeftDragged = false;
                lastPlacedX = -1;
                lastPlacedY = -1;
                lastPlacedZ = -1;
            }
            // Orbit ends on left release only if Alt is still held at that moment.
            if (hasAltDown()) {
                isOrbiting = false;
            }
        }

        if (button == 1 && isRightDown) {
            // Right release counts as a click only if it moved no more than 3 pixels, landed in
            // the viewport and Select is not active; orbit state is cleared either way.
            if (toolManager.getActiveTool() != VoxelTool.SELECT && !hasRightDragged && inViewport) {
                toolManager.handleSecondaryClick(currentHit, volume, historyManager);
            }
            isRightDown = false;
            hasRightDragged = false;
            isOrbiting = false;
        }

        if (button == 2 && isMiddleDown) {
            // Middle release without dragging samples the block under the cursor into the active
            // dock slot; only a voxel hit is sampled.
            if (!hasMiddleDragged && inViewport) {
                if (currentHit.isHit() && currentHit.type == VoxelHitResult.HitType.VOXEL) {
                    Block sampled = volume.getBlock(currentHit.hitX, currentHit.hitY, currentHit.hitZ).getBlock();
                    paletteDock.setActiveSlotBlock(sampled);
                }
            }
            isMiddleDown = false;
            hasMiddleDragged = false;
            isPanning = false;
        }

        // Super is always called so widget release handling still runs.
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Left drag with Alt orbits, otherwise it grows a marquee or paints with the pencil; right
     * drag orbits and middle drag pans.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (activeModal != null) {
            return activeModal.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }

        if (isLeftDown) {
            if (hasAltDown()) {
                // 0.75 degrees per pixel, so a 40-pixel sideways drag turns the view 30 degrees;
                // pitch is clamped to ±85.
                dioramaYaw += (float) (mouseX - lastMouseX) * 0.75f;
                dioramaPitch += (float) (mouseY - lastMouseY) * 0.75f;
                dioramaPitch = Math.max(-85.0f, Math.min(85.0f, dioramaPitch));
                this.lastMouseX = mouseX;
                this.lastMouseY = mouseY;
                return true;
            }

            if (toolManager.getActiveTool() == VoxelTool.SELECT) {
                if (selectionManager.isMarquee3DDragging()) {
                    if (currentHit.isHit()) {
                        // A 3D marquee extends only when the cursor hits something, using the same
                        // voxel-or-placement-cell rule as its start.
                        int tx = currentHit.type == VoxelHitResult.HitType.VOXEL ? currentHit.hitX : currentHit.placeX;
                        int ty = currentHit.type == VoxelHitResult.HitType.VOXEL ? currentHit.hitY : currentHit.placeY;
                        int tz = currentHit.type == VoxelHitResult.HitType.VOXEL ? currentHit.hitZ : currentHit.placeZ;
                        selectionManager.update3DMarquee(tx, ty, tz);
                    }
                    this.lastMouseX = mouseX;
                    this.lastMouseY = mouseY;
                    return true;
                } else if (selectionManager.isMarquee2DDragging()) {
                    selectionManager.update2DMarquee(mouseX, mouseY);
                    this.lastMouseX = mouseX;
                    this.lastMouseY = mouseY;
                    return true;
                }
            }

            // Pencil places while dragging only when the placement cell differs from the last one
            // and at least 75 ms have passed; other tools do nothing on left drag here.
            if (toolManager.getActiveTool() == VoxelTool.PENCIL) {
                if (currentHit.isHit() && (currentHit.placeX != lastPlacedX || currentHit.placeY != lastPlacedY || currentHit.placeZ != lastPlacedZ)) {
                    long now = System.currentTimeMillis();
                    // A drag that moves to a new cell within 75 ms is skipped, and that cell is
                    // placed on a later drag event only if the cursor is still in a new cell by
                    // then.
                    if (now - lastDragPlaceTime >= 75) { // Throttle drag placement
                        BlockState activeState = paletteDock.getActiveBlockState();
                        List<BlockState> activePalette = paletteDock.getActiveSlotBlockStates();
                        toolManager.handlePrimaryClick(currentHit, activeState, activePalette, volume, historyManager);
                        lastPlacedX = currentHit.placeX;
                        lastPlacedY = currentHit.placeY;
                        lastPlacedZ = currentHit.placeZ;
                        lastDragPlaceTime = now;
                    }
                }
            }
        }

        // Right drag rotates the camera immediately; crossing 3 pixels from the press point marks
        // it as a drag so release will not fire the secondary action.
        if (isRightDown) {
            if (Math.hypot(mouseX - rightStartX, mouseY - rightStartY) > 3.0) {
                hasRightDragged = true;
            }
            dioramaYaw += (float) (mouseX - lastMouseX) * 0.75f;
            dioramaPitch += (float) (mouseY - lastMouseY) * 0.75f;
            dioramaPitch = Math.max(-85.0f, Math.min(85.0f, dioramaPitch));
            this.lastMouseX = mouseX;
            this.lastMouseY = mouseY;
            return true;
        }

        if (isMiddleDown) {
            // Middle drag pans one screen pixel per pixel of movement; beyond 4 pixels from the
            // press point, release no longer samples a block.
            if (Math.hypot(mouseX - middleStartX, mouseY - middleStartY) > 4.0) {
                hasMiddleDragged = true;
            }
            dioramaPanX += (float) (mouseX - lastMouseX);
            dioramaPanY += (float) (mouseY - lastMouseY);
            this.lastMouseX = mouseX;
            this.lastMouseY = mouseY;
            return true;
        }

        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Scrolling goes to the modal if open, then to the dock, then adjusts a pending shape's height
     * with Shift, and otherwise zooms; outside a modal it always returns true.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        double delta = scrollY;
        if (activeModal != null) {
            return activeModal.mouseScrolled(mouseX, mouseY, delta);
        }

        int bottomSectionHeight = DOCK_HEIGHT + STATUS_BAR_HEIGHT;
        int bottomY = this.height - bottomSectionHeight;

        if (mouseY >= bottomY && mouseY < bottomY + DOCK_HEIGHT) {
            if (paletteDock.mouseScrolled(mouseX, mouseY, delta, 32, bottomY + 2, this.width - 32)) {
                return true;
            }
        }

        // Shift-scroll changes a pending shape's height by one step per event, using only the sign
        // of the scroll amount.
        if (toolManager.hasFirstPoint() && hasShiftDown()) {
            toolManager.adjustHeight((int) Math.signum(delta));
            return true;
        }

        // Each notch multiplies or divides zoom by 1.12, clamped to 0.35..3.5; from 1.0 about
        // eleven notches up reach 3.48 and the next hits the cap.
        if (delta > 0) {
            dioramaZoom = Math.min(3.5f, dioramaZoom * 1.12f);
        } else if (delta < 0) {
            dioramaZoom = Math.max(0.35f, dioramaZoom / 1.12f);
        }
        return true;
    }

    /**
     * Keys are checked in a fixed priority: modal, undo/redo, Select-mode shortcuts, palette
     * slots, shape height, floor, orientation, colour mode, then tool switching; the first match
     * returns, so earlier groups take keys from later ones.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Intercept keyboard keys when modal is open
        if (activeModal != null) {
            return activeModal.keyPressed(keyCode, scanCode, modifiers);
        }

        // Undo/Redo keys
        if (hasControlDown()) {
            // Ctrl+Shift+Z redoes; plain Ctrl+Z undoes.
            if (keyCode == GLFW.GLFW_KEY_Z) { // Ctrl + Z
                if (hasShiftDown()) historyManager.redo(volume);
                else historyManager.undo(volume);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_Y) { // Ctrl + Y
                historyManager.redo(volume);
                return true;
            }
        }

        // Selection CAD Key Shortcuts
        if (toolManager.getActiveTool() == VoxelTool.SELECT) {
            // While Select is active, the arrows, PageUp/PageDown, R, Delete/Backspace and Enter
            // act on the selection and return before the floor and orientation handlers further
            // down.
            if (hasControlDown()) {
                if (keyCode == GLFW.GLFW_KEY_D) { // Ctrl + D (Duplicate)
                    selectionManager.duplicate(volume, historyManager);
                    return true;
                }
                if (keyCode == GLFW.GLFW_KEY_A) { // Ctrl + A (Select All)
                    selectionManager.selectAll(volume, historyManager);
                    return true;
                }
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER) { // Enter (Commit)
                selectionManager.commit(volume, historyManager);
                return true;
            }
            // Left/Right move the selection along X; Up/Down move it along Z, with Up going
            // towards -Z.
            if (keyCode == GLFW.GLFW_KEY_LEFT) { // Left (Translate -X)
                selectionManager.translate(-1, 0, 0, volume);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_RIGHT) { // Right (Translate +X)
                selectionManager.translate(1, 0, 0, volume);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_UP) { // Up (Translate -Z)
                selectionManager.translate(0, 0, -1, volume);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_DOWN) { // Down (Translate +Z)
                selectionManager.translate(0, 0, 1, volume);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_PAGE_UP) { // PageUp (Translate +Y)
                selectionManager.translate(0, 1, 0, volume);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_PAGE_DOWN) { // PageDown (Translate -Y)
                selectionManager.translate(0, -1, 0, volume);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_R) { // R (Rotate 90°)
                selectionManager.rotateY(true, volume);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_DELETE || keyCode == GLFW.GLFW_KEY_BACKSPACE) { // Delete or Backspace
                selectionManager.deleteSelected(volume, historyManager);
                return true;
            }
            // Escape cancels only when a selection exists; otherwise it falls through to the
            // shape-cancel and default Escape handling below.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE && selectionManager.hasSelection()) { // Esc (Cancel selection)
                selectionManager.cancel(volume);
                return true;
            }
        }

        // Top row Keys (1, 2, 3, 4, 5) for active multi-palette slots selection
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_5) {
            // Keys 1 to 5 select dock slots 0 to 4.
            int slotIndex = keyCode - GLFW.GLFW_KEY_1;
            paletteDock.selectSlot(slotIndex);
            return true;
        }

        // Height pull controls (E to raise up, Q to push down preview target layers)
        if (toolManager.hasFirstPoint()) {
            // E and Q change a pending shape's height only once a first point is set; otherwise E
            // falls through to the Extrude shortcut below.
            if (keyCode == GLFW.GLFW_KEY_E) {
                toolManager.adjustHeight(1);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_Q) {
                toolManager.adjustHeight(-1);
                return true;
            }
        }

        // Floor Snapping Plane Elevation movement
        if (keyCode == GLFW.GLFW_KEY_PAGE_UP) { // Page UP construction floor
            // Same 0..sizeY-1 range as the floor button, reached only when Select is not active.
            gridElevationY = Math.min(volume.getSizeY() - 1, gridElevationY + 1);
            updateModeButtons();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_PAGE_DOWN) { // Page DOWN construction floor
            gridElevationY = Math.max(0, gridElevationY - 1);
            updateModeButtons();
            return true;
        }

        // Orientation shortcuts
        if (keyCode == GLFW.GLFW_KEY_R) { // R key - Rotate dynamic orientation clockwise!
            // R rotates the placement orientation here only outside Select mode, where R rotates
            // the selection instead.
            BlockOrientationManager.getInstance().rotateClockwise();
            updateModeButtons();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_T) { // T key - Toggle placement half (Top/Bottom)!
            BlockOrientationManager.getInstance().toggleHalf();
            updateModeButtons();
            return true;
        }

        // Brush Color Mode shortcut
        if (keyCode == GLFW.GLFW_KEY_C) { // C key - Cycle Brush Colour Mode
            // C cycles colour mode whatever tool is active.
            toolManager.cycleBrushColorMode();
            updateModeButtons();
            return true;
        }

        // Alphanumeric CAD Shortcuts
        if (toolManager.getActiveTool() == VoxelTool.SELECT && (keyCode == GLFW.GLFW_KEY_P || keyCode == GLFW.GLFW_KEY_B || keyCode == GLFW.GLFW_KEY_F || keyCode == GLFW.GLFW_KEY_L || keyCode == GLFW.GLFW_KEY_E || keyCode == GLFW.GLFW_KEY_S || keyCode == GLFW.GLFW_KEY_X)) {
            // Switching from Select to another tool by shortcut commits the selection and closes
            // the flyout first, matching what the toolbar buttons do.
            selectionManager.commit(volume, historyManager);
            flyoutMenu.close();
        }

        switch (keyCode) {
            case GLFW.GLFW_KEY_V: // V - Select
                toolManager.setActiveTool(VoxelTool.SELECT);
                updateToolActiveStates();
                return true;
            case GLFW.GLFW_KEY_B: // B - Brush (first press), Cycle Scope (subsequent presses)
                // First B press selects the brush; each later press while the brush is active
                // cycles its scope instead.
                if (toolManager.getActiveTool() == VoxelTool.BRUSH) {
                    toolManager.cycleBrushScope();
                } else {
                    toolManager.setActiveTool(VoxelTool.BRUSH);
                    updateToolActiveStates();
                }
                updateModeButtons();
                return true;
            case GLFW.GLFW_KEY_E: // E - Extrude
                toolManager.setActiveTool(VoxelTool.EXTRUDE);
                updateToolActiveStates();
                return true;
            case GLFW.GLFW_KEY_F: // F - Fill
                toolManager.setActiveTool(VoxelTool.BOX_FILL);
                updateToolActiveStates();
                return true;
            case GLFW.GLFW_KEY_L: // L - Line
                toolManager.setActiveTool(VoxelTool.LINE);
                updateToolActiveStates();
                return true;
            case GLFW.GLFW_KEY_O: // O - Toggle block wireframe
                blockWireframe = !blockWireframe;
                updateModeButtons();
                return true;
            case GLFW.GLFW_KEY_P: // P - Pencil
                toolManager.setActiveTool(VoxelTool.PENCIL);
                updateToolActiveStates();
                return true;
            case GLFW.GLFW_KEY_S: // S - Spray
                toolManager.setActiveTool(VoxelTool.SPRAY);
                updateToolActiveStates();
                return true;
            case GLFW.GLFW_KEY_X: // X - Erase
                toolManager.setActiveTool(VoxelTool.ERASER);
                updateToolActiveStates();
                return true;
            case GLFW.GLFW_KEY_ESCAPE: // Escape - cancel multi-point action shape
                // Escape cancels a pending multi-point shape if there is one; otherwise it reaches
                // the default screen handling, which normally closes the screen.
                if (toolManager.hasFirstPoint()) {
                    toolManager.cancelMultiPoint();
                    return true;
                }
                break;
        }

        // Keys nothing above claimed go to the default screen handling.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Auto-saves a non-empty volume once more than 1200 game ticks have passed since the last
     * attempt, about 60 seconds at 20 ticks per second; without a loaded level nothing is saved.
     */
    @Override
    public void tick() {
        super.tick();
        if (minecraft != null && minecraft.level != null) {
            long time = minecraft.level.getGameTime();
            if (time - lastAutoSaveTick > 1200L) { // Auto-save every ~60 seconds
                lastAutoSaveTick = time;
                // The timestamp advances even when the volume is empty, so an empty canvas is not
                // rechecked until the next interval.
                if (volume != null && volume.getVoxelCount() > 0) {
                    ArchitectProjectManager.autoSave(volume);
                }
            }
        }
    }

    /**
     * Saves a non-empty volume when the screen is closed or replaced, including when switching to
     * the palette studio.
     */
    @Override
    public void removed() {
        super.removed();
        if (volume != null && volume.getVoxelCount() > 0) {
            ArchitectProjectManager.autoSave(volume);
        }
    }

    /**
     * Typed characters go to the modal for its text fields when one is open.
     */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (activeModal != null) {
            return activeModal.charTyped(codePoint, modifiers);
        }
        return super.charTyped(codePoint, modifiers);
    }

    /**
     * Returning false keeps the game running while this screen is open instead of pausing it.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
