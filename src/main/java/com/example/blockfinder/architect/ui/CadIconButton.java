/*
 * A toolbar button that draws its own background, border and centred text glyph in theme colors
 * instead of the default widget look. It handles left and right clicks itself, each with its own
 * callback, and setActiveState marks it as selected so it is highlighted. Hover is worked out
 * again from the mouse position on every render and click. The hover tooltip comes from the first
 * of three sources that is set: a dynamic supplier, a fixed list of lines, or a single component.
 */
package com.example.blockfinder.architect.ui;

import com.example.blockfinder.architect.ArchitectTheme;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class CadIconButton extends AbstractWidget {
    /**
     * Left-click action, set only by the constructor; when null, left clicks are not consumed.
     */
    private final OnPress onPress;
    /**
     * Optional right-click action; when null, right clicks return false and pass on.
     */
    private OnPress onRightClick;
    private String iconGlyph;
    private Component tooltipComponent;
    private List<Component> multiLineTooltip = null;
    /**
     * When drawn, this supplier takes priority over multiLineTooltip, and multiLineTooltip over
     * tooltipComponent.
     */
    private Supplier<List<Component>> dynamicTooltipSupplier = null;
    private boolean activeState = false;
    
    public CadIconButton(int x, int y, int width, int height, String iconGlyph, Component tooltip, OnPress onPress) {
        // The glyph also becomes the widget message, which narration reads.
        super(x, y, width, height, Component.literal(iconGlyph));
        this.iconGlyph = iconGlyph;
        this.tooltipComponent = tooltip;
        this.onPress = onPress;
    }
    
    public void setTooltipComponent(Component tooltip) {
        this.tooltipComponent = tooltip;
        // A dynamic supplier set earlier is kept and still wins over this single line.
        this.multiLineTooltip = null; // single line overrides multi-line
    }
    
    public void setTooltip(Component... lines) {
        // Arrays.asList wraps the varargs array in a fixed-size list.
        this.multiLineTooltip = Arrays.asList(lines);
    }
    
    public void setTooltip(List<Component> lines) {
        this.multiLineTooltip = lines;
    }
    
    public void setDynamicTooltip(Supplier<List<Component>> supplier) {
        this.dynamicTooltipSupplier = supplier;
    }
    
    public void setOnRightClick(OnPress onRightClick) {
        this.onRightClick = onRightClick;
    }
    
    public void setIconGlyph(String glyph) {
        this.iconGlyph = glyph;
        // Calls super directly, so the override below is not entered again; either path keeps
        // iconGlyph and the message in step.
        super.setMessage(Component.literal(glyph));
    }
    
    @Override
    public void setMessage(Component message) {
        super.setMessage(message);
        // A styled or translatable message is flattened to its plain string for drawing.
        this.iconGlyph = message.getString();
    }
    
    public void setActiveState(boolean active) {
        this.activeState = active;
    }
    
    public boolean isActiveState() {
        return activeState;
    }
    
    @Override
    public boolean isFocused() {
        // Always reports itself as unfocused, whatever the screen sets.
        return false;
    }
    
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Inactive or hidden buttons ignore every click.
        if (!this.active || !this.visible) return false;
        // Right and bottom edges are exclusive: a button 20 wide at x=10 reacts for 10 <= mouseX <
        // 30.
        boolean physicallyHovered = mouseX >= this.getX() && mouseX < this.getX() + this.width && mouseY >= this.getY() && mouseY < this.getY() + this.height;
        if (physicallyHovered) {
            // Returning true consumes the click; other buttons, or a missing callback, return
            // false so the event passes on.
            if (button == 0 && onPress != null) {
                this.playDownSound(Minecraft.getInstance().getSoundManager());
                this.onPress.onPress(this);
                return true;
            } else if (button == 1 && onRightClick != null) {
                this.playDownSound(Minecraft.getInstance().getSoundManager());
                this.onRightClick.onPress(this);
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // 1. Manually detect physical hover status
        boolean physicallyHovered = mouseX >= this.getX() && mouseX < this.getX() + this.width && mouseY >= this.getY() && mouseY < this.getY() + this.height;
        
        // 2. Redraw background (skip highlight if active)
        int bg = activeState ? ArchitectTheme.ACCENT_BLUE_DIM : (physicallyHovered ? 0xFF2D323E : ArchitectTheme.PANEL_BG);
        // Active takes priority over hover for fill, border and text color, so a selected button
        // looks the same whether or not the mouse is over it.
        guiGraphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, bg);
        
        // 3. Redraw border
        int border = activeState ? ArchitectTheme.ACCENT_BLUE : (physicallyHovered ? ArchitectTheme.PANEL_BORDER_FOCUSED : ArchitectTheme.PANEL_BORDER);
        guiGraphics.renderOutline(this.getX(), this.getY(), this.width, this.height, border);
        
        // 4. Render a crisp vertical accent bar on the left edge if active
        if (activeState) {
            // A 2-pixel strip drawn over the fill and outline at the left edge.
            guiGraphics.fill(this.getX(), this.getY(), this.getX() + 2, this.getY() + this.height, ArchitectTheme.ACCENT_BLUE);
        }
        
        // 5. Draw the icon/text manually
        String label = iconGlyph != null ? iconGlyph : getMessage().getString();
        Font font = Minecraft.getInstance().font;
        
        int textColor = activeState ? ArchitectTheme.TEXT_ACTIVE : (physicallyHovered ? ArchitectTheme.TEXT_PRIMARY : ArchitectTheme.TEXT_MUTED); // Slate grey text if inactive, white highlight if hover, brighter blue text if active
        int textWidth = font.width(label);
        // Centres the glyph, taking 8 as the text height: with width and height 20 and a glyph 6
        // wide, text starts at x+7, y+6.
        int textX = this.getX() + (this.width - textWidth) / 2;
        int textY = this.getY() + (this.height - 8) / 2;
        
        guiGraphics.drawString(font, label, textX, textY, textColor, false);
        
        // 6. Draw multi-line tooltip, dynamic tooltip, or single tooltip when hovered
        if (physicallyHovered) {
            // The supplier is called on every frame while hovered; a null or empty result shows
            // nothing and does not fall back to the other tooltips.
            if (dynamicTooltipSupplier != null) {
                List<Component> lines = dynamicTooltipSupplier.get();
                if (lines != null && !lines.isEmpty()) {
                    guiGraphics.renderComponentTooltip(font, lines, mouseX, mouseY);
                }
            } else if (multiLineTooltip != null && !multiLineTooltip.isEmpty()) {
                guiGraphics.renderComponentTooltip(font, multiLineTooltip, mouseX, mouseY);
            } else if (tooltipComponent != null) {
                guiGraphics.renderTooltip(font, tooltipComponent, mouseX, mouseY);
            }
        }
    }
    
    @Override
    public void onClick(double mouseX, double mouseY) {
        if (onPress != null) {
            // Runs the left-click action without a sound; mouseClicked above does not call this
            // method.
            onPress.onPress(this);
        }
    }
    
    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        // Narrates the message, which is the glyph text.
        this.defaultButtonNarrationText(narrationElementOutput);
    }
    
    public interface OnPress {
        /**
         * The pressed button is passed in, so one handler can serve several buttons.
         */
        void onPress(CadIconButton button);
    }
}
