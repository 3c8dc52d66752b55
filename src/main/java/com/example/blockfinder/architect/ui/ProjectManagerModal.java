/*
 * Shows a centered dialog for saving the current voxel volume under a name, loading or deleting
 * saved projects, and restoring an autosave, all through static calls on ArchitectProjectManager.
 * The constructor and every successful save or delete reload the project list, and the search box
 * narrows it into the list that render draws and mouseClicked hit-tests. render and mouseClicked
 * each recompute the same layout rectangles from dialogX and dialogY, so a geometry change must be
 * made in both, and in mouseScrolled for the list height. init places the dialog and creates both
 * text boxes; until it runs the boxes are null and the layout sits at the screen origin. A
 * successful load notifies the callback and closes the dialog, while failures and confirmations
 * appear as a colored status line.
 */
package com.example.blockfinder.architect.ui;

import com.example.blockfinder.architect.ArchitectTheme;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.storage.ArchitectProjectManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class ProjectManagerModal implements ArchitectModal {
    private final VoxelVolume volume;
    private final OnProjectLoaded onLoadedCallback;
    private final Runnable onClose;

    private EditBox saveNameBox;
    private EditBox searchBox;
    
    /**
     * Every project header from storage; filteredProjects holds the subset matching the search
     * text, and only that subset is drawn, scrolled and clicked.
     */
    private final List<ArchitectProjectManager.ProjectHeader> allProjects = new ArrayList<>();
    private final List<ArchitectProjectManager.ProjectHeader> filteredProjects = new ArrayList<>();
    
    /**
     * Fixed dialog size that init centers, so on an 854x480 screen dialogX = (854-320)/2 = 267 and
     * dialogY = (480-230)/2 = 125.
     */
    private int dialogWidth = 320;
    private int dialogHeight = 230;
    private int dialogX = 0;
    private int dialogY = 0;
    
    /**
     * Pixels the list content is shifted up; reset to 0 by each filter and clamped by
     * mouseScrolled to the content overflow.
     */
    private int scrollOffset = 0;
    /**
     * Row pitch of the list: 26 px of drawn row plus a 2 px gap.
     */
    private static final int ITEM_HEIGHT = 28;
    
    // Status line at the bottom of the dialog and pending delete confirmation
    private String statusMessage = "";
    private int statusColor = 0xFFFFFFFF;
    /**
     * Filename armed by a first delete click; a second delete click on the same file performs the
     * delete, and the field is cleared only after that attempt.
     */
    private String deleteConfirmFile = null;

    /**
     * Invoked after a successful project or autosave load, before onClose runs; the reference may
     * be null and is checked before each call.
     */
    public interface OnProjectLoaded {
        void onLoaded();
    }

    public ProjectManagerModal(VoxelVolume volume, OnProjectLoaded onLoadedCallback, Runnable onClose) {
        this.volume = volume;
        this.onLoadedCallback = onLoadedCallback;
        this.onClose = onClose;
        // searchBox is still null here, so the first filter uses an empty query and lists every
        // project.
        refreshList();
    }

    private void refreshList() {
        allProjects.clear();
        allProjects.addAll(ArchitectProjectManager.listProjects());
        // Reuses the current search text, so a save or delete reloads the list without dropping
        // the visible filter.
        applyFilter(searchBox != null ? searchBox.getValue() : "");
    }

    private void applyFilter(String query) {
        filteredProjects.clear();
        // Case-insensitive substring match on either the display name or the filename; a blank or
        // whitespace-only query keeps every project.
        String q = query.trim().toLowerCase();
        for (ArchitectProjectManager.ProjectHeader p : allProjects) {
            if (q.isEmpty() || p.name.toLowerCase().contains(q) || p.filename.toLowerCase().contains(q)) {
                filteredProjects.add(p);
            }
        }
        // Back to the top, since the old offset could exceed a shorter filtered list.
        scrollOffset = 0;
    }

    @Override
    public void init(int screenWidth, int screenHeight, Font font) {
        dialogX = (screenWidth - dialogWidth) / 2;
        dialogY = (screenHeight - dialogHeight) / 2;

        // Save name input (y = dialogY + 28)
        String prevSave = saveNameBox != null ? saveNameBox.getValue() : "";
        // Each init builds new boxes, for example after a resize, so the previous text is read
        // first and restored. The name box spans x +12 to +232, leaving room for the save button
        // at +238.
        saveNameBox = new EditBox(font, dialogX + 12, dialogY + 28, 220, 16, Component.translatable("architect.projects.save_name_label"));
        // Names longer than 32 characters cannot be typed.
        saveNameBox.setMaxLength(32);
        saveNameBox.setValue(prevSave);
        saveNameBox.setHint(Component.literal(I18n.get("architect.projects.input_hint")));
        // The name box starts focused so typing goes straight to the save name.
        saveNameBox.setFocused(true);

        // Search box (y = dialogY + 50)
        String prevSearch = searchBox != null ? searchBox.getValue() : "";
        searchBox = new EditBox(font, dialogX + 12, dialogY + 50, dialogWidth - 24, 16, Component.translatable("architect.projects.search_label"));
        searchBox.setHint(Component.literal(I18n.get("architect.projects.search_hint")));
        searchBox.setValue(prevSearch);
        // The responder is attached after the old text is restored, so the restore does not
        // re-filter; every later edit re-filters and resets scrolling.
        searchBox.setResponder(this::applyFilter);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, int screenWidth, int screenHeight, Font font) {
        // Draw semi-transparent darkened background
        guiGraphics.fill(0, 0, screenWidth, screenHeight, 0xD0000000);

        // Draw modal panel background
        guiGraphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, ArchitectTheme.PANEL_BG);
        guiGraphics.renderOutline(dialogX, dialogY, dialogWidth, dialogHeight, ArchitectTheme.ACCENT_CYAN);

        // Draw modal title bar
        guiGraphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + 22, ArchitectTheme.PANEL_HEADER_BG);
        // One-pixel divider under the 22 px title bar.
        guiGraphics.fill(dialogX, dialogY + 22, dialogX + dialogWidth, dialogY + 23, ArchitectTheme.PANEL_BORDER);
        guiGraphics.drawString(font, I18n.get("architect.projects.title"), dialogX + 10, dialogY + 7, ArchitectTheme.TEXT_ACTIVE, false);

        // Draw close "X" button
        int closeX = dialogX + dialogWidth - 18;
        int closeY = dialogY + 5;
        // This 13x13 hit box must match the one in mouseClicked, which closes the dialog.
        boolean closeHover = mouseX >= closeX && mouseX < closeX + 13 && mouseY >= closeY && mouseY < closeY + 13;
        guiGraphics.drawString(font, "✕", closeX, closeY, closeHover ? ArchitectTheme.ACCENT_ORANGE : ArchitectTheme.TEXT_MUTED, false);

        if (saveNameBox != null) {
            saveNameBox.render(guiGraphics, mouseX, mouseY, 0.0f);
        }

        // Draw Save Button (y = dialogY + 28, height = 16)
        int saveBtnX = dialogX + 238;
        int saveBtnY = dialogY + 28;
        // Width is 320 - 250 = 70 px, filling x +238 to +308 and leaving a 12 px margin to the
        // right edge.
        int saveBtnW = dialogWidth - 250;
        int saveBtnH = 16;
        boolean saveHover = mouseX >= saveBtnX && mouseX < saveBtnX + saveBtnW && mouseY >= saveBtnY && mouseY < saveBtnY + saveBtnH;
        guiGraphics.fill(saveBtnX, saveBtnY, saveBtnX + saveBtnW, saveBtnY + saveBtnH, saveHover ? 0xFF00B4D8 : 0xFF0077B6);
        guiGraphics.renderOutline(saveBtnX, saveBtnY, saveBtnW, saveBtnH, 0xFF90E0EF);
        guiGraphics.drawCenteredString(font, I18n.get("architect.projects.save_btn"), saveBtnX + saveBtnW / 2, saveBtnY + 4, 0xFFFFFFFF);

        if (searchBox != null) {
            searchBox.render(guiGraphics, mouseX, mouseY, 0.0f);
        }

        // Draw Autosave row if present
        boolean hasAuto = ArchitectProjectManager.hasAutoSave();
        // The autosave row is drawn only when a header is available; when shown it pushes the list
        // down from offset 70 to 88.
        ArchitectProjectManager.ProjectHeader autoHeader = hasAuto ? ArchitectProjectManager.getAutoSaveHeader() : null;
        int listTopOffset = 70;
        
        if (autoHeader != null) {
            int autoY = dialogY + 70;
            int autoW = dialogWidth - 20;
            int autoH = 15;
            boolean autoHover = mouseX >= dialogX + 10 && mouseX < dialogX + 10 + autoW && mouseY >= autoY && mouseY < autoY + autoH;
            guiGraphics.fill(dialogX + 10, autoY, dialogX + 10 + autoW, autoY + autoH, autoHover ? 0xFF14532D : 0xFF064E3B);
            guiGraphics.renderOutline(dialogX + 10, autoY, autoW, autoH, autoHover ? 0xFF00FFCC : 0xFF10B981);
            
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(dialogX + 14, autoY + 3.5f, 0);
            guiGraphics.pose().scale(0.72f, 0.72f, 1.0f);
            // The localized pattern receives the autosave date and voxel count as its two
            // arguments.
            String autoText = String.format(I18n.get("architect.projects.restore_autosave"), autoHeader.getFormattedDate(), autoHeader.voxelCount);
            guiGraphics.drawString(font, autoText, 0, 0, 0xFF6EE7B7, false);
            guiGraphics.pose().popPose();
            
            listTopOffset = 88;
        }

        // Render scrollable project list area
        int listX = dialogX + 10;
        int listY = dialogY + listTopOffset;
        int listW = dialogWidth - 20;
        // List height is 230 - 70 - 22 = 138 px without the autosave row and 230 - 88 - 22 = 120
        // px with it; the bottom 22 px hold the status line.
        int listH = dialogHeight - listTopOffset - 22;
        
        guiGraphics.fill(listX, listY, listX + listW, listY + listH, 0xFF12141A);
        guiGraphics.renderOutline(listX, listY, listW, listH, ArchitectTheme.PANEL_BORDER);

        // Enable clipping and draw items
        guiGraphics.enableScissor(listX + 1, listY + 1, listX + listW - 1, listY + listH - 1);
        
        // Rows are clipped to the list interior by the scissor set just above; an empty filter
        // result shows a centered placeholder instead.
        if (filteredProjects.isEmpty()) {
            guiGraphics.drawCenteredString(font, I18n.get("architect.projects.empty"), listX + listW / 2, listY + listH / 2 - 4, ArchitectTheme.TEXT_MUTED);
        } else {
            // First row starts 2 px below the list top, shifted up by scrollOffset; with
            // scrollOffset 56 the third project lands at listY + 2.
            int curY = listY + 2 - scrollOffset;
            for (ArchitectProjectManager.ProjectHeader p : filteredProjects) {
                // Rows wholly outside the list are skipped but still advance curY, so later rows
                // keep their positions.
                if (curY + ITEM_HEIGHT < listY || curY > listY + listH) {
                    curY += ITEM_HEIGHT;
                    continue; // skip items outside of scissor clip bounds
                }
                
                // The row spans listX+2 to listX+listW-6, leaving the right 4 px for the scrollbar
                // track.
                boolean itemHover = mouseX >= listX + 2 && mouseX < listX + listW - 6 && mouseY >= curY && mouseY < curY + ITEM_HEIGHT - 2;
                guiGraphics.fill(listX + 2, curY, listX + listW - 6, curY + ITEM_HEIGHT - 2, itemHover ? 0xFF242A38 : 0xFF181C24);
                guiGraphics.renderOutline(listX + 2, curY, listW - 8, ITEM_HEIGHT - 2, itemHover ? ArchitectTheme.ACCENT_CYAN : 0xFF2B3342);
                
                guiGraphics.drawString(font, p.name, listX + 6, curY + 3, ArchitectTheme.TEXT_ACTIVE, false);
                
                String meta = String.format("%s | %d blok | %dx%dx%d", p.getFormattedDate(), p.voxelCount, p.sizeX, p.sizeY, p.sizeZ);
                // Single-line meta
                guiGraphics.pose().pushPose();
                guiGraphics.pose().translate(listX + 6, curY + 14, 0.0f);
                guiGraphics.pose().scale(0.7f, 0.7f, 1.0f);
                guiGraphics.drawString(font, meta, 0, 0, ArchitectTheme.TEXT_MUTED, false);
                guiGraphics.pose().popPose();
                
                // Load Button
                int loadX = listX + listW - 84;
                int loadY = curY + 4;
                int loadW = 46;
                int loadH = 16;
                boolean loadHover = mouseX >= loadX && mouseX < loadX + loadW && mouseY >= loadY && mouseY < loadY + loadH;
                guiGraphics.fill(loadX, loadY, loadX + loadW, loadY + loadH, loadHover ? 0xFF00A86B : 0xFF147A46);
                guiGraphics.renderOutline(loadX, loadY, loadW, loadH, 0xFF52DE97);
                guiGraphics.drawCenteredString(font, I18n.get("architect.projects.load_btn"), loadX + loadW / 2, loadY + 4, 0xFFFFFFFF);
                
                // Delete Button
                int delX = listX + listW - 32;
                int delY = curY + 4;
                int delW = 22;
                int delH = 16;
                boolean delHover = mouseX >= delX && mouseX < delX + delW && mouseY >= delY && mouseY < delY + delH;
                // The armed file's delete button turns bright red and shows "!" until the second
                // click.
                boolean isConfirming = p.filename.equals(deleteConfirmFile);
                int delColor = isConfirming ? 0xFFFF2222 : (delHover ? 0xFFD90429 : 0xFF7A1426);
                guiGraphics.fill(delX, delY, delX + delW, delY + delH, delColor);
                guiGraphics.renderOutline(delX, delY, delW, delH, 0xFFFF758F);
                guiGraphics.drawCenteredString(font, isConfirming ? "!" : "🗑", delX + delW / 2, delY + 4, 0xFFFFFFFF);
                
                curY += ITEM_HEIGHT;
            }
        }
        guiGraphics.disableScissor();

        // Scrollbar for list
        int totalContentH = filteredProjects.size() * ITEM_HEIGHT;
        if (totalContentH > listH) {
            int sbX = listX + listW - 4;
            int sbH = Math.max(16, (int) ((float) listH / totalContentH * listH));
            int maxScroll = totalContentH - listH;
            // Thumb position scales scrollOffset over the free track: at offset 71 of 142 it sits
            // (138-68)/2 = 35 px down.
            int sbY = listY + (int) ((float) scrollOffset / maxScroll * (listH - sbH));
            guiGraphics.fill(sbX, listY, sbX + 3, listY + listH, ArchitectTheme.BG_VIEWPORT);
            guiGraphics.fill(sbX, sbY, sbX + 3, sbY + sbH, 0xFF454E62);
        }

        // Notification Message
        if (!statusMessage.isEmpty()) {
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(dialogX + 12, dialogY + dialogHeight - 16, 0);
            guiGraphics.pose().scale(0.8f, 0.8f, 1.0f);
            guiGraphics.drawString(font, statusMessage, 0, 0, statusColor, false);
            guiGraphics.pose().popPose();
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Handle Close X
        int closeX = dialogX + dialogWidth - 18;
        int closeY = dialogY + 5;
        // Checks run in priority order: close, save, text boxes, autosave row, list, then dialog
        // body; each hit returns immediately.
        if (mouseX >= closeX && mouseX < closeX + 13 && mouseY >= closeY && mouseY < closeY + 13) {
            onClose.run();
            return true;
        }

        // Handle Save Button
        int saveBtnX = dialogX + 238;
        int saveBtnY = dialogY + 28;
        int saveBtnW = dialogWidth - 250;
        int saveBtnH = 16;
        if (mouseX >= saveBtnX && mouseX < saveBtnX + saveBtnW && mouseY >= saveBtnY && mouseY < saveBtnY + saveBtnH) {
            handleSave();
            return true;
        }

        // Name input focus
        if (saveNameBox != null) {
            // Setting focus from the box's own click result unfocuses it when the click misses.
            boolean clicked = saveNameBox.mouseClicked(mouseX, mouseY, button);
            saveNameBox.setFocused(clicked);
            if (clicked) {
                // Clearing the other box keeps focus on one box, so keyPressed and charTyped feed
                // input to it alone.
                if (searchBox != null) searchBox.setFocused(false);
                return true;
            }
        }

        // Search input focus
        if (searchBox != null) {
            boolean clicked = searchBox.mouseClicked(mouseX, mouseY, button);
            searchBox.setFocused(clicked);
            if (clicked) {
                if (saveNameBox != null) saveNameBox.setFocused(false);
                return true;
            }
        }

        boolean hasAuto = ArchitectProjectManager.hasAutoSave();
        // Same list offsets as render: 88 with the autosave row, 70 without.
        int listTopOffset = hasAuto ? 88 : 70;
        if (hasAuto) {
            int autoY = dialogY + 70;
            int autoW = dialogWidth - 20;
            int autoH = 15;
            if (mouseX >= dialogX + 10 && mouseX < dialogX + 10 + autoW && mouseY >= autoY && mouseY < autoY + autoH) {
                // Restores the autosave into this dialog's volume; on success the callback runs
                // and the dialog closes, otherwise a red status appears and the dialog stays open.
                boolean ok = ArchitectProjectManager.loadAutoSave(volume);
                if (ok) {
                    if (onLoadedCallback != null) onLoadedCallback.onLoaded();
                    onClose.run();
                } else {
                    statusMessage = I18n.get("architect.projects.autosave_failed");
                    statusColor = 0xFFFF4444;
                }
                return true;
            }
        }

        // Handle project list buttons
        int listX = dialogX + 10;
        int listY = dialogY + listTopOffset;
        int listW = dialogWidth - 20;
        int listH = dialogHeight - listTopOffset - 22;
        
        // The row walk repeats render's geometry, so a click hits the button drawn under the
        // cursor; a click elsewhere in the list is still consumed.
        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
            int curY = listY + 2 - scrollOffset;
            for (ArchitectProjectManager.ProjectHeader p : filteredProjects) {
                if (curY + ITEM_HEIGHT < listY || curY > listY + listH) {
                    curY += ITEM_HEIGHT;
                    continue;
                }
                
                // Load button check
                int loadX = listX + listW - 84;
                int loadY = curY + 4;
                int loadW = 46;
                int loadH = 16;
                if (mouseX >= loadX && mouseX < loadX + loadW && mouseY >= loadY && mouseY < loadY + loadH) {
                    handleLoad(p.filename);
                    return true;
                }
                
                // Delete button check
                int delX = listX + listW - 32;
                int delY = curY + 4;
                int delW = 22;
                int delH = 16;
                if (mouseX >= delX && mouseX < delX + delW && mouseY >= delY && mouseY < delY + delH) {
                    handleDelete(p.filename);
                    return true;
                }
                
                curY += ITEM_HEIGHT;
            }
            return true;
        }

        // Clicks on empty parts of the dialog are swallowed; only a click outside the dialog
        // reaches onClose.
        if (mouseX >= dialogX && mouseX < dialogX + dialogWidth && mouseY >= dialogY && mouseY < dialogY + dialogHeight) {
            return true;
        }

        onClose.run();
        return true;
    }

    private void handleSave() {
        // Trimmed, so a name of only spaces counts as empty.
        String name = saveNameBox != null ? saveNameBox.getValue().trim() : "";
        if (name.isEmpty()) {
            statusMessage = I18n.get("architect.projects.name_req");
            statusColor = 0xFFFF4444;
            return;
        }
        // An empty volume is refused with an error before any storage call.
        if (volume.getVoxelCount() == 0) {
            statusMessage = I18n.get("architect.world_import.empty_err");
            statusColor = 0xFFFF4444;
            return;
        }

        boolean ok = ArchitectProjectManager.saveProject(name, volume);
        if (ok) {
            statusMessage = "✔ " + String.format(I18n.get("architect.projects.save_success"), name);
            statusColor = 0xFF52DE97;
            // Clearing the name and reloading the list shows the new project while keeping the
            // current search filter.
            if (saveNameBox != null) saveNameBox.setValue("");
            refreshList();
        } else {
            statusMessage = I18n.get("architect.projects.save_err");
            statusColor = 0xFFFF4444;
        }
    }

    private void handleLoad(String filename) {
        // Success notifies the callback, then closes; failure leaves the dialog open with a red
        // status.
        boolean ok = ArchitectProjectManager.loadProject(filename, volume);
        if (ok) {
            if (onLoadedCallback != null) onLoadedCallback.onLoaded();
            onClose.run();
        } else {
            statusMessage = I18n.get("architect.projects.load_err");
            statusColor = 0xFFFF4444;
        }
    }

    private void handleDelete(String filename) {
        // Two-step delete: a first click, or a click on a different file than the armed one, only
        // arms that file and shows a warning.
        if (!filename.equals(deleteConfirmFile)) {
            deleteConfirmFile = filename;
            statusMessage = I18n.get("architect.projects.confirm_delete");
            statusColor = 0xFFFFB703;
            return;
        }

        // The armed state is cleared whether or not the delete succeeds, so a retry needs two
        // clicks again.
        boolean ok = ArchitectProjectManager.deleteProject(filename);
        deleteConfirmFile = null;
        if (ok) {
            statusMessage = I18n.get("architect.projects.delete_success");
            statusColor = 0xFF90E0EF;
            refreshList();
        } else {
            statusMessage = I18n.get("architect.projects.save_err");
            statusColor = 0xFFFF4444;
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        // Same list height as in render/mouseClicked, which shrinks when the autosave row is shown
        int listH = dialogHeight - (ArchitectProjectManager.hasAutoSave() ? 88 : 70) - 22;
        int totalContentH = filteredProjects.size() * ITEM_HEIGHT;
        // Upper bound on scrolling; zero when all rows fit, which pins the offset at 0.
        int maxScroll = Math.max(0, totalContentH - listH);
        if (delta > 0.0D) {
            // Positive delta scrolls 18 px toward the top, negative 18 px down; with 10 rows and
            // no autosave, maxScroll is 142, so the eighth downward notch stops at 142 instead of
            // 144.
            scrollOffset = Math.max(0, scrollOffset - 18);
        } else if (delta < 0.0D) {
            scrollOffset = Math.min(maxScroll, scrollOffset + 18);
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape closes the dialog whichever box has focus.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose.run();
            return true;
        }
        if (saveNameBox != null && saveNameBox.isFocused()) {
            // Enter in the name box saves, the same as clicking the save button.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                handleSave();
                return true;
            }
            if (saveNameBox.keyPressed(keyCode, scanCode, modifiers)) return true;
        }
        if (searchBox != null && searchBox.isFocused()) {
            if (searchBox.keyPressed(keyCode, scanCode, modifiers)) return true;
        }
        // Unhandled keys return false so the caller may process them.
        return false;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (saveNameBox != null && saveNameBox.isFocused()) {
            // Characters go only to the focused box; nothing else in the dialog takes typed text.
            if (saveNameBox.charTyped(codePoint, modifiers)) return true;
        }
        if (searchBox != null && searchBox.isFocused()) {
            if (searchBox.charTyped(codePoint, modifiers)) return true;
        }
        return false;
    }
}
