/*
 * Draws a small pop-up list of options at an anchor point, with a title and one highlighted active
 * option. open fills the list and sizes the panel, render draws it, and mouseClicked marks the
 * clicked option active and runs its action. While open, every click is consumed: a click outside
 * closes the menu, and a click inside but between rows does nothing further. When closed, render
 * draws nothing and mouseClicked returns false.
 */
package com.example.blockfinder.architect.ui;

import com.example.blockfinder.architect.ArchitectTheme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public class ToolFlyoutMenu {
    public static class FlyoutOption {
        public final String id;
        public final String icon;
        public final String label;
        /**
         * Mutable so the menu can move the highlight; open copies references, so the caller's
         * option objects see the change.
         */
        public boolean active;
        public final Runnable action;

        public FlyoutOption(String id, String icon, String label, boolean active, Runnable action) {
            this.id = id;
            this.icon = icon;
            this.label = label;
            this.active = active;
            this.action = action;
        }
    }

    private int x, y;
    private int width = 132;
    private int height = 0;
    private boolean open = false;
    private String title = "";
    private final List<FlyoutOption> options = new ArrayList<>();

    public ToolFlyoutMenu() {}

    public void open(int anchorX, int anchorY, String title, List<FlyoutOption> options) {
        this.x = anchorX;
        this.y = anchorY;
        this.title = title;
        this.options.clear();
        this.options.addAll(options);
        // Header area (14px) + options + bottom padding
        this.height = 14 + options.size() * 19 + 4;
        this.open = true;
    }

    public void close() {
        this.open = false;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isHovered(double mouseX, double mouseY) {
        // False whenever the menu is closed, so a closed menu does not claim the pointer.
        return open && mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, Font font) {
        if (!open) return;

        // Drop-shadow effect
        guiGraphics.fill(x + 2, y + 2, x + width + 2, y + height + 2, 0x66000000);
        
        // Flyout background
        guiGraphics.fill(x, y, x + width, y + height, 0xEE161A22);
        guiGraphics.renderOutline(x, y, width, height, ArchitectTheme.PANEL_BORDER);
        
        // Popover sub-header
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x + 6, y + 4, 0);
        guiGraphics.pose().scale(0.7f, 0.7f, 1.0f);
        guiGraphics.drawString(font, title.toUpperCase(), 0, 0, ArchitectTheme.TEXT_MUTED, false);
        guiGraphics.pose().popPose();
        
        // Divider between title and rows; rows begin one pixel below it at y + 15.
        guiGraphics.fill(x + 4, y + 13, x + width - 4, y + 14, 0xFF2A3142);

        int curY = y + 15;
        for (FlyoutOption opt : options) {
            boolean hovered = mouseX >= x + 3 && mouseX < x + width - 3 && mouseY >= curY && mouseY < curY + 17;
            
            // Zero means no background, so an unhovered inactive row draws only its text.
            int rowBg = opt.active ? 0xFF243044 : (hovered ? 0xFF222836 : 0);
            if (rowBg != 0) {
                guiGraphics.fill(x + 3, curY, x + width - 3, curY + 17, rowBg);
                if (opt.active || hovered) {
                    guiGraphics.renderOutline(x + 3, curY, width - 6, 17, opt.active ? ArchitectTheme.ACCENT_CYAN : 0xFF3D475B);
                }
            }
            
            int textColor = opt.active ? ArchitectTheme.ACCENT_CYAN : (hovered ? ArchitectTheme.TEXT_PRIMARY : ArchitectTheme.TEXT_MUTED);
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(x + 7, curY + 4, 0);
            guiGraphics.pose().scale(0.75f, 0.75f, 1.0f);
            // The active row gets a bullet prefix; others get two spaces so labels stay roughly
            // aligned.
            String rowText = (opt.active ? "• " : "  ") + opt.icon + " " + opt.label;
            guiGraphics.drawString(font, rowText, 0, 0, textColor, false);
            guiGraphics.pose().popPose();
            
            curY += 19;
        }
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!open) return false;
        
        if (isHovered(mouseX, mouseY)) {
            // Check which option was clicked
            int curY = y + 15;
            for (FlyoutOption opt : options) {
                // Same 17 px rows on a 19 px pitch as render, so a click in a 2 px gap selects
                // nothing.
                if (mouseX >= x + 3 && mouseX < x + width - 3 && mouseY >= curY && mouseY < curY + 17) {
                    // Deactivate other options so only one is active at a time
                    for (FlyoutOption other : options) {
                        other.active = false;
                    }
                    opt.active = true;
                    // The action runs after the highlight is updated, and the menu stays open
                    // afterwards.
                    opt.action.run();
                    return true;
                }
                curY += 19;
            }
            return true; // Click landed inside but didn't land on button, still consume it
        } else {
            // Click outside flyout popover -> close the flyout
            close();
            return true;
        }
    }
}
