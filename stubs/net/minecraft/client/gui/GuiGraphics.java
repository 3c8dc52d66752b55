// Stand-in for Minecraft's GuiGraphics (the game is not here): it draws nothing, but records each text, item
// and tooltip with its gui position after the pose, for the host to print.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public class GuiGraphics {
    // kind is text, item or tooltip; for an item, text is its id
    public record Drawn(String kind, int x, int y, String text) {
        @Override
        public String toString() {
            return x + " " + y + " " + kind + " " + text;
        }
    }

    public final List<Drawn> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    private void record(String kind, int x, int y, String text) {
        Vector3f p = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        drawn.add(new Drawn(kind, Math.round(p.x), Math.round(p.y), text));
    }

    public PoseStack pose() {
        return pose;
    }

    /**
     * This stub draws nothing for fills, outlines and scissors, which in the game draw or clip.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }

    public void flush() {
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        record("text", x, y, text);
        return x + font.width(text);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        // The stub records the item's registry id at the pose-transformed position instead of
        // drawing an icon.
        record("item", x, y, BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
    }

    public void renderFakeItem(ItemStack stack, int x, int y) {
        renderItem(stack, x, y);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        record("tooltip", mouseX, mouseY, text.getString());
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        for (int i = 0; i < lines.size(); i++) {
            record("tooltip", mouseX, mouseY + i * 10, lines.get(i).getString());
        }
    }
}
