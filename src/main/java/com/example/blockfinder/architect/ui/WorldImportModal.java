/*
 * Lets the player copy a box of real world blocks, starting at an anchor position and extending
 * along positive X, Y and Z, either into the editor's voxel canvas or into a new saved project.
 * The anchor, the three scan sizes and two flags are held in fields that mouse clicks change;
 * render draws them and mouseClicked hit-tests the same hard-coded offsets from dialogX/dialogY,
 * so the two methods must be edited together. init centers the dialog and should run before the
 * first render or click, or the dialog stays at the top-left corner. Importing writes into the
 * shared canvas as one undoable action and then closes, while saving scans into a separate volume
 * and leaves the dialog open to show the result.
 */
package com.example.blockfinder.architect.ui;

import com.example.blockfinder.architect.ArchitectTheme;
import com.example.blockfinder.architect.history.HistoryManager;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.storage.ArchitectProjectManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.lwjgl.glfw.GLFW;

/**
 * 3D Architect Builder - Import Structure from World. Memindai balok nyata di dunia Minecraft,
 * kemudian menyalin balok-balok tersebut langsung ke voxel editor atau menyimpannya sebagai
 * proyek mandiri.
 */
public class WorldImportModal implements ArchitectModal {

  /**
   * Editor canvas shared with the caller; it may be null, and the constructor, the fit-canvas
   * preset and the canvas import each check for that before using it.
   */
  private final VoxelVolume volume;
  private final HistoryManager historyManager;
  private final Runnable onClose;
  /**
   * Run after a canvas import finishes and before onClose; may be null. onClose itself is called
   * without a null check, so it must be supplied.
   */
  private final Runnable onStructureImported;

  /**
   * Both render and mouseClicked derive every control position from these sizes and the origin set
   * in init, so changing them moves drawn controls and their click areas together.
   */
  private int dialogWidth = 350;
  private int dialogHeight = 245;
  private int dialogX = 0;
  private int dialogY = 0;

  // Custom dimension & anchor position for scanning
  private BlockPos targetAnchor = BlockPos.ZERO;
  /**
   * The +/- buttons keep each axis in 1..64, but the presets and fit-canvas assign values
   * directly, so a canvas larger than 64 on an axis can put a larger value here.
   */
  private int scanSizeX = 16;
  private int scanSizeY = 16;
  private int scanSizeZ = 16;
  /**
   * Read only by the canvas import; saving as a new project skips air blocks whether this is set
   * or not.
   */
  private boolean ignoreAir = true;
  /**
   * When set, the canvas import resizes the canvas to the scan size first; when clear, only cells
   * that fit inside the existing canvas are written.
   */
  private boolean autoResizeCanvas = true;

  // Statuses
  private String statusMessage = "";
  /**
   * ARGB colour used to draw statusMessage: cyan-ish for anchor changes, green for a successful
   * save, red for errors.
   */
  private int statusColor = 0xFFFFFFFF;

  /**
   * Scan sizes start at the canvas size, and the anchor starts at the block under the crosshair,
   * else the player's own block; with no player the anchor stays at BlockPos.ZERO.
   */
  public WorldImportModal(
      VoxelVolume volume,
      HistoryManager historyManager,
      Runnable onClose,
      Runnable onStructureImported) {
    this.volume = volume;
    this.historyManager = historyManager;
    this.onClose = onClose;
    this.onStructureImported = onStructureImported;

    // Default sizing to match current canvas
    if (volume != null) {
      this.scanSizeX = volume.getSizeX();
      this.scanSizeY = volume.getSizeY();
      this.scanSizeZ = volume.getSizeZ();
    }

    // Auto-fill anchor based on where the player is currently looking/standing
    Minecraft mc = Minecraft.getInstance();
    if (mc.player != null) {
      if (mc.hitResult != null
          && mc.hitResult.getType() == HitResult.Type.BLOCK) {
        this.targetAnchor = ((BlockHitResult) mc.hitResult).getBlockPos();
      } else {
        this.targetAnchor = mc.player.blockPosition();
      }
    }
  }

  @Override
  public void init(int width, int height, Font font) {
    // Centers the dialog; for example a 854x480 screen gives dialogX = (854 - 350) / 2 = 252 and
    // dialogY = (480 - 245) / 2 = 117.
    this.dialogX = (width - dialogWidth) / 2;
    this.dialogY = (height - dialogHeight) / 2;
  }

  @Override
  public void render(
      GuiGraphics guiGraphics,
      int mouseX,
      int mouseY,
      int width,
      int height,
      Font font) {
    // Overlay background
    guiGraphics.fill(0, 0, width, height, 0xD0000000);

    // Main Modal border & backgrounds
    guiGraphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, ArchitectTheme.PANEL_BG);
    guiGraphics.renderOutline(dialogX, dialogY, dialogWidth, dialogHeight, ArchitectTheme.ACCENT_CYAN);

    // Header
    guiGraphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + 22, ArchitectTheme.PANEL_HEADER_BG);
    guiGraphics.fill(dialogX, dialogY + 22, dialogX + dialogWidth, dialogY + 23, ArchitectTheme.PANEL_BORDER);

    String title = I18n.get("architect.world_import.title");
    // I18n.get returns the key itself when no translation exists, so comparing against the key
    // detects a missing entry and falls back to a literal title.
    if (title.equals("architect.world_import.title")) title = "📥 Import Structure from World";
    guiGraphics.drawString(font, title, dialogX + 10, dialogY + 7, ArchitectTheme.TEXT_ACTIVE, false);

    // Close cross-icon
    int closeX = dialogX + dialogWidth - 18;
    int closeY = dialogY + 5;
    boolean closeHover =
        mouseX >= closeX && mouseX < closeX + 13 && mouseY >= closeY && mouseY < closeY + 13;
    guiGraphics.drawString(
        font, "✕", closeX, closeY, closeHover ? ArchitectTheme.ACCENT_ORANGE : ArchitectTheme.TEXT_MUTED, false);

    // Subtitle and instruction
    int startY = dialogY + 30;
    // The scale is pushed and popped so the 0.72 shrink applies only to the two description lines.
    guiGraphics.pose().pushPose();
    guiGraphics.pose().translate(dialogX + 14, startY, 0);
    guiGraphics.pose().scale(0.72f, 0.72f, 1.0f);
    guiGraphics.drawString(
        font, I18n.get("architect.world_import.desc1"), 0, 0, 0xFFCAD2DE, false);
    guiGraphics.drawString(
        font, I18n.get("architect.world_import.desc2"), 0, 10, 0xFF52DE97, false);
    guiGraphics.pose().popPose();

    // === Anchor Configuration Row ===
    int row1Y = startY + 22;
    String coordStr =
        String.format(
            I18n.get("architect.world_import.anchor") + ": X: %d  Y: %d  Z: %d",
            targetAnchor.getX(),
            targetAnchor.getY(),
            targetAnchor.getZ());
    guiGraphics.drawString(font, coordStr, dialogX + 14, row1Y, ArchitectTheme.ACCENT_CYAN, false);

    // Snap Buttons
    renderButton(
        guiGraphics,
        dialogX + 14,
        row1Y + 14,
        110,
        16,
        "🎯 " + I18n.get("architect.world_import.from_look"),
        mouseX,
        mouseY,
        font,
        0xFF0077B6);

    renderButton(
        guiGraphics,
        dialogX + 128,
        row1Y + 14,
        110,
        16,
        "👟 " + I18n.get("architect.world_import.from_player"),
        mouseX,
        mouseY,
        font,
        0xFF1D3557);

    // === Scan Dimension Configuration Row ===
    int row2Y = row1Y + 36;
    guiGraphics.drawString(
        font, I18n.get("architect.world_import.dimensions") + ":", dialogX + 14, row2Y + 4, ArchitectTheme.TEXT_PRIMARY, false);

    // Per-axis size controllers
    renderSizeControl(guiGraphics, dialogX + 80, row2Y, "X", scanSizeX, mouseX, mouseY, font);
    renderSizeControl(guiGraphics, dialogX + 160, row2Y, "Y", scanSizeY, mouseX, mouseY, font);
    renderSizeControl(guiGraphics, dialogX + 240, row2Y, "Z", scanSizeZ, mouseX, mouseY, font);

    // Predefined presets
    int row3Y = row2Y + 24;
    // A preset is highlighted only when all three axes equal its size; a 16x16x32 scan highlights
    // none.
    renderButton(
        guiGraphics,
        dialogX + 14,
        row3Y,
        60,
        16,
        "16³",
        mouseX,
        mouseY,
        font,
        (scanSizeX == 16 && scanSizeY == 16 && scanSizeZ == 16) ? 0xFF0077B6 : 0xFF1E293B);
    renderButton(
        guiGraphics,
        dialogX + 78,
        row3Y,
        60,
        16,
        "24³",
        mouseX,
        mouseY,
        font,
        (scanSizeX == 24 && scanSizeY == 24 && scanSizeZ == 24) ? 0xFF0077B6 : 0xFF1E293B);
    renderButton(
        guiGraphics,
        dialogX + 142,
        row3Y,
        60,
        16,
        "32³",
        mouseX,
        mouseY,
        font,
        (scanSizeX == 32 && scanSizeY == 32 && scanSizeZ == 32) ? 0xFF0077B6 : 0xFF1E293B);

    // Fit scan size to canvas size
    renderButton(
        guiGraphics,
        dialogX + 206,
        row3Y,
        110,
        16,
        I18n.get("architect.world_import.fit_canvas"),
        mouseX,
        mouseY,
        font,
        0xFF2B3A67);

    // === Flags options ===
    int row4Y = row3Y + 22;
    // The label shows either "ignore air" or "copy all" depending on the flag, while the resize
    // toggle below keeps one label and only switches the tick/cross mark.
    String ignoreText =
        ignoreAir
            ? "✔ " + I18n.get("architect.world_import.ignore_air")
            : "✕ " + I18n.get("architect.world_import.copy_all");
    renderButton(
        guiGraphics,
        dialogX + 14,
        row4Y,
        150,
        16,
        ignoreText,
        mouseX,
        mouseY,
        font,
        ignoreAir ? 0xFF1D3557 : 0xFF2A2E3D);

    String resizeText =
        autoResizeCanvas
            ? "✔ " + I18n.get("architect.world_import.auto_resize")
            : "✕ " + I18n.get("architect.world_import.auto_resize");
    renderButton(
        guiGraphics,
        dialogX + 170,
        row4Y,
        150,
        16,
        resizeText,
        mouseX,
        mouseY,
        font,
        autoResizeCanvas ? 0xFF1D3557 : 0xFF2A2E3D);

    // === Action Buttons ===
    int actY = dialogY + dialogHeight - 42;
    // With dialogWidth 350, btn2W = 350 - 180 - 34 = 136, so the second button spans dialogX+200
    // to dialogX+336, ending 14 pixels from the right edge as mouseClicked expects.
    int btn1W = 180;
    int btn2W = dialogWidth - btn1W - 34;

    // Button 1: Load to Canvas
    renderButton(
        guiGraphics,
        dialogX + 14,
        actY,
        btn1W,
        20,
        "📥 " + I18n.get("architect.world_import.btn_import"),
        mouseX,
        mouseY,
        font,
        0xFF00A86B);

    // Button 2: Save as Standalone File
    renderButton(
        guiGraphics,
        dialogX + 14 + btn1W + 6,
        actY,
        btn2W,
        20,
        "💾 " + I18n.get("architect.world_import.btn_save"),
        mouseX,
        mouseY,
        font,
        0xFF0077B6);

    // Status line
    if (!statusMessage.isEmpty()) {
      // Drawn only once something has set statusMessage, at 0.75 scale near the bottom border
      // below the action buttons.
      guiGraphics.pose().pushPose();
      guiGraphics.pose().translate(dialogX + 14, dialogY + dialogHeight - 14, 0);
      guiGraphics.pose().scale(0.75f, 0.75f, 1.0f);
      guiGraphics.drawString(font, statusMessage, 0, 0, statusColor, false);
      guiGraphics.pose().popPose();
    }
  }

  private void renderSizeControl(
      GuiGraphics g, int x, int y, String label, int value, int mX, int mY, Font f) {
    // The current value is centered at x+40, midway between the minus (x+14..30) and plus
    // (x+50..66) buttons.
    g.drawString(f, label + ":", x, y + 4, ArchitectTheme.TEXT_MUTED, false);
    renderButton(g, x + 14, y, 16, 16, "-", mX, mY, f, 0xFF1E293B);
    g.drawCenteredString(f, String.valueOf(value), x + 40, y + 4, ArchitectTheme.TEXT_ACTIVE);
    renderButton(g, x + 50, y, 16, 16, "+", mX, mY, f, 0xFF1E293B);
  }

  private void renderButton(
      GuiGraphics g,
      int x,
      int y,
      int w,
      int h,
      String text,
      int mX,
      int mY,
      Font f,
      int color) {
    // Half-open bounds, the same convention mouseClicked uses, so a pixel on the right or bottom
    // edge belongs to neither button.
    boolean hover = mX >= x && mX < x + w && mY >= y && mY < y + h;
    int active = hover ? lightenColor(color) : color;
    g.fill(x, y, x + w, y + h, active);
    g.renderOutline(x, y, w, h, hover ? 0xFF00E5FF : ArchitectTheme.PANEL_BORDER);
    g.pose().pushPose();
    // Text is drawn at 0.75 scale, so its width is scaled before centering; a 110-wide button with
    // 80-pixel text gets (110 - 60) / 2 = 25 pixels of left offset, and (h - 7) / 2 centers a
    // roughly 7-pixel-high glyph row.
    g.pose().translate(x + (w - f.width(text) * 0.75f) / 2f, y + (h - 7) / 2f, 0);
    g.pose().scale(0.75f, 0.75f, 1.0f);
    g.drawString(f, text, 0, 0, 0xFFFFFFFF, false);
    g.pose().popPose();
  }

  private int lightenColor(int col) {
    // Adds 30 to each colour channel, capped at 255, and keeps alpha; 0xFF0077B6 becomes
    // 0xFF1E95D4 (0+30, 119+30, 182+30).
    int a = (col >> 24) & 0xFF;
    int r = Math.min(255, ((col >> 16) & 0xFF) + 30);
    int g = Math.min(255, ((col >> 8) & 0xFF) + 30);
    int b = Math.min(255, (col & 0xFF) + 30);
    return (a << 24) | (r << 16) | (g << 8) | b;
  }

  /**
   * Checks run from the close icon down to the footer and the first hit wins; every path returns
   * true, so clicks never reach the screen behind the modal.
   */
  @Override
  public boolean mouseClicked(double mX, double mY, int button) {
    // Close cross icon
    int closeX = dialogX + dialogWidth - 18;
    int closeY = dialogY + 5;
    if (mX >= closeX && mX < closeX + 13 && mY >= closeY && mY < closeY + 13) {
      onClose.run();
      return true;
    }

    int startY = dialogY + 30;
    int row1Y = startY + 22;

    // Row 1 setters
    if (mX >= dialogX + 14 && mX < dialogX + 14 + 110 && mY >= row1Y + 14 && mY < row1Y + 30) {
      setAnchorFromLook();
      return true;
    }
    if (mX >= dialogX + 128 && mX < dialogX + 128 + 110 && mY >= row1Y + 14 && mY < row1Y + 30) {
      setAnchorFromPlayer();
      return true;
    }

    // Scan size controllers (Row 2)
    int row2Y = row1Y + 36;
    // Minus buttons clamp at 1 and plus buttons at 64; the x ranges mirror the offsets produced by
    // renderSizeControl.
    if (mY >= row2Y && mY < row2Y + 16) {
      // X Width
      if (mX >= dialogX + 94 && mX < dialogX + 110) {
        scanSizeX = Math.max(1, scanSizeX - 1);
        return true;
      }
      if (mX >= dialogX + 130 && mX < dialogX + 146) {
        scanSizeX = Math.min(64, scanSizeX + 1);
        return true;
      }
      // Y Height
      if (mX >= dialogX + 174 && mX < dialogX + 190) {
        scanSizeY = Math.max(1, scanSizeY - 1);
        return true;
      }
      if (mX >= dialogX + 210 && mX < dialogX + 226) {
        scanSizeY = Math.min(64, scanSizeY + 1);
        return true;
      }
      // Z Depth
      if (mX >= dialogX + 254 && mX < dialogX + 270) {
        scanSizeZ = Math.max(1, scanSizeZ - 1);
        return true;
      }
      if (mX >= dialogX + 290 && mX < dialogX + 306) {
        scanSizeZ = Math.min(64, scanSizeZ + 1);
        return true;
      }
    }

    // Presets (Row 3)
    int row3Y = row2Y + 24;
    if (mY >= row3Y && mY < row3Y + 16) {
      if (mX >= dialogX + 14 && mX < dialogX + 74) {
        scanSizeX = 16;
        scanSizeY = 16;
        scanSizeZ = 16;
        return true;
      }
      if (mX >= dialogX + 78 && mX < dialogX + 138) {
        scanSizeX = 24;
        scanSizeY = 24;
        scanSizeZ = 24;
        return true;
      }
      if (mX >= dialogX + 142 && mX < dialogX + 202) {
        scanSizeX = 32;
        scanSizeY = 32;
        scanSizeZ = 32;
        return true;
      }
      // With no canvas the click is still consumed but the sizes stay as they were.
      if (mX >= dialogX + 206 && mX < dialogX + 206 + 110) {
        if (volume != null) {
          scanSizeX = volume.getSizeX();
          scanSizeY = volume.getSizeY();
          scanSizeZ = volume.getSizeZ();
        }
        return true;
      }
    }

    // Flags toggles (Row 4)
    int row4Y = row3Y + 22;
    if (mY >= row4Y && mY < row4Y + 16) {
      if (mX >= dialogX + 14 && mX < dialogX + 14 + 150) {
        ignoreAir = !ignoreAir;
        return true;
      }
      if (mX >= dialogX + 170 && mX < dialogX + 170 + 150) {
        autoResizeCanvas = !autoResizeCanvas;
        return true;
      }
    }

    // Footer Buttons
    int actY = dialogY + dialogHeight - 42;
    int btn1W = 180;
    int btn2W = dialogWidth - btn1W - 34;

    if (mX >= dialogX + 14 && mX < dialogX + 14 + btn1W && mY >= actY && mY < actY + 20) {
      executeImportToCanvas();
      return true;
    }
    if (mX >= dialogX + 14 + btn1W + 6
        && mX < dialogX + dialogWidth - 14
        && mY >= actY
        && mY < actY + 20) {
      executeSaveAsNewProject();
      return true;
    }

    // A click inside the dialog that hits no control is swallowed without closing.
    if (mX >= dialogX && mX < dialogX + dialogWidth && mY >= dialogY && mY < dialogY + dialogHeight) {
      return true;
    }

    // Any click outside the dialog closes it.
    onClose.run();
    return true;
  }

  private void setAnchorFromLook() {
    Minecraft mc = Minecraft.getInstance();
    // If the crosshair is not on a block, the anchor and status message are left unchanged, giving
    // no feedback.
    if (mc.hitResult != null && mc.hitResult.getType() == HitResult.Type.BLOCK) {
      this.targetAnchor = ((BlockHitResult) mc.hitResult).getBlockPos();
      this.statusMessage = I18n.get("architect.world_import.anchor_look_set");
      this.statusColor = 0xFF90E0EF;
    }
  }

  private void setAnchorFromPlayer() {
    Minecraft mc = Minecraft.getInstance();
    // Uses the block position the player occupies, so the scan box starts at the player's feet.
    if (mc.player != null) {
      this.targetAnchor = mc.player.blockPosition();
      this.statusMessage = I18n.get("architect.world_import.anchor_player_set");
      this.statusColor = 0xFF90E0EF;
    }
  }

  // --- EXECUTION OF TRANSFORMS ---

  private void executeImportToCanvas() {
    Minecraft mc = Minecraft.getInstance();
    ClientLevel level = mc.level;
    // Returns without closing or setting a status when there is no world or no canvas.
    if (level == null || volume == null) return;

    // Resize if needed
    if (autoResizeCanvas
        && (volume.getSizeX() != scanSizeX
            || volume.getSizeY() != scanSizeY
            || volume.getSizeZ() != scanSizeZ)) {
      // History is cleared after a resize, so undo cannot step back across the size change.
      volume.resize(scanSizeX, scanSizeY, scanSizeZ);
      if (historyManager != null) {
        historyManager.clear();
      }
    }

    // Counts only non-air blocks written; when ignoreAir is off, air cells still overwrite the
    // canvas and enter the undo action but are not counted.
    int importedCount = 0;
    HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("World Import");

    for (int x = 0; x < scanSizeX; x++) {
      for (int y = 0; y < scanSizeY; y++) {
        for (int z = 0; z < scanSizeZ; z++) {
          // Make sure the relative index is within the canvas resolution
          if (volume.isInside(x, y, z)) {
            // The anchor is the minimum corner; cell (x, y, z) reads the world block at anchor +
            // (x, y, z).
            BlockPos worldPos = targetAnchor.offset(x, y, z);
            BlockState worldState = level.getBlockState(worldPos);

            if (ignoreAir && worldState.isAir()) {
              continue; // Skip empty/air blocks if ignoring air is toggled
            }

            // The previous state is read before overwriting so the delta can restore it on undo.
            BlockState oldState = volume.getBlock(x, y, z);
            volume.setBlock(x, y, z, worldState);
            action.addDelta(x, y, z, oldState, worldState);

            if (!worldState.isAir()) importedCount++;
          }
        }
      }
    }

    // Record into history
    if (historyManager != null) {
      // All deltas go into a single action pushed after the loop, so the whole import undoes in
      // one step.
      historyManager.pushAction(action);
    }

    // Play success sound in-game
    if (mc.player != null) {
      mc.player.playSound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 0.6f, 1.2f);
      // The true flag shows the count on the action bar rather than in chat.
      mc.player.displayClientMessage(
          Component.literal(
              String.format(I18n.get("architect.world_import.imported_chat"), importedCount)),
          true);
    }

    // The import callback runs before onClose.
    if (onStructureImported != null) {
      onStructureImported.run();
    }
    onClose.run();
  }

  private void executeSaveAsNewProject() {
    Minecraft mc = Minecraft.getInstance();
    ClientLevel level = mc.level;
    // This path never touches the editor canvas; it needs only a loaded world.
    if (level == null) return;

    // Create temporary volume for scanning
    VoxelVolume tempVolume = new VoxelVolume(scanSizeX, scanSizeY, scanSizeZ);
    int count = 0;

    for (int x = 0; x < scanSizeX; x++) {
      for (int y = 0; y < scanSizeY; y++) {
        for (int z = 0; z < scanSizeZ; z++) {
          BlockPos worldPos = targetAnchor.offset(x, y, z);
          BlockState worldState = level.getBlockState(worldPos);
          // Air is always skipped here, so count is the number of solid blocks captured.
          if (!worldState.isAir()) {
            tempVolume.setBlock(x, y, z, worldState);
            count++;
          }
        }
      }
    }

    // An all-air scan saves nothing and leaves the dialog open with a red error.
    if (count == 0) {
      statusMessage = I18n.get("architect.world_import.empty_err");
      statusColor = 0xFFFF4444;
      return;
    }

    // Generate a timestamped file name
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
    String timeStamp = sdf.format(new Date());
    String projName = "world_capture_" + timeStamp;

    // The result only decides the status text and colour; the dialog stays open either way.
    boolean saved = ArchitectProjectManager.saveProject(projName, tempVolume);
    if (saved) {
      statusMessage = "✔ " + I18n.get("architect.world_import.saved_success") + ": " + projName;
      statusColor = 0xFF52DE97;
      if (mc.player != null) {
        mc.player.playSound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 0.6f, 1.2f);
        // Passing false sends the saved message to chat, unlike the import message shown on the
        // action bar.
        mc.player.displayClientMessage(
            Component.literal(
                String.format(
                    I18n.get("architect.world_import.saved_chat"), projName, count)),
            false);
      }
    } else {
      statusMessage = "✕ " + I18n.get("architect.world_import.save_fail");
      statusColor = 0xFFFF4444;
    }
  }

  @Override
  public boolean mouseScrolled(double mX, double mY, double scroll) {
    // Scrolling is always reported as handled so nothing behind the modal scrolls.
    return true;
  }

  @Override
  public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
    // Escape closes the dialog; every other key returns false so it is treated as unhandled.
    if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
      onClose.run();
      return true;
    }
    return false;
  }

  @Override
  public boolean charTyped(char codePoint, int modifiers) {
    // The dialog has no text fields, so typed characters are never consumed.
    return false;
  }
}
