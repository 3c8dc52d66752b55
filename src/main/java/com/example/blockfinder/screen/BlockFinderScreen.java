/*
 * Finds blocks whose colours fit a target block. A filtered block list on the left sets the target
 * (left click) or the gradient end (right click), harmony buttons choose how extra colours are
 * derived from the target's cached colour, and computePalette turns each colour into its nearest
 * blocks. Target, gradient end, harmony and the resulting palette live in statics, so they survive
 * closing and reopening the screen; the search and name fields keep their text across init calls.
 * Saving hands the name and palette to PaletteManager and reports the outcome in a status line.
 */
package com.example.blockfinder.screen;

import com.example.blockfinder.ColorAnalyzer;
import com.example.blockfinder.PaletteManager;
import com.example.blockfinder.architect.ArchitectTheme;
import com.example.blockfinder.architect.ui.CadIconButton;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Block palette finder: pick a target block, a colour harmony, and get the blocks nearest to its colours.
 */
public class BlockFinderScreen extends Screen {
    /**
     * Order matters: a button's index is stored in harmony and read back through this array in
     * computePalette's switch, and the buttons are laid out in this order.
     */
    private static final String[] HARMONIES = {"similar", "complementary", "analogous", "triadic", "split_complementary", "monochromatic", "gradient"};
    private static final int LIST_X = 10;
    private static final int LIST_Y = 40;
    private static final int LIST_W = 200;
    private static final int ROW_H = 18;
    /**
     * Only the first 16 matches are drawn and clickable; the rest are counted in a line below the
     * list.
     */
    private static final int MAX_ROWS = 16;
    /**
     * Each harmony colour adds up to this many blocks not already in the palette.
     */
    private static final int BLOCKS_PER_COLOR = 3;
    private static final int GRADIENT_STEPS = 5;

    // Set by the eyedropper right before the screen opens
    public static Block targetBlockOverride;
    // The palette of the last target and harmony, also shown by the HUD overlay
    public static final List<Block> currentPalette = new ArrayList<>();

    private static Block lastTarget;
    private static Block gradientEnd;
    /**
     * Index into HARMONIES; starts at similar and keeps the last choice for later openings.
     */
    private static int harmony = 0;

    /**
     * Blocks passing the search filter, in registry id order.
     */
    private final List<Block> matches = new ArrayList<>();
    private final List<CadIconButton> harmonyButtons = new ArrayList<>();
    private EditBox searchBox;
    private EditBox nameBox;
    private Component status;

    public BlockFinderScreen() {
        super(Component.translatable("gui.blockfinder.finder.title"));
        Minecraft mc = Minecraft.getInstance();
        // Block.byItem gives air for items that are not blocks, so an empty hand or a non-block
        // item falls through to the next choice.
        Block held = mc.player != null ? Block.byItem(mc.player.getMainHandItem().getItem()) : Blocks.AIR;
        // Priority: the eyedropper pick, consumed once so it does not stick for later openings,
        // then the held block, then the last target, and stone only when there has never been one.
        if (targetBlockOverride != null) {
            lastTarget = targetBlockOverride;
            targetBlockOverride = null;
        } else if (held != Blocks.AIR) {
            lastTarget = held;
        } else if (lastTarget == null) {
            lastTarget = Blocks.STONE;
        }
    }

    @Override
    protected void init() {
        // Built on first use and reused after, since the list, the filter and every palette step
        // read this cache.
        if (ColorAnalyzer.BLOCK_COLOR_CACHE.isEmpty()) {
            ColorAnalyzer.buildColorCache();
        }

        // init runs again on resize with fresh widgets, so the old box's text is carried over
        // before the box is replaced.
        String prevSearch = searchBox != null ? searchBox.getValue() : "";
        this.searchBox = new EditBox(this.font, LIST_X, 20, LIST_W, 16, Component.translatable("gui.blockfinder.finder.search"));
        this.searchBox.setHint(Component.translatable("gui.blockfinder.finder.search_hint"));
        this.searchBox.setValue(prevSearch);
        this.searchBox.setResponder(this::applyFilter);
        this.addRenderableWidget(searchBox);
        // The responder is attached after setValue, so the filter is applied here by hand.
        applyFilter(prevSearch);

        // Cleared so a re-init doesn't keep the previous buttons in computePalette's active-state
        // loop.
        harmonyButtons.clear();
        for (int i = 0; i < HARMONIES.length; i++) {
            final int index = i;
            // Four buttons per row, 104 apart and 18 down: button 5 (monochromatic) sits at 324,
            // 62.
            CadIconButton button = new CadIconButton(220 + (i % 4) * 104, 44 + (i / 4) * 18, 100, 16,
                    I18n.get("gui.blockfinder.finder.harmony." + HARMONIES[i]), null, b -> {
                harmony = index;
                computePalette();
            });
            harmonyButtons.add(button);
            this.addRenderableWidget(button);
        }

        String prevName = nameBox != null ? nameBox.getValue() : "";
        this.nameBox = new EditBox(this.font, 220, 300, 200, 16, Component.translatable("gui.blockfinder.finder.name"));
        this.nameBox.setHint(Component.translatable("gui.blockfinder.finder.name_hint"));
        this.nameBox.setValue(prevName);
        this.addRenderableWidget(nameBox);
        this.addRenderableWidget(new CadIconButton(426, 300, 60, 16, I18n.get("gui.blockfinder.finder.save"), null, b -> savePalette()));

        // Run last so the harmony buttons exist when their active state is set.
        computePalette();
    }

    private static List<Block> blocksById() {
        List<Block> blocks = new ArrayList<>(ColorAnalyzer.BLOCK_COLOR_CACHE.keySet());
        // Sorting by registry id gives a fixed order; List.sort is stable, so blocks at equal
        // colour distance later keep this order.
        blocks.sort(Comparator.comparing(b -> BuiltInRegistries.BLOCK.getKey(b).toString()));
        return blocks;
    }

    private void applyFilter(String query) {
        matches.clear();
        String q = query.trim().toLowerCase(Locale.ROOT);
        for (Block block : blocksById()) {
            // Matches on the display name or the registry id; an empty query matches every block.
            if (block.getName().getString().toLowerCase(Locale.ROOT).contains(q) || BuiltInRegistries.BLOCK.getKey(block).toString().contains(q)) {
                matches.add(block);
            }
        }
    }

    private void computePalette() {
        for (int i = 0; i < harmonyButtons.size(); i++) {
            harmonyButtons.get(i).setActiveState(i == harmony);
        }
        currentPalette.clear();
        status = null;
        // A target with no cached colour leaves the palette empty, which savePalette then refuses.
        Color base = ColorAnalyzer.BLOCK_COLOR_CACHE.get(lastTarget);
        if (base == null) return;

        List<Color> colors = new ArrayList<>();
        colors.add(base);
        switch (HARMONIES[harmony]) {
            case "complementary" -> colors.add(ColorAnalyzer.getComplementaryColor(base));
            case "analogous" -> colors.addAll(Arrays.asList(ColorAnalyzer.getAnalogousColors(base)));
            case "triadic" -> colors.addAll(Arrays.asList(ColorAnalyzer.getTriadicColors(base)));
            case "split_complementary" -> colors.addAll(Arrays.asList(ColorAnalyzer.getSplitComplementaryColors(base)));
            case "monochromatic" -> colors.addAll(Arrays.asList(ColorAnalyzer.getMonochromaticVariations(base)));
            // Without an end block the gradient falls back to the target colour alone plus a hint;
            // with one, the generated steps come first and the end colour itself is added last.
            case "gradient" -> {
                Color end = gradientEnd != null ? ColorAnalyzer.BLOCK_COLOR_CACHE.get(gradientEnd) : null;
                if (end == null) {
                    status = Component.translatable("gui.blockfinder.finder.status.no_gradient_end");
                } else {
                    colors.addAll(Arrays.asList(ColorAnalyzer.getGradientColors(base, end, GRADIENT_STEPS)));
                    colors.add(end);
                }
            }
            default -> { }
        }

        List<Block> blocks = blocksById();
        // Each colour in turn takes its nearest blocks not yet chosen, so earlier colours win
        // shared blocks: Similar gives 3 blocks, Complementary up to 6, and a block near both
        // colours appears once while the second colour takes its next nearest.
        for (Color color : colors) {
            List<Block> nearest = new ArrayList<>(blocks);
            // Every cached block is sorted by HSB distance for each colour; the blocks come from
            // the cache's keys, so each lookup here finds a colour.
            nearest.sort(Comparator.comparingDouble(b -> ColorAnalyzer.hsbDistance(color, ColorAnalyzer.BLOCK_COLOR_CACHE.get(b))));
            int added = 0;
            for (Block block : nearest) {
                // Fewer than three are added only when the sorted list runs out of unused blocks.
                if (added == BLOCKS_PER_COLOR) break;
                if (!currentPalette.contains(block)) {
                    currentPalette.add(block);
                    added++;
                }
            }
        }
    }

    private void savePalette() {
        String name = nameBox.getValue().trim();
        // Checked in order, name and then content; only a non-empty name with a non-empty palette
        // reaches PaletteManager, whose boolean result picks the message.
        if (name.isEmpty()) {
            status = Component.translatable("gui.blockfinder.finder.status.no_name");
        } else if (currentPalette.isEmpty()) {
            status = Component.translatable("gui.blockfinder.finder.status.empty");
        } else if (PaletteManager.savePalette(name, currentPalette)) {
            status = Component.translatable("gui.blockfinder.finder.status.saved", name);
        } else {
            status = Component.translatable("gui.blockfinder.finder.status.save_failed", name);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so clicks on the search box or the buttons never reach the
        // list.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        if (mouseX >= LIST_X && mouseX < LIST_X + LIST_W && mouseY >= LIST_Y) {
            // Row from the offset below the list top: mouseY 67 gives (67 - 40) / 18 = 1, the
            // second match.
            int row = (int) ((mouseY - LIST_Y) / ROW_H);
            // Rows past the 16 drawn or past the last match, and buttons other than left or right,
            // are ignored.
            if (row < Math.min(MAX_ROWS, matches.size()) && (button == 0 || button == 1)) {
                if (button == 0) {
                    lastTarget = matches.get(row);
                } else {
                    gradientEnd = matches.get(row);
                }
                // Changing either block recomputes the palette at once under the current harmony.
                computePalette();
                return true;
            }
        }
        return false;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 6, 0xFFFFFFFF);

        for (int i = 0; i < Math.min(MAX_ROWS, matches.size()); i++) {
            Block block = matches.get(i);
            int y = LIST_Y + i * ROW_H;
            // The hover highlight uses the same row bounds as mouseClicked.
            if (mouseX >= LIST_X && mouseX < LIST_X + LIST_W && mouseY >= y && mouseY < y + ROW_H) {
                guiGraphics.fill(LIST_X, y, LIST_X + LIST_W, y + ROW_H, 0xFF2A3140);
            }
            guiGraphics.renderItem(new ItemStack(block), LIST_X + 1, y + 1);
            guiGraphics.drawString(this.font, block.getName(), LIST_X + 20, y + 5, block == lastTarget ? ArchitectTheme.ACCENT_CYAN : 0xFFD0D7E2);
        }
        if (matches.size() > MAX_ROWS) {
            // Sits just under the sixteenth row, at y 330, and counts the matches not drawn.
            guiGraphics.drawString(this.font, I18n.get("gui.blockfinder.finder.more", matches.size() - MAX_ROWS), LIST_X, LIST_Y + MAX_ROWS * ROW_H + 2, ArchitectTheme.TEXT_MUTED);
        }

        guiGraphics.renderItem(new ItemStack(lastTarget), 220, 20);
        guiGraphics.drawString(this.font, I18n.get("gui.blockfinder.finder.target", lastTarget.getName().getString()), 240, 24, 0xFFFFFFFF);
        String endName = gradientEnd != null ? gradientEnd.getName().getString() : "-";
        guiGraphics.drawString(this.font, I18n.get("gui.blockfinder.finder.gradient_end", endName), 430, 24, 0xFFFFFFFF);

        guiGraphics.drawString(this.font, I18n.get("gui.blockfinder.finder.palette", currentPalette.size()), 220, 86, ArchitectTheme.ACCENT_CYAN);
        for (int i = 0; i < currentPalette.size(); i++) {
            Block block = currentPalette.get(i);
            // Two columns 205 apart with rows 18 high: entry 3 is drawn at 425, 118.
            int x = 220 + (i % 2) * 205;
            int y = 100 + (i / 2) * ROW_H;
            guiGraphics.renderItem(new ItemStack(block), x, y);
            guiGraphics.drawString(this.font, block.getName(), x + 20, y + 4, 0xFFD0D7E2);
        }

        // The status stays until the next palette computation or save replaces it.
        if (status != null) {
            guiGraphics.drawString(this.font, status, 220, 322, 0xFFFFAA00);
        }
    }
}
