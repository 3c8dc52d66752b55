/*
 * Keeps five palette slots of blocks and draws them as a row of tabs with a horizontal strip of
 * block chips for the active slot; it also turns mouse clicks and wheel turns on that area into
 * slot, block and weight changes. The owning screen must call render, mouseClicked and
 * mouseScrolled with the same x, y and totalWidth, because each method recomputes the same layout
 * from those values and the constants below. State shared across the calls is the slot array, the
 * active slot index and the strip scroll offset. Block weights are read from and written to
 * WorldEditExporter, and brush states come out oriented through BlockOrientationManager.
 */
package com.example.blockfinder.architect.ui;

import com.example.blockfinder.WorldEditExporter;
import com.example.blockfinder.architect.ArchitectTheme;
import com.example.blockfinder.architect.tools.BlockOrientationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 5 independent palette slots, each with its own label (optional) and blocks.
 * Clicking a slot tab switches the active block for the brush.
 * The change button inside a filled slot opens the palette chooser for that slot.
 * Clicking an empty palette slot also opens the palette chooser.
 */
public class MultiPaletteDock {
    
    /**
     * Layout sizes in pixels that render and both mouse handlers depend on; one tab plus its gap
     * is 51 px wide, and one chip plus its gap is 25 px.
     */
    public static final int SLOT_WIDTH = 48;
    public static final int SLOT_HEIGHT = 28;
    public static final int SLOT_SPACING = 3;
    public static final int BLOCK_CHIP_SIZE = 22;
    public static final int BLOCK_SPACING = 3;
    
    /**
     * One palette: an ordered block list plus a selection index into it. Emptiness is decided by
     * the block list alone, not by the label.
     */
    public static class PaletteSlot {
        public String label; // null = no palette selected
        public final List<Block> blocks = new ArrayList<>();
        /**
         * Not range-checked when assigned; getSelectedBlock resets it to 0 if it falls outside the
         * list.
         */
        public int selectedBlockIndex = 0;
        
        /**
         * Copies the given elements into the slot's own list, so a null or empty argument leaves
         * the slot empty.
         */
        public PaletteSlot(String label, List<Block> initialBlocks) {
            this.label = label;
            if (initialBlocks != null && !initialBlocks.isEmpty()) {
                this.blocks.addAll(initialBlocks);
            }
        }

        public boolean isEmpty() {
            return blocks.isEmpty();
        }

        public Block getSelectedBlock() {
            // An empty slot still yields a block (stone), so callers never receive null here.
            if (blocks.isEmpty()) return Blocks.STONE;
            // Repairs a stale index, for example one left over after the list shrank, by resetting
            // it to the first block.
            if (selectedBlockIndex < 0 || selectedBlockIndex >= blocks.size()) selectedBlockIndex = 0;
            return blocks.get(selectedBlockIndex);
        }
    }
    
    /**
     * All five entries are created in the constructor and never replaced, so indexing with
     * activeSlotIndex never finds null.
     */
    private final PaletteSlot[] slots = new PaletteSlot[5];
    /**
     * Only ever assigned after a 0..4 range check or from a loop over the five tabs, so it always
     * addresses an existing slot.
     */
    private int activeSlotIndex = 0;

    // ===== BLOCK STRIP SCROLLING STATE =====
    private int blockScrollOffset = 0;
    /**
     * Width of each scroll arrow button; the strip's visible chip area shrinks by both buttons
     * plus padding when scrolling is needed.
     */
    private static final int NAV_BTN_WIDTH = 13;
    
    /**
     * Receives the index of the slot whose palette chooser should open; it stays null until
     * setOnOpenPicker is called, and every call site checks for null first.
     */
    private Consumer<Integer> onOpenPickerCallback;

    public MultiPaletteDock() {
        for (int i = 0; i < 5; i++) {
            slots[i] = new PaletteSlot(null, null);
        }
    }

    public void setOnOpenPicker(Consumer<Integer> callback) {
        this.onOpenPickerCallback = callback;
    }

    /**
     * Replaces a slot's label and blocks, selects its first block, makes it the active slot and
     * scrolls the strip back to the start. An out-of-range index is silently ignored.
     */
    public void setSlotPalette(int index, String name, List<Block> newBlocks) {
        if (index < 0 || index >= slots.length) return;
        PaletteSlot slot = slots[index];
        slot.label = name;
        slot.blocks.clear();
        if (newBlocks != null) {
            slot.blocks.addAll(newBlocks);
        }
        slot.selectedBlockIndex = 0;
        activeSlotIndex = index;
        blockScrollOffset = 0;
    }
    
    /**
     * Returns the live slot object, so changes made through it show up in the dock directly; an
     * out-of-range index gives null.
     */
    public PaletteSlot getSlot(int index) {
        return (index >= 0 && index < slots.length) ? slots[index] : null;
    }

    public int getActiveSlotIndex() {
        return activeSlotIndex;
    }
    
    /**
     * Activating an empty slot immediately asks the chooser to fill it; activating a filled slot
     * only switches and resets the strip scroll.
     */
    public void selectSlot(int index) {
        if (index >= 0 && index < slots.length) {
            activeSlotIndex = index;
            blockScrollOffset = 0;
            if (slots[index].isEmpty() && onOpenPickerCallback != null) {
                onOpenPickerCallback.accept(index);
            }
        }
    }

    public BlockState getActiveBlockState() {
        BlockState base = slots[activeSlotIndex].getSelectedBlock().defaultBlockState();
        // The selected block's default state gets the current orientation applied; an empty active
        // slot gives oriented stone.
        return BlockOrientationManager.getInstance().applyOrientation(base);
    }

    /**
     * Builds the states a brush may place, in three tiers: the active slot's blocks, then the
     * blocks of all slots, then a fixed stone set.
     */
    public List<BlockState> getActiveSlotBlockStates() {
        PaletteSlot active = slots[activeSlotIndex];
        BlockOrientationManager orient = BlockOrientationManager.getInstance();
        if (!active.blocks.isEmpty()) {
            // Duplicate blocks in the active slot are kept, so a block listed twice appears twice
            // in the result.
            List<BlockState> list = new ArrayList<>();
            for (Block b : active.blocks) {
                list.add(orient.applyOrientation(b.defaultBlockState()));
            }
            return list;
        }
        // Active slot is empty: combine the blocks of all slots, or fall back to a default stone palette
        List<BlockState> combined = new ArrayList<>();
        // Walks the slots in order and keeps the first occurrence of each oriented state; contains
        // compares by equality over the growing list.
        for (PaletteSlot s : slots) {
            for (Block b : s.blocks) {
                BlockState bs = orient.applyOrientation(b.defaultBlockState());
                if (!combined.contains(bs)) combined.add(bs);
            }
        }
        if (!combined.isEmpty()) return combined;
        // This fallback is an immutable list, unlike the two lists built above.
        return List.of(
            Blocks.STONE.defaultBlockState(),
            Blocks.COBBLESTONE.defaultBlockState(),
            Blocks.STONE_BRICKS.defaultBlockState(),
            Blocks.CRACKED_STONE_BRICKS.defaultBlockState(),
            Blocks.MOSSY_STONE_BRICKS.defaultBlockState(),
            Blocks.POLISHED_ANDESITE.defaultBlockState()
        );
    }

    public List<Block> getActiveSlotBlocks() {
        // Hands out the active slot's own list rather than a copy, so edits by the caller change
        // the palette.
        return slots[activeSlotIndex].blocks;
    }

    /**
     * Selects the block if the active slot already has it (first match by equals), otherwise
     * appends it and selects the new last entry.
     */
    public void setActiveSlotBlock(Block block) {
        PaletteSlot slot = slots[activeSlotIndex];
        int existing = slot.blocks.indexOf(block);
        if (existing >= 0) {
            slot.selectedBlockIndex = existing;
        } else {
            slot.blocks.add(block);
            slot.selectedBlockIndex = slot.blocks.size() - 1;
        }
    }

    // ===== RENDERING =====

    public void render(GuiGraphics guiGraphics, int x, int y, int totalWidth, int mouseX, int mouseY) {
        // Draws five tabs from x + 4, a separator after them, then the strip of the active slot
        // from the separator to the right edge.
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        
        int slotsStartX = x + 4;
        
        // 1. Draw 5 Custom Tabs
        for (int i = 0; i < 5; i++) {
            PaletteSlot slot = slots[i];
            // For example tab 2 starts at x + 4 + 2 * 51 = x + 106 and spans 48 px.
            int sx = slotsStartX + i * (SLOT_WIDTH + SLOT_SPACING);
            int sy = y + 2;
            
            boolean isActive = (i == activeSlotIndex);
            boolean hovered = mouseX >= sx && mouseX < sx + SLOT_WIDTH && mouseY >= sy && mouseY < sy + SLOT_HEIGHT;
            
            // Slot background
            int bg = isActive ? ArchitectTheme.ACCENT_BLUE_DIM : (hovered ? 0xFF282E3B : ArchitectTheme.PANEL_BG);
            guiGraphics.fill(sx, sy, sx + SLOT_WIDTH, sy + SLOT_HEIGHT, bg);
            
            // Sleek 1px outline
            int border = isActive ? ArchitectTheme.ACCENT_BLUE : (hovered ? ArchitectTheme.PANEL_BORDER_FOCUSED : ArchitectTheme.PANEL_BORDER);
            guiGraphics.renderOutline(sx, sy, SLOT_WIDTH, SLOT_HEIGHT, border);

            // 1. Render Slot Name / Title
            String slotTitle;
            if (slot.isEmpty()) {
                // Tabs are numbered from 1 in their titles, while indexes stay 0-based.
                slotTitle = "[" + (i + 1) + "] " + I18n.get("architect.palette.dock_empty_slot");
            } else {
                String name = (slot.label != null && !slot.label.isEmpty()) ? 
                    slot.label : I18n.get("architect.palette.dock_default_title");
                // Names longer than four characters are cut to three plus "..", so a label of
                // "Castle" becomes "Cas.." while "Wood" stays whole.
                if (name.length() > 4) name = name.substring(0, 3) + "..";
                slotTitle = "[" + (i + 1) + "] " + name;
            }
            
            int headerColor = isActive ? ArchitectTheme.TEXT_ACTIVE : (slot.isEmpty() ? 0xFF707888 : ArchitectTheme.TEXT_PRIMARY);
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(sx + 3, sy + 2, 0);
            guiGraphics.pose().scale(0.72f, 0.72f, 1.0f);
            guiGraphics.drawString(font, slotTitle, 0, 0, headerColor, false);
            guiGraphics.pose().popPose();
            
            // 2. Render Icon/Prompt & Change Button (↻)
            if (slot.isEmpty()) {
                // Empty slot prompt
                int promptX = sx + 5;
                int promptY = sy + 12;
                guiGraphics.pose().pushPose();
                guiGraphics.pose().translate(promptX, promptY, 0);
                guiGraphics.pose().scale(0.7f, 0.7f, 1.0f);
                guiGraphics.drawString(font, I18n.get("architect.palette.dock_select_prompt"), 0, 0, hovered ? ArchitectTheme.ACCENT_CYAN : 0xFF7A8494, false);
                guiGraphics.pose().popPose();
            } else {
                // Active preview block icon
                int bx = sx + 3;
                int by = sy + 11;
                // The tab icon shows the slot's currently selected block.
                ItemStack stack = new ItemStack(slot.getSelectedBlock());
                guiGraphics.renderFakeItem(stack, bx, by);
                
                // Change palette button "↻" on the right side of the slot
                int chgX = sx + SLOT_WIDTH - 13;
                int chgY = sy + 12;
                int chgSize = 11;
                boolean chgHov = mouseX >= chgX && mouseX < chgX + chgSize && mouseY >= chgY && mouseY < chgY + chgSize;
                
                guiGraphics.fill(chgX, chgY, chgX + chgSize, chgY + chgSize, chgHov ? 0xFF3E475B : 0xFF222631);
                guiGraphics.pose().pushPose();
                guiGraphics.pose().translate(chgX + 2, chgY + 1, 0);
                guiGraphics.pose().scale(0.7f, 0.7f, 1.0f);
                guiGraphics.drawString(font, "↻", 0, 0, chgHov ? 0xFFFFFFFF : 0xFF8F99A8, false);
                guiGraphics.pose().popPose();
            }
        }
        
        // 2. Draw stylish vertical separator
        int sepX = slotsStartX + 5 * (SLOT_WIDTH + SLOT_SPACING) + 4;
        guiGraphics.fill(sepX, y + 2, sepX + 1, y + SLOT_HEIGHT + 2, ArchitectTheme.PANEL_BORDER);
        
        // 3. Draw Expanded Block Strip for the active slot!
        PaletteSlot activeSlot = slots[activeSlotIndex];
        int stripAreaStartX = sepX + 6;
        int stripAreaEndX = x + totalWidth - 6;
        // Kept at least 10 px so a very narrow dock still gives the strip a positive width.
        int stripAreaWidth = Math.max(10, stripAreaEndX - stripAreaStartX);
        
        if (activeSlot.isEmpty()) {
            // No blocks to show in strip
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(stripAreaStartX + 4, y + 10, 0);
            guiGraphics.pose().scale(0.75f, 0.75f, 1.0f);
            guiGraphics.drawString(font, I18n.get("architect.palette.dock_empty_hint"), 0, 0, ArchitectTheme.TEXT_MUTED, false);
            guiGraphics.pose().popPose();
        } else {
            // Draw small strip header label
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(stripAreaStartX + 4, y + 2, 0);
            guiGraphics.pose().scale(0.68f, 0.68f, 1.0f);
            guiGraphics.drawString(font, I18n.get("architect.palette.dock_strip_header"), 0, 0, ArchitectTheme.ACCENT_CYAN, false);
            guiGraphics.pose().popPose();

            int chipY = y + 9;
            int numBlocks = activeSlot.blocks.size();
            // Each chip takes 25 px including its gap, so 10 blocks need 250 px.
            int totalChipsW = numBlocks * (BLOCK_CHIP_SIZE + BLOCK_SPACING);
            
            // Arrow buttons appear once the chips exceed the width left after both buttons and 6
            // px padding. With a 200 px strip, 10 blocks (250 px) exceed 168 px and scroll.
            boolean needsScroll = totalChipsW > stripAreaWidth - (NAV_BTN_WIDTH * 2) - 6;
            int clipLeft = stripAreaStartX;
            int clipRight = stripAreaEndX;
            
            if (needsScroll) {
                // Draw left scroll button
                int btnLeftX = stripAreaStartX;
                boolean hovL = mouseX >= btnLeftX && mouseX < btnLeftX + NAV_BTN_WIDTH && mouseY >= chipY && mouseY < chipY + BLOCK_CHIP_SIZE;
                boolean canL = blockScrollOffset > 0;
                int bgL = canL ? (hovL ? 0xFF3E485C : 0xFF222733) : 0xFF14171E;
                guiGraphics.fill(btnLeftX, chipY, btnLeftX + NAV_BTN_WIDTH, chipY + BLOCK_CHIP_SIZE, bgL);
                guiGraphics.renderOutline(btnLeftX, chipY, NAV_BTN_WIDTH, BLOCK_CHIP_SIZE, canL ? (hovL ? ArchitectTheme.ACCENT_CYAN : ArchitectTheme.PANEL_BORDER) : 0xFF1D212A);
                guiGraphics.pose().pushPose();
                guiGraphics.pose().translate(btnLeftX + 3, chipY + 6, 0);
                guiGraphics.pose().scale(0.75f, 0.75f, 1.0f);
                guiGraphics.drawString(font, "◀", 0, 0, canL ? (hovL ? 0xFFFFFFFF : 0xFF8F99A8) : 0xFF4A5160, false);
                guiGraphics.pose().popPose();
                
                // Draw right scroll button
                int btnRightX = stripAreaEndX - NAV_BTN_WIDTH;
                // In the same example maxScroll is 250 - (200 - 26 - 8) = 84 px.
                int maxScroll = Math.max(0, totalChipsW - (stripAreaWidth - (NAV_BTN_WIDTH * 2) - 8));
                boolean hovR = mouseX >= btnRightX && mouseX < btnRightX + NAV_BTN_WIDTH && mouseY >= chipY && mouseY < chipY + BLOCK_CHIP_SIZE;
                boolean canR = blockScrollOffset < maxScroll;
                int bgR = canR ? (hovR ? 0xFF3E485C : 0xFF222733) : 0xFF14171E;
                guiGraphics.fill(btnRightX, chipY, btnRightX + NAV_BTN_WIDTH, chipY + BLOCK_CHIP_SIZE, bgR);
                guiGraphics.renderOutline(btnRightX, chipY, NAV_BTN_WIDTH, BLOCK_CHIP_SIZE, canR ? (hovR ? ArchitectTheme.ACCENT_CYAN : ArchitectTheme.PANEL_BORDER) : 0xFF1D212A);
                guiGraphics.pose().pushPose();
                guiGraphics.pose().translate(btnRightX + 3, chipY + 6, 0);
                guiGraphics.pose().scale(0.75f, 0.75f, 1.0f);
                guiGraphics.drawString(font, "▶", 0, 0, canR ? (hovR ? 0xFFFFFFFF : 0xFF8F99A8) : 0xFF4A5160, false);
                guiGraphics.pose().popPose();
                
                // When arrows show, chips are drawn only between them, 3 px inside each button.
                clipLeft = stripAreaStartX + NAV_BTN_WIDTH + 3;
                clipRight = stripAreaEndX - NAV_BTN_WIDTH - 3;
            }
            
            // Shifting the first chip left by the scroll offset is what scrolls the strip; chip
            // positions are recomputed the same way in both mouse handlers.
            int contentStartX = clipLeft - blockScrollOffset;
            
            // The scissor cuts off chips that only partly fit; it must be disabled again below
            // before anything else draws.
            guiGraphics.enableScissor(clipLeft, y + 1, clipRight, y + SLOT_HEIGHT + 6);

            for (int b = 0; b < activeSlot.blocks.size(); b++) {
                Block blk = activeSlot.blocks.get(b);
                int bx = contentStartX + b * (BLOCK_CHIP_SIZE + BLOCK_SPACING);
                
                // Chips wholly outside the clip range are skipped; chips touching its edge are
                // still drawn and clipped by the scissor.
                if (bx + BLOCK_CHIP_SIZE >= clipLeft && bx <= clipRight) {
                    boolean isSelected = (b == activeSlot.selectedBlockIndex);
                    boolean hovered = mouseX >= bx && mouseX < bx + BLOCK_CHIP_SIZE && mouseY >= chipY && mouseY < chipY + BLOCK_CHIP_SIZE;
                    
                    int bg = isSelected ? 0xFF1C2D44 : (hovered ? 0xFF2A3140 : 0xFF171A21);
                    guiGraphics.fill(bx, chipY, bx + BLOCK_CHIP_SIZE, chipY + BLOCK_CHIP_SIZE, bg);
                    
                    int border = isSelected ? ArchitectTheme.ACCENT_CYAN : (hovered ? 0xFF3D485C : ArchitectTheme.PANEL_BORDER);
                    guiGraphics.renderOutline(bx, chipY, BLOCK_CHIP_SIZE, BLOCK_CHIP_SIZE, border);
                    
                    guiGraphics.renderFakeItem(new ItemStack(blk), bx + 3, chipY + 3);
                    
                    // The badge shows the block's weight, such as "3x", highlighted when above 1.
                    int bw = WorldEditExporter.getWeight(blk);
                    String weightBadge = bw + "x";
                    int badgeColor = isSelected ? 0xFF00FFFF : (bw > 1 ? 0xFFFFAA00 : 0xFF8C95A5);
                    
                    guiGraphics.pose().pushPose();
                    // The text width is measured unscaled, so it is scaled by the same 0.62 used
                    // for drawing to right-align the badge inside the chip.
                    int textW = (int)(font.width(weightBadge) * 0.62f);
                    guiGraphics.pose().translate(bx + BLOCK_CHIP_SIZE - textW - 2, chipY + BLOCK_CHIP_SIZE - 6, 0);
                    guiGraphics.pose().scale(0.62f, 0.62f, 1.0f);
                    guiGraphics.drawString(font, weightBadge, 0, 0, badgeColor, true);
                    guiGraphics.pose().popPose();
                }
            }
            
            guiGraphics.disableScissor();
        }
    }

    // ===== CLICK INTERACTIONS =====

    public boolean mouseClicked(double mouseX, double mouseY, int button, int x, int y, int totalWidth) {
        // Hit tests reuse the render layout, and tabs are checked first, so a tab click never
        // reaches the strip.
        int slotsStartX = x + 4;
        
        // 1. Check custom palette slot tabs click
        for (int i = 0; i < 5; i++) {
            int sx = slotsStartX + i * (SLOT_WIDTH + SLOT_SPACING);
            int sy = y + 2;
            if (mouseX >= sx && mouseX < sx + SLOT_WIDTH && mouseY >= sy && mouseY < sy + SLOT_HEIGHT) {
                // Any click on a tab makes it active and resets the strip scroll, even when the
                // click then opens the chooser.
                activeSlotIndex = i;
                blockScrollOffset = 0; // reset block scroll
                
                PaletteSlot slot = slots[i];
                // An empty tab opens the chooser wherever inside it the click lands.
                if (slot.isEmpty()) {
                    if (onOpenPickerCallback != null) {
                        onOpenPickerCallback.accept(i);
                    }
                    return true;
                }
                
                // If clicked the ↻ Change palette button inside the tab
                int chgX = sx + SLOT_WIDTH - 13;
                int chgY = sy + 12;
                int chgSize = 11;
                // On a filled tab only the change-button square reopens the chooser; elsewhere the
                // click just activates the tab.
                if (mouseX >= chgX && mouseX < chgX + chgSize && mouseY >= chgY && mouseY < chgY + chgSize) {
                    if (onOpenPickerCallback != null) {
                        onOpenPickerCallback.accept(i);
                    }
                    return true;
                }
                
                return true; // Tab click handled
            }
        }

        // 2. Check Block Strip chip clicks inside the active slot!
        PaletteSlot activeSlot = slots[activeSlotIndex];
        // The strip is only hit-tested for a filled active slot, matching render, which draws no
        // chips otherwise.
        if (!activeSlot.isEmpty()) {
            int sepX = slotsStartX + 5 * (SLOT_WIDTH + SLOT_SPACING) + 4;
            int stripAreaStartX = sepX + 6;
            int stripAreaEndX = x + totalWidth - 6;
            int stripAreaWidth = Math.max(10, stripAreaEndX - stripAreaStartX);
            
            int chipY = y + 9;
            int numBlocks = activeSlot.blocks.size();
            int totalChipsW = numBlocks * (BLOCK_CHIP_SIZE + BLOCK_SPACING);
            boolean needsScroll = totalChipsW > stripAreaWidth - (NAV_BTN_WIDTH * 2) - 6;
            
            int clipLeft = stripAreaStartX;
            int clipRight = stripAreaEndX;
            
            if (needsScroll) {
                int btnLeftX = stripAreaStartX;
                int maxScroll = Math.max(0, totalChipsW - (stripAreaWidth - (NAV_BTN_WIDTH * 2) - 8));
                
                // Left button scroll left
                if (mouseX >= btnLeftX && mouseX < btnLeftX + NAV_BTN_WIDTH && mouseY >= chipY && mouseY < chipY + BLOCK_CHIP_SIZE) {
                    // Each arrow click moves the strip by three chips (75 px), clamped to 0 on the
                    // left.
                    blockScrollOffset = Math.max(0, blockScrollOffset - (BLOCK_CHIP_SIZE + BLOCK_SPACING) * 3);
                    return true;
                }
                // Right button scroll right
                int btnRightX = stripAreaEndX - NAV_BTN_WIDTH;
                if (mouseX >= btnRightX && mouseX < btnRightX + NAV_BTN_WIDTH && mouseY >= chipY && mouseY < chipY + BLOCK_CHIP_SIZE) {
                    // Clamped to the same maxScroll that render uses to grey out the right arrow.
                    blockScrollOffset = Math.min(maxScroll, blockScrollOffset + (BLOCK_CHIP_SIZE + BLOCK_SPACING) * 3);
                    return true;
                }
                
                // Arrow buttons are tested before chips, so a click on an arrow never selects a
                // chip that is partly hidden under it.
                clipLeft = stripAreaStartX + NAV_BTN_WIDTH + 3;
                clipRight = stripAreaEndX - NAV_BTN_WIDTH - 3;
            }
            
            int contentStartX = clipLeft - blockScrollOffset;
            
            for (int b = 0; b < activeSlot.blocks.size(); b++) {
                int bx = contentStartX + b * (BLOCK_CHIP_SIZE + BLOCK_SPACING);
                if (bx + BLOCK_CHIP_SIZE >= clipLeft && bx <= clipRight) {
                    // Left click selects the chip's block and right click raises its weight by
                    // one.
                    if (mouseX >= bx && mouseX < bx + BLOCK_CHIP_SIZE && mouseY >= chipY && mouseY < chipY + BLOCK_CHIP_SIZE) {
                        Block blk = activeSlot.blocks.get(b);
                        if (button == 0) {
                            activeSlot.selectedBlockIndex = b;
                        } else if (button == 1) {
                            WorldEditExporter.incrementWeight(blk);
                        }
                        // Any other mouse button on a chip is still consumed but changes nothing.
                        return true;
                    }
                }
            }
        }
        // Clicks outside tabs, arrows and chips are left for other widgets.
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta, int x, int y, int totalWidth) {
        PaletteSlot activeSlot = slots[activeSlotIndex];
        // With an empty active slot the wheel is never consumed, since no strip is shown.
        if (activeSlot.isEmpty()) return false;
        
        int slotsStartX = x + 4;
        int sepX = slotsStartX + 5 * (SLOT_WIDTH + SLOT_SPACING) + 4;
        int stripAreaStartX = sepX + 6;
        int stripAreaEndX = x + totalWidth - 6;
        int stripAreaWidth = Math.max(10, stripAreaEndX - stripAreaStartX);
        
        int chipY = y + 9;
        int numBlocks = activeSlot.blocks.size();
        int totalChipsW = numBlocks * (BLOCK_CHIP_SIZE + BLOCK_SPACING);
        boolean needsScroll = totalChipsW > stripAreaWidth - (NAV_BTN_WIDTH * 2) - 6;
        
        int clipLeft = needsScroll ? (stripAreaStartX + NAV_BTN_WIDTH + 3) : stripAreaStartX;
        int clipRight = needsScroll ? (stripAreaEndX - NAV_BTN_WIDTH - 3) : stripAreaEndX;
        int contentStartX = clipLeft - blockScrollOffset;
        
        // A wheel turn over a chip changes that block's weight, up for positive delta and down for
        // negative, instead of scrolling.
        for (int b = 0; b < activeSlot.blocks.size(); b++) {
            int bx = contentStartX + b * (BLOCK_CHIP_SIZE + BLOCK_SPACING);
            if (bx + BLOCK_CHIP_SIZE >= clipLeft && bx <= clipRight) {
                if (mouseX >= bx && mouseX < bx + BLOCK_CHIP_SIZE && mouseY >= chipY && mouseY < chipY + BLOCK_CHIP_SIZE) {
                    Block blk = activeSlot.blocks.get(b);
                    if (delta > 0) {
                        WorldEditExporter.incrementWeight(blk);
                    } else if (delta < 0) {
                        WorldEditExporter.decrementWeight(blk);
                    }
                    return true;
                }
            }
        }
        
        // Over the strip: scroll it horizontally if it overflows, otherwise cycle the selected block
        if (mouseX >= stripAreaStartX && mouseX <= stripAreaEndX && mouseY >= y && mouseY < y + SLOT_HEIGHT) {
            if (needsScroll) {
                int maxScroll = Math.max(0, totalChipsW - (stripAreaWidth - (NAV_BTN_WIDTH * 2) - 8));
                // One notch moves two chips (50 px); a positive delta of 1 subtracts 50 and so
                // scrolls left, and the result is clamped to 0..maxScroll.
                blockScrollOffset = Math.max(0, Math.min(maxScroll, blockScrollOffset + (int)(-delta * (BLOCK_CHIP_SIZE + BLOCK_SPACING) * 2.0)));
                return true;
            } else {
                int cur = activeSlot.selectedBlockIndex;
                if (delta > 0) {
                    // Wheel up selects the previous block with wrap-around; with 4 blocks and
                    // index 0 this gives (0 - 1 + 4) % 4 = 3.
                    activeSlot.selectedBlockIndex = (cur - 1 + activeSlot.blocks.size()) % activeSlot.blocks.size();
                } else if (delta < 0) {
                    // Wheel down moves to the next block, wrapping from the last back to 0.
                    activeSlot.selectedBlockIndex = (cur + 1) % activeSlot.blocks.size();
                }
                return true;
            }
        }
        return false;
    }
}
