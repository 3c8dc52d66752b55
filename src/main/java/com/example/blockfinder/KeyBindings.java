/*
 * Defines seven client key mappings with their translation keys, all in one shared controls
 * category, each with a default key. The mappings are created when the class loads and take effect
 * once registered during key-mapping registration, after which the event handlers poll them with
 * consumeClick.
 */
package com.example.blockfinder;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public class KeyBindings {

    // ─── Category ─────────────────────────────────────────────────
    public static final String KEY_CATEGORY_BLOCKFINDER = "key.category.blockfinder";

    // ─── Key Names (for KeyMapping descriptions) ──────────────────
    public static final String KEY_OPEN_GUI           = "key.blockfinder.open_gui";
    /**
     * These strings are translation keys for the names shown in the controls screen, not display
     * text.
     */
    public static final String KEY_EYEDROPPER         = "key.blockfinder.eyedropper";
    public static final String KEY_TOGGLE_HUD         = "key.blockfinder.toggle_hud";
    public static final String KEY_OPEN_ARCHITECT     = "key.blockfinder.open_architect";

    // ─── Key Mappings ─────────────────────────────────────────────
    public static final KeyMapping OPEN_GUI_KEY = new KeyMapping(
            KEY_OPEN_GUI,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_C,
            KEY_CATEGORY_BLOCKFINDER
    );

    /**
     * With KEYSYM the defaults follow the key's character under the current keyboard layout, so
     * the physical key can differ between layouts; players can rebind any of them.
     */
    public static final KeyMapping EYEDROPPER_KEY = new KeyMapping(
            KEY_EYEDROPPER,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V,
            KEY_CATEGORY_BLOCKFINDER
    );

    // Toggle the HUD palette overlay on/off
    public static final KeyMapping TOGGLE_HUD_KEY = new KeyMapping(
            KEY_TOGGLE_HUD,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_H,
            KEY_CATEGORY_BLOCKFINDER
    );

    // Open the Architect Studio
    public static final KeyMapping OPEN_ARCHITECT_KEY = new KeyMapping(
            KEY_OPEN_ARCHITECT,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B,
            KEY_CATEGORY_BLOCKFINDER
    );

    // ─── Hologram Keys ────────────────────────────────────────────
    public static final String KEY_TOGGLE_HOLOGRAM    = "key.blockfinder.toggle_hologram";
    /**
     * The hologram keys use the same key.blockfinder prefix and the same category, so they are
     * listed together with the others in the controls screen.
     */
    public static final String KEY_CYCLE_HOLOGRAM_MODE = "key.blockfinder.cycle_hologram_mode";

    public static final KeyMapping TOGGLE_HOLOGRAM_KEY = new KeyMapping(
            KEY_TOGGLE_HOLOGRAM,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K,
            KEY_CATEGORY_BLOCKFINDER
    );

    public static final KeyMapping CYCLE_HOLOGRAM_MODE_KEY = new KeyMapping(
            KEY_CYCLE_HOLOGRAM_MODE,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_J,
            KEY_CATEGORY_BLOCKFINDER
    );

    // ─── Transform Bindings ───────────────────────────────────────
    public static final String KEY_TRANSFORM_HOLOGRAM = "key.blockfinder.transform_hologram";

    /**
     * The handler flips transform mode on this key only while a hologram is active.
     */
    public static final KeyMapping TRANSFORM_HOLOGRAM_KEY = new KeyMapping(
            KEY_TRANSFORM_HOLOGRAM,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            KEY_CATEGORY_BLOCKFINDER
    );
}
