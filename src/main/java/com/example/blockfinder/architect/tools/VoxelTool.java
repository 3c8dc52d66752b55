/*
 * Lists the editor's tools, each pairing a glyph string drawn as its icon, a translation key for
 * its name and a one-letter default hotkey. getDisplayName wraps the key in a translatable
 * component, so the shown name follows the client's language.
 */
package com.example.blockfinder.architect.tools;

import net.minecraft.network.chat.Component;

public enum VoxelTool {
    SELECT("\u2196", "architect.tool.select", "V"),
    PENCIL("\u270F", "architect.tool.pencil", "P"),
    BRUSH("\uD83D\uDD8C", "architect.tool.brush", "B"),
    BOX_FILL("\u25A0", "architect.tool.box", "F"),
    LINE("\u2571", "architect.tool.line", "L"),
    EXTRUDE("\u21EA", "architect.tool.extrude", "E"),
    SPRAY("\u2056", "architect.tool.spray", "S"),
    ERASER("\u2715", "architect.tool.eraser", "X");
    
    private final String glyph;
    private final String translationKey;
    private final String defaultHotkey;
    
    VoxelTool(String glyph, String translationKey, String defaultHotkey) {
        this.glyph = glyph;
        this.translationKey = translationKey;
        this.defaultHotkey = defaultHotkey;
    }
    
    public String getGlyph() { return glyph; }
    public String getTranslationKey() { return translationKey; }
    public String getDefaultHotkey() { return defaultHotkey; }
    
    public Component getDisplayName() {
        // The key is resolved to text when the component is rendered, not when it is built here.
        return Component.translatable(translationKey);
    }
}
