/*
 * Draws the hologram HUD after the game GUI renders each frame. It reads all of its state from
 * HologramManager and keeps none of its own. Depending on that state, it draws a transform or
 * build banner at the top centre, a banner for the targeted ghost block above the hotbar, and a
 * status card at the top right. The status card shows progress, hints and details about the
 * target.
 */
package com.example.blockfinder.architect.hologram;

import com.example.blockfinder.KeyBindings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * In-game HUD overlay for the Hologram preview mode.
 * Displays project name, active hologram count, placement progress,
 * targeted ghost block info, inventory status, and control hints.
 */
@EventBusSubscriber(modid = "blockpalettestudio", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class HologramHudOverlay {

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        // Nothing is drawn unless a hologram is active and has a volume.
        if (!HologramManager.isActive() || HologramManager.getVolume() == null) return;

        Minecraft mc = Minecraft.getInstance();
        // It also skips drawing with no player or level, with the GUI hidden, or while any screen
        // is open, so the overlay only shows in the world view.
        if (mc.player == null || mc.level == null || mc.options.hideGui || mc.screen != null) return;

        GuiGraphics guiGraphics = event.getGuiGraphics();
        Font font = mc.font;
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();

        // While a build is pending, only the banner is drawn, in its build style, and everything
        // else is skipped.
        if (HologramManager.isBuildPending()) {
            renderTransformModeBanner(guiGraphics, font, screenWidth);
            return;
        }

        // In transform mode the banner is drawn along with the rest, and the status card moves
        // down below it.
        boolean isTransform = HologramManager.isTransformMode();
        if (isTransform) {
            renderTransformModeBanner(guiGraphics, font, screenWidth);
        }

        // 0) Targeted ghost block info
        HologramManager.TargetedGhostBlock target = HologramManager.getTargetedGhostBlock();
        if (target != null) {
            renderTargetedGhostBanner(guiGraphics, font, mc, target, screenWidth, screenHeight);
        }

        // 1) Top-Right Hologram Status Badge
        renderTopRightStatusCard(guiGraphics, font, mc, target, screenWidth, isTransform);
    }

    private static void renderTransformModeBanner(GuiGraphics guiGraphics, Font font, int screenWidth) {
        int transW = 320;
        int transH = 38;
        // The 320 by 38 panel is centred; a 480-wide screen gives transX = 80. isBuildPending
        // chooses green with build text or orange with transform text.
        int transX = (screenWidth - transW) / 2;
        int transY = 8;
        boolean isBuild = HologramManager.isBuildPending();
        guiGraphics.fill(transX, transY, transX + transW, transY + transH, 0xF010141E);
        guiGraphics.renderOutline(transX, transY, transW, transH, isBuild ? 0xFF00E575 : 0xFFFF9E00);
        String header = isBuild
                ? I18n.get("architect.hud.live_preview_title")
                : I18n.get("architect.hud.transform_title");
        guiGraphics.drawString(font, header, transX + 8, transY + 4, isBuild ? 0xFF00E575 : 0xFFFFB703, false);

        // The two hint lines are drawn at 72% scale inside a pushed pose, so their coordinates are
        // relative to the translate. The pop restores the pose for later drawing.
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(transX + 8, transY + 16, 0);
        guiGraphics.pose().scale(0.72f, 0.72f, 1.0f);
        guiGraphics.drawString(font, I18n.get("architect.hud.transform_nav"), 0, 0, 0xFFE0E6ED, false);
        String actionText = isBuild
                ? I18n.get("architect.hud.action_build")
                : I18n.get("architect.hud.action_transform");
        guiGraphics.drawString(font, actionText, 0, 11, 0xFFFFFFFF, false);
        guiGraphics.pose().popPose();
    }

    private static void renderTargetedGhostBanner(
            GuiGraphics guiGraphics,
            Font font,
            Minecraft mc,
            HologramManager.TargetedGhostBlock target,
            int screenWidth,
            int screenHeight
    ) {
        Block block = target.state.getBlock();
        String blockName = block.getName().getString();

        int invCount = HologramManager.countBlockInInventory(mc.player, block);
        boolean isCreative = mc.player.isCreative();

        // The action hint comes from a three-way choice: creative mode, the block found in the
        // inventory, or the block missing.
        String middleAction = isCreative
                ? I18n.get("architect.hud.action_middle_creative")
                : (invCount > 0
                ? I18n.get("architect.hud.action_middle_inventory")
                : I18n.get("architect.hud.action_not_in_inventory"));
        String countStr = isCreative
                ? I18n.get("architect.hud.creative")
                : "✔ " + invCount + " " + I18n.get("architect.hud.count_suffix");

        String fullBanner = "🎯 " + blockName + "  |  " + countStr + "  |  " + middleAction;

        // The banner is sized from the text width plus 7 px of padding on each side, then centred
        // and placed 64 px above the bottom edge.
        int bw = font.width(fullBanner) + 14;
        int bx = (screenWidth - bw) / 2;
        int by = screenHeight - 64; // Above hotbar

        guiGraphics.fill(bx, by, bx + bw, by + 14, 0xEE0E131D);
        // The outline is cyan when the block can be placed from creative or the inventory, and red
        // otherwise.
        guiGraphics.renderOutline(bx, by, bw, 14, invCount > 0 || isCreative ? 0xFF00FFCC : 0xFFFF5555);
        guiGraphics.drawString(font, fullBanner, bx + 7, by + 3, 0xFFFFFFFF, false);
    }

    private static void renderTopRightStatusCard(
            GuiGraphics guiGraphics, 
            Font font, 
            Minecraft mc, 
            HologramManager.TargetedGhostBlock target, 
            int screenWidth, 
            boolean isTransform
    ) {
        HologramManager.HologramProject focused = HologramManager.getFocusedProject();
        // Without a focused project, no status card is drawn.
        if (focused == null) return;

        int total = focused.getTotalBlockCount();
        int completed = focused.getCompletedCount();
        int wrong = focused.getWrongCount();
        float pct = focused.getProgressPercentage();
        BlockPos anchor = focused.getAnchorPos();
        String modeName = focused.getDisplayMode().getLabel();
        int totalProjects = HologramManager.getActiveProjects().size();
        int focusedIdx = HologramManager.getFocusedIndex();

        String toggleKey = KeyBindings.TOGGLE_HOLOGRAM_KEY.getTranslatedKeyMessage().getString();
        String cycleKey = KeyBindings.CYCLE_HOLOGRAM_MODE_KEY.getTranslatedKeyMessage().getString();
        // With more than one project, the hints show only the cycle key. A single project also
        // gets the toggle key.
        String hints = totalProjects > 1
                ? I18n.get("architect.hud.hints_multi", cycleKey)
                : I18n.get("architect.hud.hints_single", toggleKey, cycleKey);

        boolean isCelebration = focused.isCelebrationActive(mc.level.getGameTime());
        int badgeW = 224;
        // The celebration card is 42 px tall. Otherwise it is 46 px when a wrong-block line is
        // needed and 36 px when not.
        int badgeH = isCelebration ? 42 : (wrong > 0 ? 46 : 36);
        int badgeX = screenWidth - badgeW - 8;
        // 50 is the banner's y of 8, plus its height of 38, plus a 4 px gap.
        int badgeY = isTransform ? 50 : 8; // Drop down if transform banner is shown

        // The celebration card shows a full bar and a congratulations message. It returns early,
        // so no progress detail or target row follows.
        if (isCelebration) {
            guiGraphics.fill(badgeX, badgeY, badgeX + badgeW, badgeY + badgeH, 0xEE162214);
            guiGraphics.renderOutline(badgeX, badgeY, badgeW, badgeH, 0xFFFFD700);
            guiGraphics.drawString(font, I18n.get("architect.hud.congrats"), badgeX + 6, badgeY + 4, 0xFFFFD700, false);
            
            int barX = badgeX + 6;
            int barY = badgeY + 16;
            int barW = badgeW - 12;
            int barH = 5;
            guiGraphics.fill(barX, barY, barX + barW, barY + barH, 0xFF00E575);
            guiGraphics.renderOutline(barX, barY, barW, barH, 0xFF52DE97);

            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(badgeX + 6, badgeY + 25, 0);
            guiGraphics.pose().scale(0.75f, 0.75f, 1.0f);
            guiGraphics.drawString(font, I18n.get("architect.hud.completed_desc", focused.getName(), total), 0, 0, 0xFFE0E6ED, false);
            guiGraphics.drawString(font, hints, 0, 9, 0xFF8A99AD, false);
            guiGraphics.pose().popPose();
            return;
        }

        // Draw Badge Container
        guiGraphics.fill(badgeX, badgeY, badgeX + badgeW, badgeY + badgeH, 0xDD141822);
        guiGraphics.renderOutline(badgeX, badgeY, badgeW, badgeH, 0xFF00E5FF);

        String title;
        if (totalProjects > 1) {
            // With several projects the title shows the name cut to 14 characters, a 1-based index
            // out of the total, and the display mode.
            title = String.format("👻 %s (%d/%d) [%s]", truncate(focused.getName(), 14), focusedIdx + 1, totalProjects, modeName);
        } else {
            title = I18n.get("architect.hud.ghost_title_single", modeName);
        }
        guiGraphics.drawString(font, title, badgeX + 6, badgeY + 4, 0xFF00E5FF, false);

        // Progress Bar Graphics
        int barX = badgeX + 6;
        int barY = badgeY + 16;
        int barW = badgeW - 12;
        int barH = 5;
        guiGraphics.fill(barX, barY, barX + barW, barY + barH, 0xFF0A0C10); // Dark track
        // The fill is proportional to a percentage out of 100. For example, barW 212 at 37.5%
        // gives 79.5, which truncates to 79. Zero skips the fill, but the track and outline are
        // still drawn.
        int fillW = (int) (barW * (pct / 100.0f));
        if (fillW > 0) {
            guiGraphics.fill(barX, barY, barX + fillW, barY + barH, 0xFF00E575); // Progress fill
        }
        guiGraphics.renderOutline(barX, barY, barW, barH, 0xFF353D50); // Track outline

        // Progress details
        String progress = I18n.get("architect.hud.progress", completed, total, pct);
        String posInfo = I18n.get("architect.hud.pos_info", anchor.getX(), anchor.getY(), anchor.getZ(), focused.getRotationDeg());

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(badgeX + 6, badgeY + 24, 0);
        guiGraphics.pose().scale(0.75f, 0.75f, 1.0f);
        guiGraphics.drawString(font, progress + " | " + posInfo, 0, 0, 0xFFE0E6ED, false);
        guiGraphics.drawString(font, hints, 0, 9, 0xFF8A99AD, false);
        // The wrong-block line sits at scaled y 18 and appears only when wrong > 0, which matches
        // the taller 46 px card.
        if (wrong > 0) {
            guiGraphics.drawString(font, I18n.get("architect.hud.wrong_blocks", wrong), 0, 18, 0xFFFF4444, false);
        }
        guiGraphics.pose().popPose();

        // Block Details Row
        if (target != null) {
            // The target row sits 4 px below the card, whatever height the card has.
            int tY = badgeY + badgeH + 4;
            int tH = 24;
            guiGraphics.fill(badgeX, tY, badgeX + badgeW, tY + tH, 0xEE111827);
            guiGraphics.renderOutline(badgeX, tY, badgeW, tH, 0xFF00FFCC);

            Block block = target.state.getBlock();
            String bName = block.getName().getString();
            int inInv = HologramManager.countBlockInInventory(mc.player, block);
            boolean isCreative = mc.player.isCreative();

            guiGraphics.drawString(font, "🎯 " + bName, badgeX + 6, tY + 3, 0xFF00FFCC, false);

            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(badgeX + 6, tY + 13, 0);
            guiGraphics.pose().scale(0.75f, 0.75f, 1.0f);
            String invText = isCreative
                    ? I18n.get("architect.hud.inv_creative")
                    : (inInv > 0 ? I18n.get("architect.hud.inv_available", inInv) : I18n.get("architect.hud.inv_missing"));
            // The colour follows the same three cases as the text: gold in creative, green when in
            // the inventory, red when missing.
            int invColor = isCreative ? 0xFFFFD700 : (inInv > 0 ? 0xFF00E575 : 0xFFFF4444);
            guiGraphics.drawString(font, invText, 0, 0, invColor, false);
            guiGraphics.pose().popPose();
        }
    }

    /**
     * Returns "" for null. A longer text is cut to maxLen-1 characters plus an ellipsis, so it
     * stays maxLen long; for example, 20 characters with maxLen 14 become 13 characters and "…".
     */
    private static String truncate(String text, int maxLen) {
        if (text == null) return "";
        return text.length() > maxLen ? text.substring(0, maxLen - 1) + "…" : text;
    }
}
