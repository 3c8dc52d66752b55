/*
 * Shows a centered modal dialog that takes the voxel volume being edited out into the world in
 * four ways, chosen by a tab row: a ghost projection kept by HologramManager, a live preview or
 * one-shot block placement sent to the server as a BuildPlacementPacket, a structure NBT file
 * written by ArchitectProjectManager, and a scrollable block count list. init must run before the
 * first render or click, because it sets dialogX and dialogY and builds the two text boxes the tab
 * handlers read. Each render method and its matching click handler recompute the same pixel
 * rectangles from dialogX, dialogY and fixed offsets, so a moved button must be changed in both
 * places. The anchor, rotation, display mode and status line are shared across tabs, and Escape,
 * the close mark, outside clicks and launching a projection, preview or build all hand control
 * back through onClose.
 */
package com.example.blockfinder.architect.ui;

import com.example.blockfinder.architect.ArchitectTheme;
import com.example.blockfinder.architect.hologram.HologramManager;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.storage.ArchitectProjectManager;
import com.example.blockfinder.network.BuildPlacementPacket;
import com.example.blockfinder.network.ModNetwork;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.lwjgl.glfw.GLFW;

public class WorldExportModal implements ArchitectModal {

    /**
     * The declaration order of the constants sets the left-to-right order of the tab row, and both
     * renderTabs and mouseClicked index tabs by their position in values(), so reordering
     * constants moves both the drawn tab and its hit box together.
     */
    public enum Tab {
        HOLOGRAM("Ghost Hologram"),
        DIRECT_BUILD("Direct In-World Build"),
        NBT_EXPORT("Structure NBT"),
        MATERIALS("Bill of Materials");

        public final String title;
        Tab(String title) { this.title = title; }
        /**
         * The translation key is built from the lowercased constant name, so DIRECT_BUILD looks up
         * architect.export.tab_direct_build; when that key has no translation the English title
         * given to the constant is shown instead.
         */
        public String getTitle() {
            String key = "architect.export.tab_" + this.name().toLowerCase();
            return I18n.exists(key) ? I18n.get(key) : title;
        }
    }

    /**
     * Chooses between the list of projections HologramManager already holds and the form that
     * creates a new one; init picks ACTIVE_LIST whenever at least one projection exists, otherwise
     * NEW, and uses the same key-or-fallback title scheme as Tab.
     */
    public enum HologramSubTab {
        ACTIVE_LIST("Active Projections"),
        NEW("New Projection");

        public final String title;
        HologramSubTab(String title) { this.title = title; }
        public String getTitle() {
            String key = "architect.export.subtab_" + this.name().toLowerCase();
            return I18n.exists(key) ? I18n.get(key) : title;
        }
    }

    /**
     * The canvas being exported; every tab reads it for voxel count, size or blocks, and it is
     * passed on to HologramManager and ArchitectProjectManager.
     */
    private final VoxelVolume volume;
    /**
     * Callback that dismisses the modal; it runs for the close mark, Escape, clicks outside the
     * dialog and after a projection, live preview or direct build is launched, but not after an
     * NBT export.
     */
    private final Runnable onClose;

    // Main dialog context
    private Tab currentTab = Tab.HOLOGRAM;
    /**
     * This starting value is replaced in init, which selects ACTIVE_LIST when HologramManager
     * already holds projections.
     */
    private HologramSubTab hologramSubTab = HologramSubTab.NEW;
    /**
     * init overwrites these with the same fixed 360 by 245 size, and dialogX and dialogY stay 0
     * until init centers the dialog, so hit tests before init use the top-left corner.
     */
    private int dialogWidth = 360;
    private int dialogHeight = 245;
    private int dialogX = 0;
    private int dialogY = 0;

    // Target Anchor Settings (Hologram & Direct Build)
    private BlockPos targetAnchor = BlockPos.ZERO;
    /**
     * Advanced in 90 degree steps by the rotation button, so it only takes 0, 90, 180 or 270; the
     * same value is used for new projections, for the live preview and for the direct build.
     */
    private int hologramRotation = 0; // 0, 90, 180, 270 degrees
    /**
     * Toggled between TRANSLUCENT and OPAQUE by the mode button and handed only to new
     * projections; the live preview and direct build ignore it.
     */
    private HologramManager.DisplayMode displayMode = HologramManager.DisplayMode.TRANSLUCENT;
    /**
     * Pushed to HologramManager when a projection is launched; the live preview turns bounding
     * boxes on regardless of this flag.
     */
    private boolean showBoundingBox = true;
    /**
     * Rebuilt on every init call; its text survives because init copies the old value into the new
     * box.
     */
    private EditBox projNameBox;

    // Filename Specifics (NBT Export)
    private EditBox nbtNameBox;

    // Scrollable Lists States
    private int activeProjectsScrollOffset = 0;

    // Bill of Materials State
    private List<ArchitectProjectManager.MaterialEntry> materialsList = new ArrayList<>();
    /**
     * Pixel offset into the materials list, moved in 18 pixel steps by mouseScrolled and kept
     * between 0 and the content height minus the visible height.
     */
    private int materialScrollOffset = 0;

    // Status notice
    private String statusMessage = "";
    /**
     * Status line colour in ARGB; an empty statusMessage hides the line entirely, and clicking any
     * tab clears it.
     */
    private int statusColor = 0xFFFFFFFF;

    /**
     * Runs before init, so it only computes data: the default anchor and the bill of materials.
     * Layout and text boxes wait for init.
     */
    public WorldExportModal(VoxelVolume volume, Runnable onClose) {
        this.volume = volume;
        this.onClose = onClose;

        // Default anchor to the block above where the player is looking (or current player position)
        Minecraft mc = Minecraft.getInstance();
        // With no player the anchor stays at BlockPos.ZERO. A block hit takes the block above the
        // targeted one, so the anchor sits on top of the looked-at surface; any other hit falls
        // back to the player's own block position.
        if (mc.player != null) {
            if (mc.hitResult != null && mc.hitResult.getType() == HitResult.Type.BLOCK) {
                targetAnchor = ((BlockHitResult) mc.hitResult).getBlockPos().above();
            } else {
                targetAnchor = mc.player.blockPosition();
            }
        }

        // Recalculate Bill of Materials immediately
        recalculateMaterials();
    }

    /**
     * Only the constructor calls this, so the list reflects the volume as it was when the modal
     * opened.
     */
    private void recalculateMaterials() {
        materialsList = ArchitectProjectManager.calculateBillOfMaterials(volume);
    }

    /**
     * Runs on each layout pass. The dialog is centered with integer halving, so an 854 by 480
     * screen gives dialogX 247 and dialogY 117; the text boxes are placed relative to that corner.
     */
    @Override
    public void init(int screenWidth, int screenHeight, Font font) {
        // Fixed dimensions centered in screen
        dialogWidth = 360;
        dialogHeight = 245;
        dialogX = (screenWidth - dialogWidth) / 2;
        dialogY = (screenHeight - dialogHeight) / 2;

        // Ensure default hologram subtab selects properly
        if (!HologramManager.getActiveProjects().isEmpty()) {
            hologramSubTab = HologramSubTab.ACTIVE_LIST;
        } else {
            hologramSubTab = HologramSubTab.NEW;
        }

        // Initialize Hologram Project Name Box
        String prevProj = projNameBox != null ? projNameBox.getValue() : I18n.get("architect.export.default_proj_name", HologramManager.getActiveProjects().size() + 1);
        projNameBox = new EditBox(font, dialogX + 80, dialogY + 66, 170, 16, Component.translatable("architect.export.proj_name_label"));
        projNameBox.setMaxLength(24);
        projNameBox.setValue(prevProj);

        // Initialize NBT Name Box
        String prevNbt = nbtNameBox != null ? nbtNameBox.getValue() : "architect_build";
        nbtNameBox = new EditBox(font, dialogX + 16, dialogY + 80, 210, 16, Component.translatable("architect.export.nbt_filename_label"));
        nbtNameBox.setMaxLength(32);
        nbtNameBox.setValue(prevNbt);
        // The NBT box starts focused, but keyPressed and charTyped only forward input to it while
        // the NBT tab is showing.
        nbtNameBox.setFocused(true); // Default input focus on type
    }

    /**
     * Draw order matters: backdrop, panel, header, tab row, tab body, then status line, so each
     * layer overdraws the previous ones. The close mark's 13 by 13 hover box matches the hit box
     * in mouseClicked.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, int screenWidth, int screenHeight, Font font) {
        // 1. Dynamic semi-transparent backdrop screen block darkening
        guiGraphics.fill(0, 0, screenWidth, screenHeight, 0xD0000000);

        // 2. Main Modal Background Panel (Dark Slate theme)
        guiGraphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, ArchitectTheme.PANEL_BG);
        guiGraphics.renderOutline(dialogX, dialogY, dialogWidth, dialogHeight, ArchitectTheme.ACCENT_CYAN);

        // 3. Native title header bar
        guiGraphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + 22, ArchitectTheme.PANEL_HEADER_BG);
        guiGraphics.fill(dialogX, dialogY + 22, dialogX + dialogWidth, dialogY + 23, ArchitectTheme.PANEL_BORDER);
        guiGraphics.drawString(font, I18n.get("architect.export.modal_title"), dialogX + 10, dialogY + 7, ArchitectTheme.TEXT_ACTIVE, false);

        // Close Button "✕" on header
        int closeX = dialogX + dialogWidth - 18;
        int closeY = dialogY + 5;
        boolean closeHover = mouseX >= closeX && mouseX < closeX + 13 && mouseY >= closeY && mouseY < closeY + 13;
        guiGraphics.drawString(font, "✕", closeX, closeY, closeHover ? ArchitectTheme.ACCENT_ORANGE : ArchitectTheme.TEXT_MUTED, false);

        // 4. Main Tab Row Bar
        renderTabs(guiGraphics, mouseX, mouseY, font);

        // 5. Render active sub-content based on selected Tab
        switch (currentTab) {
            case HOLOGRAM:
                renderHologramTab(guiGraphics, mouseX, mouseY, font);
                break;
            case DIRECT_BUILD:
                renderDirectBuildTab(guiGraphics, mouseX, mouseY, font);
                break;
            case NBT_EXPORT:
                renderNbtExportTab(guiGraphics, mouseX, mouseY, font);
                break;
            case MATERIALS:
                renderMaterialsTab(guiGraphics, mouseX, mouseY, font);
                break;
        }

        // 6. Notification status banner bar
        if (!statusMessage.isEmpty()) {
            // The status text is drawn at 80 percent scale; translating before scaling keeps its
            // position in unscaled screen pixels, 14 in from the left and 16 up from the bottom.
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(dialogX + 14, dialogY + dialogHeight - 16, 0);
            guiGraphics.pose().scale(0.8f, 0.8f, 1.0f);
            guiGraphics.drawString(font, statusMessage, 0, 0, statusColor, false);
            guiGraphics.pose().popPose();
        }
    }

    /**
     * Tab width is (dialogWidth - 16) / 4 = 86 pixels at the default size, and each tab is drawn
     * one pixel narrower to leave a gap; mouseClicked repeats this arithmetic for its hit tests,
     * so the two must change together.
     */
    private void renderTabs(GuiGraphics guiGraphics, int mouseX, int mouseY, Font font) {
        int tabY = dialogY + 24;
        int tabH = 18;
        Tab[] tabs = Tab.values();
        int tabW = (dialogWidth - 16) / tabs.length;

        for (int i = 0; i < tabs.length; i++) {
            Tab t = tabs[i];
            int tx = dialogX + 8 + (i * tabW);
            boolean selected = t == currentTab;
            boolean hovered = mouseX >= tx && mouseX < tx + tabW && mouseY >= tabY && mouseY < tabY + tabH;

            int bg = selected ? 0xFF0077B6 : (hovered ? 0xFF2A3242 : 0xFF181C26);
            guiGraphics.fill(tx, tabY, tx + tabW - 1, tabY + tabH, bg);
            guiGraphics.renderOutline(tx, tabY, tabW - 1, tabH, selected ? 0xFF90E0EF : 0xFF242A38);

            guiGraphics.pose().pushPose();
            String tabText = t.getTitle();
            // Centers the 0.72-scaled label: the scaled text width is subtracted from the tab
            // width before halving, and the scale is applied after the translate so the offset
            // stays in screen pixels.
            guiGraphics.pose().translate(tx + (tabW - font.width(tabText) * 0.72f) / 2f, tabY + 4.5f, 0);
            guiGraphics.pose().scale(0.72f, 0.72f, 1.0f);
            guiGraphics.drawString(font, tabText, 0, 0, selected ? 0xFFFFFFFF : (hovered ? ArchitectTheme.TEXT_ACTIVE : ArchitectTheme.TEXT_MUTED), false);
            guiGraphics.pose().popPose();
        }
    }

    /**
     * Two subtab buttons of (360 - 28) / 2 = 166 pixels sit side by side with a 2 pixel gap;
     * handleHologramClicks tests the same rectangles before delegating to the list or the form.
     */
    private void renderHologramTab(GuiGraphics guiGraphics, int mouseX, int mouseY, Font font) {
        // Selector for Hologram SubTab (Active Projections vs New Projection)
        int subTabY = dialogY + 45;
        int subTabH = 16;
        int subTabW = (dialogWidth - 28) / 2;

        int activeCount = HologramManager.getActiveProjects().size();
        String activeTitle = I18n.get("architect.export.subtab_active_format", activeCount);
        String newTitle = I18n.get("architect.export.subtab_new_title");

        // Sub-Tab 1: Active Projections
        int t1X = dialogX + 14;
        boolean sel1 = hologramSubTab == HologramSubTab.ACTIVE_LIST;
        boolean hov1 = mouseX >= t1X && mouseX < t1X + subTabW && mouseY >= subTabY && mouseY < subTabY + subTabH;
        guiGraphics.fill(t1X, subTabY, t1X + subTabW, subTabY + subTabH, sel1 ? 0xFF0077B6 : (hov1 ? 0xFF2A3242 : 0xFF181C26));
        guiGraphics.renderOutline(t1X, subTabY, subTabW, subTabH, sel1 ? 0xFF90E0EF : 0xFF242A38);
        guiGraphics.drawCenteredString(font, activeTitle, t1X + subTabW / 2, subTabY + 4, sel1?0xFFFFFFFF:(hov1?ArchitectTheme.TEXT_ACTIVE:ArchitectTheme.TEXT_MUTED));

        // Sub-Tab 2: Create New
        int t2X = t1X + subTabW + 2;
        boolean sel2 = hologramSubTab == HologramSubTab.NEW;
        boolean hov2 = mouseX >= t2X && mouseX < t2X + subTabW && mouseY >= subTabY && mouseY < subTabY + subTabH;
        guiGraphics.fill(t2X, subTabY, t2X + subTabW, subTabY + subTabH, sel2 ? 0xFF0077B6 : (hov2 ? 0xFF2A3242 : 0xFF181C26));
        guiGraphics.renderOutline(t2X, subTabY, subTabW, subTabH, sel2 ? 0xFF90E0EF : 0xFF242A38);
        guiGraphics.drawCenteredString(font, newTitle, t2X + subTabW / 2, subTabY + 4, sel2?0xFFFFFFFF:(hov2?ArchitectTheme.TEXT_ACTIVE:ArchitectTheme.TEXT_MUTED));

        if (hologramSubTab == HologramSubTab.ACTIVE_LIST) {
            renderActiveProjectsList(guiGraphics, mouseX, mouseY, font);
        } else {
            renderNewProjectionForm(guiGraphics, mouseX, mouseY, font);
        }
    }

    /**
     * Lays the list out in a 332 by 145 box below the subtabs, with 34 pixel rows shifted up by
     * activeProjectsScrollOffset. The per-row button offsets from the right edge must match those
     * in handleActiveProjectsClicks.
     */
    private void renderActiveProjectsList(GuiGraphics guiGraphics, int mouseX, int mouseY, Font font) {
        List<HologramManager.HologramProject> list = HologramManager.getActiveProjects();
        int listX = dialogX + 14;
        int listY = dialogY + 66;
        int listW = dialogWidth - 28;
        int listH = dialogHeight - 100;

        if (list.isEmpty()) {
            guiGraphics.fill(listX, listY, listX + listW, listY + listH, 0xFF12141A);
            guiGraphics.renderOutline(listX, listY, listW, listH, ArchitectTheme.PANEL_BORDER);
            guiGraphics.drawCenteredString(font, I18n.get("architect.export.no_active_proj"), listX + listW / 2, listY + 36, ArchitectTheme.TEXT_MUTED);
            guiGraphics.drawCenteredString(font, I18n.get("architect.export.no_active_proj_hint"), listX + listW / 2, listY + 52, 0xFF8A99AD);
        } else {
            // Draw list bounds with clipping scissor to elegantly block items hidden by scrolling offset
            guiGraphics.fill(listX, listY, listX + listW, listY + listH, 0xFF12141A);
            guiGraphics.renderOutline(listX, listY, listW, listH, ArchitectTheme.PANEL_BORDER);

            // The scissor clips rows that are partly scrolled out, so they do not draw over the
            // subtabs above or the action buttons below.
            guiGraphics.enableScissor(listX + 1, listY + 1, listX + listW - 1, listY + listH - 1);

            int itemH = 34;
            int curY = listY + 2 - activeProjectsScrollOffset;

            // Find focused index
            int focusedIdx = HologramManager.getFocusedIndex();

            for (int i = 0; i < list.size(); i++) {
                HologramManager.HologramProject p = list.get(i);
                boolean isFocused = (i == focusedIdx);

                // Skips rows that lie entirely outside the box; partly visible rows are still
                // drawn and cut off by the scissor.
                if (curY + itemH >= listY && curY <= listY + listH) {
                    // Item background highlights base container accurately
                    int itemBg = isFocused ? 0xEE1E283A : 0xEE141822;
                    guiGraphics.fill(listX + 2, curY, listX + listW - 4, curY + itemH - 2, itemBg);
                    guiGraphics.renderOutline(listX + 2, curY, listW - 4, itemH - 2, isFocused ? 0xFF00E5FF : 0xFF283040);

                    // Project Headings row metadata display
                    String star = isFocused ? "★ " : "";
                    String name = star + p.getName();
                    guiGraphics.drawString(font, name, listX + 6, curY + 4, isFocused ? 0xFF00E5FF : 0xFFFFFFFF, false);

                    // Project meta details sub string status label
                    String sub = String.format("X:%d Y:%d Z:%d (%d°) | %s", p.getAnchorPos().getX(), p.getAnchorPos().getY(), p.getAnchorPos().getZ(), p.getRotationDeg(), p.getDisplayMode().getLabel());
                    guiGraphics.pose().pushPose();
                    guiGraphics.pose().translate(listX + 6, curY + 18, 0);
                    guiGraphics.pose().scale(0.72f, 0.72f, 1.0f);
                    guiGraphics.drawString(font, sub, 0, 0, 0xFF8A99AD, false);
                    guiGraphics.pose().popPose();

                    // Progress Percentage display left of the buttons row
                    String prog = String.format("%%%1.0f (%d/%d)", p.getProgressPercentage(), p.getCompletedCount(), p.getTotalBlockCount());
                    int progW = font.width(prog);
                    guiGraphics.drawString(font, prog, listX + listW - 110 - progW, curY + 4, 0xFF52DE97, false);

                    // Item Rows action button rects
                    int btnFocusX = listX + listW - 105;
                    int btnFocusW = 48;
                    String focusTxt = isFocused ? I18n.get("architect.export.focused_badge") : I18n.get("architect.export.focus_btn");
                    int focusCol = isFocused ? 0xFF00A86B : 0xFF0077B6; 
                    renderButton(guiGraphics, btnFocusX, curY + 4, btnFocusW, 14, focusTxt, mouseX, mouseY, font, focusCol);

                    int btnEyeX = listX + listW - 54;
                    int btnEyeW = 24;
                    String eyeTxt = p.isVisible() ? "👁" : "🚫";
                    int eyeCol = p.isVisible() ? 0xFF1D3557 : 0xFF3D2020; 
                    renderButton(guiGraphics, btnEyeX, curY + 4, btnEyeW, 14, eyeTxt, mouseX, mouseY, font, eyeCol);

                    int btnDelX = listX + listW - 27;
                    int btnDelW = 22;
                    renderButton(guiGraphics, btnDelX, curY + 4, btnDelW, 14, "✕", mouseX, mouseY, font, 0xFFD90429); // Red delete button
                }
                curY += itemH;
            }

            guiGraphics.disableScissor();

            // Scroller decoration slider
            int totalContentH = list.size() * itemH;
            if (totalContentH > listH) {
                int sbX = listX + listW - 4;
                int sbH = Math.max(16, (int) ((float) listH / totalContentH * listH));
                // maxScroll is positive here because this block runs only when the content is
                // taller than the box, so the division below never has a zero divisor.
                int maxScroll = totalContentH - listH;
                int sbY = listY + (int) ((float) activeProjectsScrollOffset / maxScroll * (listH - sbH));

                guiGraphics.fill(sbX, listY, sbX + 3, listY + listH, ArchitectTheme.BG_VIEWPORT);
                guiGraphics.fill(sbX, sbY, sbX + 3, sbY + sbH, 0xFF454E62);
            }
        }

        // Actions Row at bottom of active list state
        int botY = dialogY + dialogHeight - 28;
        int btnAddW = 200;
        int btnClearW = listW - btnAddW - 6;

        renderButton(guiGraphics, listX, botY, btnAddW, 18, I18n.get("architect.export.canvas_to_proj"), mouseX, mouseY, font, 0xFF00A86B);
        renderButton(guiGraphics, listX + btnAddW + 6, botY, btnClearW, 18, I18n.get("architect.export.close_all_btn"), mouseX, mouseY, font, 0xFF8B1E29);
    }

    /**
     * Form rows are offset from dialogY + 66, where init also placed the name box, so the label
     * and box share the first row; handleNewProjectionClicks rebuilds the same button rectangles.
     */
    private void renderNewProjectionForm(GuiGraphics guiGraphics, int mouseX, int mouseY, Font font) {
        int startY = dialogY + 66;

        // Row 1: Project Name Input
        guiGraphics.drawString(font, I18n.get("architect.export.proj_name_label"), dialogX + 14, startY + 3, ArchitectTheme.TEXT_PRIMARY, false);
        if (projNameBox != null) projNameBox.render(guiGraphics, mouseX, mouseY, 0);

        // Row 2: Coords display & Paste-from buttons
        int row1Y = startY + 22;
        String coordStr = I18n.get("architect.export.fixed_pos", targetAnchor.getX(), targetAnchor.getY(), targetAnchor.getZ());
        guiGraphics.drawString(font, coordStr, dialogX + 14, row1Y + 3, ArchitectTheme.ACCENT_CYAN, false);

        renderButton(guiGraphics, dialogX + 14, row1Y + 16, 100, 16, I18n.get("architect.export.from_look"), mouseX, mouseY, font, 0xFF0077B6);
        renderButton(guiGraphics, dialogX + 118, row1Y + 16, 108, 16, I18n.get("architect.export.from_player"), mouseX, mouseY, font, 0xFF1D3557);

        // Row 3: Settings [Render Mode button] & Rotation span button
        int row2Y = row1Y + 38;
        String modeStr = displayMode == HologramManager.DisplayMode.TRANSLUCENT ? I18n.get("architect.export.btn_mode_translucent") : I18n.get("architect.export.btn_mode_opaque");
        renderButton(guiGraphics, dialogX + 14, row2Y, 100, 16, modeStr, mouseX, mouseY, font, 0xFF2B3A67);

        // The rotation label receives the current degrees as a translation argument, so it updates
        // on each click without extra state.
        renderButton(guiGraphics, dialogX + 118, row2Y, 96, 16, I18n.get("architect.export.btn_rotation", hologramRotation), mouseX, mouseY, font, 0xFF1E293B);
        
        // Bounding box toggle
        renderButton(guiGraphics, dialogX + 218, row2Y, 114, 16, showBoundingBox ? I18n.get("architect.export.bbox_on") : I18n.get("architect.export.bbox_off"), mouseX, mouseY, font, 0xFF1E293B);

        // Notes info line
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(dialogX + 14, row2Y + 22, 0);
        guiGraphics.pose().scale(0.72f, 0.72f, 1.0f);
        guiGraphics.drawString(font, I18n.get("architect.export.note_multi1"), 0, 0, 0xFFCAD2DE, false);
        guiGraphics.drawString(font, I18n.get("architect.export.note_multi2"), 0, 10, 0xFF52DE97, false);
        guiGraphics.pose().popPose();

        // Final Add Project action
        int launchY = dialogY + dialogHeight - 30;
        renderButton(guiGraphics, dialogX + 14, launchY, dialogWidth - 28, 20, I18n.get("architect.export.launch_btn"), mouseX, mouseY, font, 0xFF00A86B);
    }

    /**
     * Shares targetAnchor and hologramRotation with the hologram form, so an anchor or rotation
     * chosen there carries over; this tab only offers anchor buttons, not a rotation button.
     */
    private void renderDirectBuildTab(GuiGraphics guiGraphics, int mouseX, int mouseY, Font font) {
        int startY = dialogY + 48;

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(dialogX + 14, startY, 0);
        guiGraphics.pose().scale(0.75f, 0.75f, 1.0f);
        guiGraphics.drawString(font, I18n.get("architect.export.build_note1"), 0, 0, 0xFFCAD2DE, false);
        guiGraphics.drawString(font, I18n.get("architect.export.build_note2"), 0, 12, 0xFF52DE97, false);
        guiGraphics.drawString(font, I18n.get("architect.export.build_note3"), 0, 22, 0xFFFFB703, false);
        guiGraphics.pose().popPose();

        // Build Target Anchor coords sync box buttons
        int row1Y = startY + 34;
        String coordStr = I18n.get("architect.export.build_coord", targetAnchor.getX(), targetAnchor.getY(), targetAnchor.getZ(), volume.getVoxelCount());
        guiGraphics.drawString(font, coordStr, dialogX + 14, row1Y, ArchitectTheme.ACCENT_CYAN, false);

        renderButton(guiGraphics, dialogX + 14, row1Y + 14, 96, 16, I18n.get("architect.export.from_look"), mouseX, mouseY, font, 0xFF0077B6);
        renderButton(guiGraphics, dialogX + 114, row1Y + 14, 96, 16, I18n.get("architect.export.from_player"), mouseX, mouseY, font, 0xFF1D3557);

        // Main Build Action actions rows on bottom
        int buildBtnY = dialogY + dialogHeight - 44;

        // Live Preview Start Button
        int btn1W = (dialogWidth - 34) / 2 + 15;
        renderButton(guiGraphics, dialogX + 14, buildBtnY, btn1W, 22, I18n.get("architect.export.btn_live_preview"), mouseX, mouseY, font, 0xFF00A86B);

        // Instantly place blocks Button
        int btn2W = (dialogWidth - 34) / 2 - 15;
        renderButton(guiGraphics, dialogX + 14 + btn1W + 6, buildBtnY, btn2W, 22, I18n.get("architect.export.btn_direct_build_now"), mouseX, mouseY, font, 0xFF0077B6);
    }

    /**
     * The filename box itself is placed by init at dialogY + 80, just under the label drawn here
     * at dialogY + 78; this method only renders it.
     */
    private void renderNbtExportTab(GuiGraphics guiGraphics, int mouseX, int mouseY, Font font) {
        int startY = dialogY + 48;

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(dialogX + 14, startY, 0);
        guiGraphics.pose().scale(0.75f, 0.75f, 1.0f);
        guiGraphics.drawString(font, I18n.get("architect.export.nbt_note1"), 0, 0, 0xFFCAD2DE, false);
        guiGraphics.drawString(font, I18n.get("architect.export.nbt_note2"), 0, 10, 0xFFCAD2DE, false);
        guiGraphics.drawString(font, I18n.get("architect.export.nbt_note3"), 0, 20, 0xFF52DE97, false);
        guiGraphics.pose().popPose();

        guiGraphics.drawString(font, I18n.get("architect.export.nbt_filename_label"), dialogX + 14, startY + 30, ArchitectTheme.TEXT_PRIMARY, false);
        if (nbtNameBox != null) nbtNameBox.render(guiGraphics, mouseX, mouseY, 0);

        // Both buttons sit 116 pixels below the dialog top; handleNbtExportClicks tests the same
        // 150 and 110 pixel wide rectangles.
        int exportBtnY = startY + 68;
        renderButton(guiGraphics, dialogX + 14, exportBtnY, 150, 18, I18n.get("architect.export.nbt_save_btn"), mouseX, mouseY, font, 0xFF00A86B);
        renderButton(guiGraphics, dialogX + 172, exportBtnY, 110, 18, I18n.get("architect.export.open_folder_btn"), mouseX, mouseY, font, 0xFF2B3A67);
    }

    /**
     * Draws one 18 pixel row per entry of the list computed at construction, in a box 161 pixels
     * tall, with the entry count and total voxel count above it.
     */
    private void renderMaterialsTab(GuiGraphics guiGraphics, int mouseX, int mouseY, Font font) {
        int startY = dialogY + 46;
        String totalStr = I18n.get("architect.export.materials_total", materialsList.size(), volume.getVoxelCount());
        guiGraphics.drawString(font, totalStr, dialogX + 14, startY, ArchitectTheme.ACCENT_CYAN, false);

        int listX = dialogX + 14;
        int listY = startY + 14;
        int listW = dialogWidth - 28;
        int listH = dialogHeight - 84;

        guiGraphics.fill(listX, listY, listX + listW, listY + listH, 0xFF12141A);
        guiGraphics.renderOutline(listX, listY, listW, listH, ArchitectTheme.PANEL_BORDER);

        // Clipped scrolls loop
        guiGraphics.enableScissor(listX + 1, listY + 1, listX + listW - 1, listY + listH - 1);

        int itemH = 18;
        int curY = listY + 2 - materialScrollOffset;

        for (ArchitectProjectManager.MaterialEntry m : materialsList) {
            if (curY + itemH >= listY && curY <= listY + listH) {
                guiGraphics.fill(listX + 2, curY, listX + listW - 4, curY + itemH - 2, 0xFF1A1F29);

                // Block Name details
                String blockName = m.block.getName().getString();
                // The translated string is used as the format pattern itself, with the entry count
                // as its argument.
                String countInfo = String.format(I18n.get("architect.export.items_format"), m.count);

                // Optional Stack hints
                int stacks = m.getStacks();
                int rem = m.getRemainder();
                String stackInfo = stacks > 0 ? String.format("(%dstk + %d)", stacks, rem) : "";

                guiGraphics.drawString(font, blockName, listX + 6, curY + 3, ArchitectTheme.TEXT_ACTIVE, false);

                // Right justified counter text values
                String rightInfo = countInfo + " " + stackInfo;
                int rw = font.width(rightInfo);
                guiGraphics.drawString(font, rightInfo, listX + listW - 8 - rw, curY + 3, 0xFF52DE97, false);
            }
            curY += itemH;
        }

        guiGraphics.disableScissor();

        // Scroller track thumbnails
        int totalContentH = materialsList.size() * itemH;
        if (totalContentH > listH) {
            int sbX = listX + listW - 4;
            int sbH = Math.max(16, (int) ((float) listH / totalContentH * listH));
            int maxScroll = totalContentH - listH;
            int sbY = listY + (int) ((float) materialScrollOffset / maxScroll * (listH - sbH));

            guiGraphics.fill(sbX, listY, sbX + 3, listY + listH, ArchitectTheme.BG_VIEWPORT);
            guiGraphics.fill(sbX, sbY, sbX + 3, sbY + sbH, 0xFF454E62);
        }
    }

    /**
     * Shared button painter: hover uses the same half-open bounds the click handlers test, the
     * fill is lightened on hover, and the label is drawn at 80 percent scale, centered using the
     * scaled width and 7 as text height, so a 16 pixel button puts text 4.5 pixels down.
     */
    private void renderButton(GuiGraphics guiGraphics, int x, int y, int w, int h, String text, int mouseX, int mouseY, Font font, int bgColor) {
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        int fill = hover ? lightenColor(bgColor) : bgColor;

        guiGraphics.fill(x, y, x + w, y + h, fill);
        guiGraphics.renderOutline(x, y, w, h, hover ? 0xFF00E5FF : ArchitectTheme.PANEL_BORDER);

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x + (w - font.width(text) * 0.80f) / 2f, y + (h - 7) / 2f, 0);
        guiGraphics.pose().scale(0.80f, 0.80f, 1.0f);
        guiGraphics.drawString(font, text, 0, 0, 0xFFFFFFFF, false);
        guiGraphics.pose().popPose();
    }

    /**
     * Adds 30 to each colour channel, capped at 255, and keeps alpha; for example 0xFF0077B6
     * becomes 0xFF1E95D4.
     */
    private int lightenColor(int col) {
        int a = (col >> 24) & 0xFF;
        int r = Math.min(0xFF, ((col >> 16) & 0xFF) + 30);
        int g = Math.min(0xFF, ((col >> 8) & 0xFF) + 30);
        int b = Math.min(0xFF, (col & 0xFF) + 30);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Clicks resolve in order: close mark, tab row, the current tab's own handler, then a
     * catch-all. Any click inside the dialog is consumed even when nothing was hit, and a click
     * outside closes the modal. The Materials tab has no handler, so its clicks only reach the
     * catch-all.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Check Close X button inside title bar
        int closeX = dialogX + dialogWidth - 18;
        int closeY = dialogY + 5;
        if (mouseX >= closeX && mouseX < closeX + 13 && mouseY >= closeY && mouseY < closeY + 13) {
            onClose.run();
            return true;
        }

        // Check Core Nav Tab clicks
        int tabY = dialogY + 24;
        int tabH = 18;
        Tab[] tabs = Tab.values();
        int tabW = (dialogWidth - 16) / tabs.length;

        for (int i = 0; i < tabs.length; i++) {
            int tx = dialogX + 8 + (i * tabW);
            if (mouseX >= tx && mouseX < tx + tabW && mouseY >= tabY && mouseY < tabY + tabH) {
                currentTab = tabs[i];
                statusMessage = ""; // Reset success status outputs on tab shift
                // Switching to the NBT tab refocuses the filename box so typing goes there
                // immediately.
                if (currentTab == Tab.NBT_EXPORT && nbtNameBox != null) nbtNameBox.setFocused(true);
                return true;
            }
        }

        switch (currentTab) {
            case HOLOGRAM:
                handleHologramClicks(mouseX, mouseY);
                break;
            case DIRECT_BUILD:
                handleDirectBuildClicks(mouseX, mouseY);
                break;
            case NBT_EXPORT:
                // Only the NBT handler receives the mouse button; the hologram name box is always
                // fed button 0.
                handleNbtExportClicks(mouseX, mouseY, button);
                break;
        }

        // Intercept all clicks (even unhandled ones) if occurring within dialog borders
        if (mouseX >= dialogX && mouseX < dialogX + dialogWidth && mouseY >= dialogY && mouseY < dialogY + dialogHeight) {
            return true;
        }

        // Close if outside completely
        onClose.run();
        return true;
    }

    /**
     * Subtab rectangles repeat those drawn in renderHologramTab; a subtab hit returns before the
     * list or form sees the click.
     */
    private void handleHologramClicks(double mouseX, double mouseY) {
        // Handle subtab click states
        int subTabY = dialogY + 45;
        int subTabH = 16;
        int subTabW = (dialogWidth - 28) / 2;
        int t1X = dialogX + 14;
        int t2X = t1X + subTabW + 2;

        if (mouseX >= t1X && mouseX < t1X + subTabW && mouseY >= subTabY && mouseY < subTabY + subTabH) {
            hologramSubTab = HologramSubTab.ACTIVE_LIST;
            return;
        }
        if (mouseX >= t2X && mouseX < t2X + subTabW && mouseY >= subTabY && mouseY < subTabY + subTabH) {
            hologramSubTab = HologramSubTab.NEW;
            return;
        }

        if (hologramSubTab == HologramSubTab.ACTIVE_LIST) {
            handleActiveProjectsClicks(mouseX, mouseY);
        } else {
            handleNewProjectionClicks(mouseX, mouseY);
        }
    }

    /**
     * Only clicks inside the list box are matched against rows, and each row's hit band is 32
     * pixels, leaving a 2 pixel gap that hits nothing. Within a row the x position picks focus,
     * visibility or delete; anywhere else on the row also focuses it.
     */
    private void handleActiveProjectsClicks(double mouseX, double mouseY) {
        List<HologramManager.HologramProject> list = HologramManager.getActiveProjects();
        int listX = dialogX + 14;
        int listY = dialogY + 66;
        int listW = dialogWidth - 28;
        int listH = dialogHeight - 100;
        int itemH = 34;

        // Row element check boundaries
        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
            int curY = listY + 2 - activeProjectsScrollOffset;
            for (int i = 0; i < list.size(); i++) {
                if (mouseY >= curY && mouseY < curY + itemH - 2) {
                    HologramManager.HologramProject p = list.get(i);

                    // Determine hit action type based on relative click coordinates
                    int btnFocusX = listX + listW - 105;
                    int btnFocusW = 48;
                    int btnEyeX = listX + listW - 54;
                    int btnEyeW = 24;
                    int btnDelX = listX + listW - 27;
                    int btnDelW = 22;

                    if (mouseX >= btnFocusX && mouseX < btnFocusX + btnFocusW) {
                        // 1. Target/Focus the project for view/mover controls
                        HologramManager.setFocusedIndex(i);
                        statusMessage = I18n.get("architect.export.focused_prefix", p.getName());
                        statusColor = 0xFF00E5FF;
                        return;
                    } else if (mouseX >= btnEyeX && mouseX < btnEyeX + btnEyeW) {
                        // 2. Toggle Visibility
                        p.setVisible(!p.isVisible());
                        statusMessage = p.isVisible() ? I18n.get("architect.export.shown_prefix", p.getName()) : I18n.get("architect.export.hidden_prefix", p.getName());
                        statusColor = 0xFF90E0EF;
                        return;
                    } else if (mouseX >= btnDelX && mouseX < btnDelX + btnDelW) {
                        // 3. Close Project
                        HologramManager.removeProject(i);
                        // Caps the scroll offset at list.size() times 34 minus the 145 pixel box
                        // height, floored at 0, matching the range mouseScrolled allows.
                        activeProjectsScrollOffset = Math.min(activeProjectsScrollOffset, Math.max(0, list.size() * itemH - listH));
                        statusMessage = I18n.get("architect.export.proj_closed");
                        statusColor = 0xFFFFB703;
                        return;
                    } else {
                        // 4. Default select item into focus anyway
                        HologramManager.setFocusedIndex(i);
                        statusMessage = I18n.get("architect.export.focused_prefix", p.getName());
                        statusColor = 0xFF00E5FF;
                        return;
                    }
                }
                curY += itemH;
            }
        }

        // Bottom Action row clicks
        int botY = dialogY + dialogHeight - 28;
        int btnAddW = 200;
        int btnClearW = listW - btnAddW - 6;

        if (mouseX >= listX && mouseX < listX + btnAddW && mouseY >= botY && mouseY < botY + 18) {
            // The add button only switches to the creation form; the projection is created later
            // by its launch button.
            hologramSubTab = HologramSubTab.NEW;
            return;
        }
        if (mouseX >= listX + btnAddW + 6 && mouseX < listX + listW && mouseY >= botY && mouseY < botY + 18) {
            HologramManager.clearAllProjects();
            // Resetting to 0 keeps the empty list from being drawn scrolled away.
            activeProjectsScrollOffset = 0;
            statusMessage = I18n.get("architect.export.all_proj_closed");
            statusColor = 0xFFFF4444;
            return;
        }
    }

    /**
     * The name box is tested first and its focus is set from the hit result, so clicking anywhere
     * else unfocuses it and stops key routing to it. The button rectangles repeat those in
     * renderNewProjectionForm.
     */
    private void handleNewProjectionClicks(double mouseX, double mouseY) {
        int startY = dialogY + 66;

        // Project name input edit box
        if (projNameBox != null) {
            boolean clicked = projNameBox.mouseClicked(mouseX, mouseY, 0);
            projNameBox.setFocused(clicked);
            if (clicked) return;
        }

        // Anchor Paste/look rows elements coordinates arrays
        int row1Y = startY + 22;
        if (mouseX >= dialogX + 14 && mouseX < dialogX + 114 && mouseY >= row1Y + 16 && mouseY < row1Y + 32) {
            setAnchorFromLook();
            return;
        }
        if (mouseX >= dialogX + 118 && mouseX < dialogX + 226 && mouseY >= row1Y + 16 && mouseY < row1Y + 32) {
            setAnchorFromPlayer();
            return;
        }

        // Settings toggle action buttons array handle
        int row2Y = row1Y + 38;
        if (mouseX >= dialogX + 14 && mouseX < dialogX + 114 && mouseY >= row2Y && mouseY < row2Y + 16) {
            displayMode = (displayMode == HologramManager.DisplayMode.TRANSLUCENT) ? HologramManager.DisplayMode.OPAQUE : HologramManager.DisplayMode.TRANSLUCENT;
            return;
        }
        if (mouseX >= dialogX + 118 && mouseX < dialogX + 214 && mouseY >= row2Y && mouseY < row2Y + 16) {
            // Adding 90 modulo 360 cycles the value 0, 90, 180, 270 and back to 0.
            hologramRotation = (hologramRotation + 90) % 360;
            return;
        }

        if (mouseX >= dialogX + 218 && mouseX < dialogX + 332 && mouseY >= row2Y && mouseY < row2Y + 16) {
            showBoundingBox = !showBoundingBox;
            return;
        }

        // Final Button trigger call
        int launchY = dialogY + dialogHeight - 30;
        if (mouseX >= dialogX + 14 && mouseX < dialogX + dialogWidth - 14 && mouseY >= launchY && mouseY < launchY + 20) {
            // An empty canvas stops the launch with a red status line and keeps the modal open.
            if (volume.getVoxelCount() == 0) {
                statusMessage = I18n.get("architect.export.err_empty_canvas");
                statusColor = 0xFFFF4444;
                return;
            }

            // A blank or whitespace-only name falls back to the numbered default, numbered one
            // past the current projection count.
            String name = projNameBox != null ? projNameBox.getValue().trim() : "";
            if (name.isEmpty()) name = I18n.get("architect.export.default_proj_name", HologramManager.getActiveProjects().size() + 1);

            // Realtime spawn hologram projector instance to manager list
            HologramManager.addOrStartProject(name, targetAnchor, volume, displayMode, hologramRotation);

            // Sync render switch setup
            HologramManager.setShowBoundingBox(showBoundingBox);

            // Force enter dragging mode for intuitive placement
            HologramManager.setTransformMode(true);

            Minecraft mc = Minecraft.getInstance();
            // The chat confirmation is skipped when there is no player; the modal closes either
            // way.
            if (mc.player != null) mc.player.sendSystemMessage(Component.translatable("architect.export.msg_new_proj", name));

            // Automatically close the menu so player can edit in 3D world!
            onClose.run();
        }
    }

    /**
     * Anchor button rectangles mirror renderDirectBuildTab at row1Y + 14 to row1Y + 30; the build
     * buttons repeat its 178 and 148 pixel widths.
     */
    private void handleDirectBuildClicks(double mouseX, double mouseY) {
        int startY = dialogY + 48;
        int row1Y = startY + 34;

        if (mouseX >= dialogX + 14 && mouseX < dialogX + 110 && mouseY >= row1Y + 14 && mouseY < row1Y + 30) {
            setAnchorFromLook();
            return;
        }
        if (mouseX >= dialogX + 114 && mouseX < dialogX + 210 && mouseY >= row1Y + 14 && mouseY < row1Y + 30) {
            setAnchorFromPlayer();
            return;
        }

        // Launch run triggers
        int buildBtnY = dialogY + dialogHeight - 44;
        int btn1W = (dialogWidth - 34) / 2 + 15;
        int btn2W = (dialogWidth - 34) / 2 - 15;

        // Start live render preview
        if (mouseX >= dialogX + 14 && mouseX < dialogX + 14 + btn1W && mouseY >= buildBtnY && mouseY < buildBtnY + 22) {
            // The live preview uses the shared anchor and rotation but not displayMode, and is
            // refused with a red status line when the canvas is empty.
            if (volume.getVoxelCount() == 0) {
                statusMessage = I18n.get("architect.export.err_empty_canvas");
                statusColor = 0xFFFF4444;
                return;
            }

            // Start visual animation immediately
            HologramManager.startPreviewBuild(targetAnchor, volume, hologramRotation);
            HologramManager.setShowBoundingBox(true); // Force-render alignment aids

            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                mc.player.sendSystemMessage(Component.translatable("architect.export.msg_live_started"));
                mc.player.sendSystemMessage(Component.translatable("architect.export.msg_live_hint"));
            }

            // Close the modal so the preview is visible in the world
            onClose.run();
            return;
        }

        // Direct server-packet direct dropping trigger call
        if (mouseX >= dialogX + 14 + btn1W + 6 && mouseX < dialogX + 14 + btn1W + 6 + btn2W && mouseY >= buildBtnY && mouseY < buildBtnY + 22) {
            executeDirectBuild();
            return;
        }
    }

    /**
     * The edit box gets the real mouse button here, and its focus follows whether this click hit
     * it.
     */
    private void handleNbtExportClicks(double mouseX, double mouseY, int button) {
        if (nbtNameBox != null) {
            boolean clicked = nbtNameBox.mouseClicked(mouseX, mouseY, button);
            nbtNameBox.setFocused(clicked);
            if (clicked) return;
        }

        int startY = dialogY + 48;
        int exportBtnY = startY + 68;

        // Export button: write the structure NBT file
        if (mouseX >= dialogX + 14 && mouseX < dialogX + 164 && mouseY >= exportBtnY && mouseY < exportBtnY + 18) {
            // A blank or whitespace-only filename falls back to architect_build.
            String name = nbtNameBox != null ? nbtNameBox.getValue().trim() : "architect_build";
            if (name.isEmpty()) name = "architect_build";

            // Any exception from the export becomes a red status line carrying its message; on
            // success the written file's name is shown and the modal stays open.
            try {
                File file = ArchitectProjectManager.exportToStructureNbt(name, volume);
                statusMessage = I18n.get("architect.export.nbt_success", file.getName());
                statusColor = 0xFF52DE97;
            } catch (Exception e) {
                statusMessage = I18n.get("architect.export.error_prefix", e.getMessage());
                statusColor = 0xFFFF4444;
            }
            return;
        }

        // Open Exports directory button
        if (mouseX >= dialogX + 172 && mouseX < dialogX + 282 && mouseY >= exportBtnY && mouseY < exportBtnY + 18) {
            // Opens the exports directory with the platform's file opener.
            Util.getPlatform().openFile(ArchitectProjectManager.getExportsDir().toFile());
        }
    }

    /**
     * Only a block hit changes the anchor; looking at air or anything else leaves both the anchor
     * and the status line unchanged.
     */
    private void setAnchorFromLook() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.hitResult != null && mc.hitResult.getType() == HitResult.Type.BLOCK) {
            targetAnchor = ((BlockHitResult) mc.hitResult).getBlockPos().above();
            statusMessage = I18n.get("architect.export.pos_look_set");
            statusColor = 0xFF90E0EF;
        }
    }

    /**
     * Without a player nothing changes, and no status is shown.
     */
    private void setAnchorFromPlayer() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            targetAnchor = mc.player.blockPosition();
            statusMessage = I18n.get("architect.export.pos_player_set");
            statusColor = 0xFF90E0EF;
        }
    }

    /**
     * Converts each non-air voxel into a rotated offset plus a serialized block state, sends all
     * of them with targetAnchor in one BuildPlacementPacket through ModNetwork, and closes the
     * modal.
     */
    private void executeDirectBuild() {
        if (volume.getVoxelCount() == 0) {
            statusMessage = I18n.get("architect.export.empty_canvas_err");
            statusColor = 0xFFFF4444;
            return;
        }

        // Compile list
        List<VoxelVolume.VoxelEntry> allVoxels = volume.getAllVoxels();
        List<BuildPlacementPacket.VoxelData> packetList = new ArrayList<>(allVoxels.size());

        int rot = hologramRotation;
        int sizeX = volume.getSizeX();
        int sizeZ = volume.getSizeZ();

        for (VoxelVolume.VoxelEntry v : allVoxels) {
            // Null and air states are dropped, so they produce no placement entries.
            if (v.state == null || v.state.isAir()) continue;

            // Positions are rotated within the volume's X and Z footprint by
            // HologramManager.getRotatedOffset, and each state is turned by the same angle so
            // directional blocks face the rotated way; 270 maps to counterclockwise 90, and 0
            // leaves the state as is.
            BlockPos offset = HologramManager.getRotatedOffset(v.x, v.y, v.z, sizeX, sizeZ, rot);
            BlockState oriented = v.state;
            if (rot == 90) oriented = oriented.rotate(Rotation.CLOCKWISE_90);
            else if (rot == 180) oriented = oriented.rotate(Rotation.CLOCKWISE_180);
            else if (rot == 270) oriented = oriented.rotate(Rotation.COUNTERCLOCKWISE_90);

            // The state is serialized in command block-state syntax, the block id followed by its
            // properties in brackets, so it travels as text.
            String stateStr = BlockStateParser.serialize(oriented);
            // Offsets are narrowed to short for the packet; they stay relative to the anchor sent
            // alongside them.
            packetList.add(new BuildPlacementPacket.VoxelData(
                    (short) offset.getX(),
                    (short) offset.getY(),
                    (short) offset.getZ(),
                    stateStr
            ));
        }

        BuildPlacementPacket packet = new BuildPlacementPacket(targetAnchor, packetList);
        ModNetwork.sendToServer(packet);

        statusMessage = I18n.get("architect.export.build_request_sent");
        statusColor = 0xFF52DE97;

        onClose.run();
    }

    /**
     * Scrolling moves one row at a time, 34 or 18 pixels, and clamps to 0 through content height
     * minus box height; 12 materials give 216 - 161 = 55, so downward steps go 0, 18, 36, 54, 55.
     * Every scroll is consumed, even on tabs without a list.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        if (currentTab == Tab.HOLOGRAM && hologramSubTab == HologramSubTab.ACTIVE_LIST) {
            int listH = dialogHeight - 100;
            int totalContentH = HologramManager.getActiveProjects().size() * 34;
            int maxScroll = Math.max(0, totalContentH - listH);
            if (delta > 0) activeProjectsScrollOffset = Math.max(0, activeProjectsScrollOffset - 34);
            else if (delta < 0) activeProjectsScrollOffset = Math.min(maxScroll, activeProjectsScrollOffset + 34);
            return true;
        }
        if (currentTab == Tab.MATERIALS) {
            int listH = dialogHeight - 84;
            int totalContentH = materialsList.size() * 18;
            int maxScroll = Math.max(0, totalContentH - listH);
            if (delta > 0) materialScrollOffset = Math.max(0, materialScrollOffset - 18);
            else if (delta < 0) materialScrollOffset = Math.min(maxScroll, materialScrollOffset + 18);
            return true;
        }
        return true;
    }

    /**
     * Escape closes before any text box sees it. Keys reach a box only when its tab is showing and
     * it has focus; otherwise false is returned so the caller can handle the key.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose.run();
            return true;
        }

        // Edit text fields inputs pass themselves elegantly
        if (currentTab == Tab.HOLOGRAM && hologramSubTab == HologramSubTab.NEW && projNameBox != null && projNameBox.isFocused()) {
            if (projNameBox.keyPressed(keyCode, scanCode, modifiers)) return true;
        }

        if (currentTab == Tab.NBT_EXPORT && nbtNameBox != null && nbtNameBox.isFocused()) {
            if (nbtNameBox.keyPressed(keyCode, scanCode, modifiers)) return true;
        }

        return false;
    }

    /**
     * Uses the same routing as keyPressed: typed characters go only to the focused box of the
     * visible tab, else false is returned.
     */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (currentTab == Tab.HOLOGRAM && hologramSubTab == HologramSubTab.NEW && projNameBox != null && projNameBox.isFocused()) {
            if (projNameBox.charTyped(codePoint, modifiers)) return true;
        }

        if (currentTab == Tab.NBT_EXPORT && nbtNameBox != null && nbtNameBox.isFocused()) {
            if (nbtNameBox.charTyped(codePoint, modifiers)) return true;
        }

        return false;
    }
}
