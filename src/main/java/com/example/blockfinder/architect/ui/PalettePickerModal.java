/*
 * Shows a centred modal listing saved and preset block palettes so the user can pick one for a
 * given slot. The constructor builds every entry once by resolving block ids into blocks. The
 * search box narrows that set into a filtered list, and both render and mouseClicked lay out rows
 * from that list and the scroll offset. Clicking a row passes the palette to the selection
 * callback and then runs the close callback. init must run before render or input handling,
 * because it places the dialog and creates the search box.
 */
package com.example.blockfinder.architect.ui;

import com.example.blockfinder.PaletteManager;
import com.example.blockfinder.PresetPalettes;
import com.example.blockfinder.architect.ArchitectTheme;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

public class PalettePickerModal implements ArchitectModal {

    /**
     * Receives the slot index given to the constructor, plus the chosen entry's display name and
     * its resolved, de-duplicated block list.
     */
    public interface OnPaletteSelected {
        void onSelect(int slotIndex, String name, List<Block> blocks);
    }

    /**
     * isPreset picks the badge text and colour that render draws in front of the name.
     */
    public static class PaletteEntry {
        public final String name;
        public final List<Block> blocks;
        public final boolean isPreset;

        public PaletteEntry(String name, List<Block> blocks, boolean isPreset) {
            this.name = name;
            this.blocks = blocks;
            this.isPreset = isPreset;
        }
    }

    private final int targetSlotIndex;
    private final OnPaletteSelected onSelected;
    private final Runnable onClose;

    private EditBox searchBox;

    /**
     * allEntries is filled only by loadAllPalettes, and filteredEntries is the subset that
     * applyFilter rebuilds in the same order; row i on screen and in hit-testing is
     * filteredEntries.get(i).
     */
    private final List<PaletteEntry> allEntries = new ArrayList<>();
    private final List<PaletteEntry> filteredEntries = new ArrayList<>();

    /**
     * The size is fixed, and init centres the dialog from it.
     */
    private int dialogWidth = 280;
    private int dialogHeight = 220;

    private int dialogX = 0;
    private int dialogY = 0;

    /**
     * The number of pixels the list is shifted up, kept between 0 and maxScroll by mouseScrolled
     * and reset to 0 whenever the filter changes.
     */
    private int scrollOffset = 0;
    /**
     * The drawn row height; rows are spaced 35 pixels apart, so a 3-pixel gap separates them and a
     * click in that gap selects nothing.
     */
    private static final int ITEM_HEIGHT = 32;

    public PalettePickerModal(int targetSlotIndex, OnPaletteSelected onSelected, Runnable onClose) {
        this.targetSlotIndex = targetSlotIndex;
        this.onSelected = onSelected;
        this.onClose = onClose;
        this.loadAllPalettes();
    }

    /**
     * Saved palettes are added first, in the map's iteration order, then presets; a palette whose
     * ids resolve to no blocks is left out entirely.
     */
    private void loadAllPalettes() {
        allEntries.clear();

        if (PaletteManager.savedPalettes != null) {
            for (Map.Entry<String, List<String>> entry : PaletteManager.savedPalettes.entrySet()) {
                String name = entry.getKey();
                List<Block> blocks = resolveBlocks(entry.getValue());
                if (!blocks.isEmpty()) {
                    allEntries.add(new PaletteEntry(name, blocks, false));
                }
            }
        }

        if (PresetPalettes.PRESETS != null) {
            for (PresetPalettes.Preset preset : PresetPalettes.PRESETS.values()) {
                String translatedName = Component.translatable(preset.nameKey).getString();
                // Untranslated key: derive a readable name from the key itself
                if (translatedName.startsWith("preset.")) {
                    // For example, the key "preset.stone" becomes "Stone"; replace strips every
                    // occurrence of "preset.", not just the prefix.
                    String raw = preset.nameKey.replace("preset.", "");
                    translatedName = Character.toUpperCase(raw.charAt(0)) + raw.substring(1);
                }
                List<Block> blocks = resolveBlocks(preset.blockIds);
                if (!blocks.isEmpty()) {
                    allEntries.add(new PaletteEntry(translatedName, blocks, true));
                }
            }
        }

        // Fills filteredEntries with all entries, so the list is populated even before the search
        // box exists.
        applyFilter("");
    }

    /**
     * Skips null results and air, and adds each block only once, keeping the first occurrence's
     * position; a null id list yields an empty list.
     */
    private List<Block> resolveBlocks(List<String> ids) {
        List<Block> list = new ArrayList<>();
        if (ids == null) return list;
        for (String id : ids) {
            Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(id));
            if (block != null && block != Blocks.AIR) {
                if (!list.contains(block)) {
                    list.add(block);
                }
            }
        }
        return list;
    }

    @Override
    public void init(int screenWidth, int screenHeight, Font font) {
        // Integer centring, e.g. a 480x270 screen gives dialogX = (480 - 280) / 2 = 100 and
        // dialogY = (270 - 220) / 2 = 25.
        this.dialogX = (screenWidth - dialogWidth) / 2;
        this.dialogY = (screenHeight - dialogHeight) / 2;

        int searchX = dialogX + 10;
        int searchY = dialogY + 22;
        int searchW = dialogWidth - 20;

        // init can run again, for example on resize, so the old box's text is carried into the new
        // one. setValue runs before setResponder, so restoring the text does not re-filter or
        // reset the scroll position.
        String prevText = searchBox != null ? searchBox.getValue() : "";
        this.searchBox = new EditBox(font, searchX, searchY, searchW, 16, Component.translatable("architect.palette.search_label"));
        this.searchBox.setHint(Component.translatable("architect.palette.search_hint"));
        this.searchBox.setValue(prevText);
        // Every edit re-runs the filter, which also scrolls back to the top.
        this.searchBox.setResponder(this::applyFilter);

        this.searchBox.setFocused(true);
    }

    /**
     * Matching is a case-insensitive substring test against the trimmed query, and an empty query
     * keeps every entry.
     */
    private void applyFilter(String query) {
        filteredEntries.clear();
        String q = query.trim().toLowerCase();
        for (PaletteEntry entry : allEntries) {
            if (q.isEmpty() || entry.name.toLowerCase().contains(q)) {
                filteredEntries.add(entry);
            }
        }
        this.scrollOffset = 0;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, int screenWidth, int screenHeight, Font font) {
        // Draws whatever is already batched, so it is committed before the depth clear below.
        guiGraphics.flush();
        // Clear the depth buffer so the modal draws over everything below it
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);

        guiGraphics.pose().pushPose();
        // Raises the whole modal in z so it sits above other GUI layers; the matching popPose is
        // at the end of render.
        guiGraphics.pose().translate(0, 0, 500);
        guiGraphics.fill(0, 0, screenWidth, screenHeight, 0xD0000000);
        guiGraphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, ArchitectTheme.PANEL_BG);
        guiGraphics.renderOutline(dialogX, dialogY, dialogWidth, dialogHeight, ArchitectTheme.PANEL_BORDER_FOCUSED);

        int headerHeight = 18;
        guiGraphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + headerHeight, ArchitectTheme.PANEL_HEADER_BG);
        guiGraphics.fill(dialogX, dialogY + headerHeight, dialogX + dialogWidth, dialogY + headerHeight + 1, ArchitectTheme.PANEL_BORDER);

        // The slot index is zero-based, so slot 0 is shown to the user as 1.
        String title = I18n.get("architect.palette.picker_title", targetSlotIndex + 1);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(dialogX + 8, dialogY + 5, 0);
        guiGraphics.pose().scale(0.8F, 0.8F, 1.0F);
        guiGraphics.drawString(font, title, 0, 0, ArchitectTheme.ACCENT_CYAN, false);
        guiGraphics.pose().popPose();

        // The 13x13 close box in the top-right corner; mouseClicked repeats the same rectangle, so
        // the two must stay in sync.
        int closeX = dialogX + dialogWidth - 16;
        int closeY = dialogY + 3;
        boolean closeHovered = mouseX >= closeX && mouseX < closeX + 13 && mouseY >= closeY && mouseY < closeY + 13;
        guiGraphics.fill(closeX, closeY, closeX + 13, closeY + 13, closeHovered ? 0xFF9E2A2B : 0xFF2B303C);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(closeX + 3, closeY + 2, 0);
        guiGraphics.pose().scale(0.75F, 0.75F, 1.0F);
        guiGraphics.drawString(font, "✕", 0, 0, closeHovered ? 0xFFFFFFFF : 0xFFB0B8C4, false);
        guiGraphics.pose().popPose();

        if (searchBox != null) {
            searchBox.render(guiGraphics, mouseX, mouseY, 0);
        }

        // The list starts 44 pixels down, below the search box at 22 + 16, and with the 220 height
        // it is 170 pixels tall. mouseClicked and mouseScrolled repeat this geometry.
        int listX = dialogX + 10;
        int listY = dialogY + 44;
        int listW = dialogWidth - 20;
        int listH = dialogHeight - 50;

        // Clips rows that are partly scrolled past the top or bottom of the list area.
        guiGraphics.enableScissor(listX, listY, listX + listW, listY + listH);

        if (filteredEntries.isEmpty()) {
            guiGraphics.pose().pushPose();
            // Distinguishes having no usable palettes at all from having none that match the
            // query.
            String emptyText = allEntries.isEmpty() ? I18n.get("architect.palette.empty_all") : I18n.get("architect.palette.empty_search");
            // The measured width is scaled by the same 0.75 applied below, so centring uses the
            // drawn width.
            int textW = (int)(font.width(emptyText) * 0.75F);
            guiGraphics.pose().translate(dialogX + (dialogWidth - textW) / 2, listY + 30, 0);
            guiGraphics.pose().scale(0.75F, 0.75F, 1.0F);
            guiGraphics.drawString(font, emptyText, 0, 0, ArchitectTheme.TEXT_MUTED, false);
            guiGraphics.pose().popPose();
        } else {
            int curY = listY - scrollOffset;
            for (int i = 0; i < filteredEntries.size(); i++) {
                PaletteEntry entry = filteredEntries.get(i);
                // For example, with scrollOffset 40, row 2 starts at listY - 40 + 70 = listY + 30.
                int itemY = curY + (i * 35);

                // Skips rows lying completely outside the list area; partly visible rows are drawn
                // and clipped by the scissor.
                if (itemY + ITEM_HEIGHT < listY || itemY > listY + listH) {
                    continue;
                }

                boolean hovered = mouseX >= listX && mouseX < listX + listW && mouseY >= itemY && mouseY < itemY + ITEM_HEIGHT;
                int itemBg = hovered ? 0xFF2A3140 : 0xFF191C23;
                int itemBorder = hovered ? ArchitectTheme.ACCENT_CYAN : 0xFF2F3646;

                guiGraphics.fill(listX, itemY, listX + listW, itemY + ITEM_HEIGHT, itemBg);
                guiGraphics.renderOutline(listX, itemY, listW, ITEM_HEIGHT, itemBorder);

                String badge = entry.isPreset ? I18n.get("architect.palette.badge_preset") : I18n.get("architect.palette.badge_saved");
                int badgeColor = entry.isPreset ? ArchitectTheme.ACCENT_CYAN : ArchitectTheme.ACCENT_BLUE;
                guiGraphics.pose().pushPose();
                guiGraphics.pose().translate(listX + 5, itemY + 3, 0);
                guiGraphics.pose().scale(0.75F, 0.75F, 1.0F);
                guiGraphics.drawString(font, badge, 0, 0, badgeColor, false);
                // The width is measured unscaled because the pose is already scaled, so the name
                // lands right after the badge.
                int badgeW = font.width(badge);
                guiGraphics.drawString(font, " " + entry.name, badgeW, 0, hovered ? 0xFFFFFFFF : 0xFFD0D7E2, false);
                guiGraphics.pose().popPose();

                String countText = I18n.get("architect.palette.block_count", entry.blocks.size());
                guiGraphics.pose().pushPose();
                // Right-aligns the count by subtracting its width at the 0.7 scale plus a 6-pixel
                // margin.
                guiGraphics.pose().translate(listX + listW - font.width(countText) * 0.7F - 6, itemY + 3, 0);
                guiGraphics.pose().scale(0.7F, 0.7F, 1.0F);
                guiGraphics.drawString(font, countText, 0, 0, ArchitectTheme.TEXT_MUTED, false);
                guiGraphics.pose().popPose();

                int iconSize = 14;
                // Draws at most seven icons per row, stepping 16 pixels, which is the 14-pixel
                // icon plus 2.
                int maxIcons = Math.min(7, entry.blocks.size());
                for (int b = 0; b < maxIcons; b++) {
                    int bx = listX + 5 + (b * (iconSize + 2));
                    int by = itemY + 14;
                    guiGraphics.renderFakeItem(new ItemStack(entry.blocks.get(b)), bx, by);
                }
            }
        }

        guiGraphics.disableScissor();

        // For example, 10 entries give 350 > 170, so the thumb is 170 / 350 * 170 = 82 pixels tall
        // and maxScroll is 180. At scrollOffset 90 the thumb sits at listY + 90 / 180 * 88 = listY
        // + 44.
        int totalContentH = filteredEntries.size() * 35;
        if (totalContentH > listH) {
            int scrollbarX = listX + listW - 4;
            int scrollbarH = Math.max(16, (int)((float)listH / totalContentH * listH));
            int maxScroll = totalContentH - listH;
            int scrollbarY = listY + (int)((float)scrollOffset / maxScroll * (listH - scrollbarH));

            guiGraphics.fill(scrollbarX, listY, scrollbarX + 3, listY + listH, ArchitectTheme.BG_VIEWPORT);
            guiGraphics.fill(scrollbarX, scrollbarY, scrollbarX + 3, scrollbarY + scrollbarH, 0xFF454E62);
        }

        guiGraphics.pose().popPose();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int closeX = dialogX + dialogWidth - 16;
        int closeY = dialogY + 3;
        if (mouseX >= closeX && mouseX < closeX + 13 && mouseY >= closeY && mouseY < closeY + 13) {
            onClose.run();
            return true;
        }

        if (searchBox != null && searchBox.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }

        int listX = dialogX + 10;
        int listY = dialogY + 44;
        int listW = dialogWidth - 20;
        int listH = dialogHeight - 50;

        // Any click inside the list area is consumed, even in the gaps between rows or below the
        // last row.
        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
            int curY = listY - scrollOffset;
            for (int i = 0; i < filteredEntries.size(); i++) {
                int itemY = curY + (i * 35);
                if (mouseY >= itemY && mouseY < itemY + ITEM_HEIGHT) {
                    PaletteEntry selected = filteredEntries.get(i);
                    // The selection callback runs before onClose, so it receives the palette while
                    // the modal is still open.
                    onSelected.onSelect(targetSlotIndex, selected.name, selected.blocks);
                    onClose.run();
                    return true;
                }
            }
            return true;
        }

        // Clicks on empty parts of the dialog are swallowed without closing it.
        if (mouseX >= dialogX && mouseX < dialogX + dialogWidth && mouseY >= dialogY && mouseY < dialogY + dialogHeight) {
            return true;
        }

        // A click anywhere outside the dialog dismisses it.
        onClose.run();
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        int listH = dialogHeight - 50;
        int totalContentH = filteredEntries.size() * 35;
        int maxScroll = Math.max(0, totalContentH - listH);

        if (delta > 0) {
            scrollOffset = Math.max(0, scrollOffset - 20);
        } else if (delta < 0) {
            scrollOffset = Math.min(maxScroll, scrollOffset + 20);
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose.run();
            return true;
        }
        if (searchBox != null && searchBox.isFocused()) {
            return searchBox.keyPressed(keyCode, scanCode, modifiers);
        }
        return false;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (searchBox != null && searchBox.isFocused()) {
            return searchBox.charTyped(codePoint, modifiers);
        }
        return false;
    }
}
