/*
 * Holds the architect UI's shared palette as packed ARGB integers, grouped into panel layout,
 * accents, semantic states, text, 3D grid lines and cursor previews. Every field is a compile-time
 * constant, and the private constructor keeps the class from being instantiated, so callers read
 * values directly as ArchitectTheme.NAME.
 */
package com.example.blockfinder.architect;

public final class ArchitectTheme {

    // Layout Elements
    public static final int BG_VIEWPORT = 0xFF14161C;
    /**
     * The top byte of each value is alpha. 0xFF is fully opaque, while smaller leading bytes, such
     * as 0xF0 here or 0x44 in the _DIM and _FILL entries, let the pixels underneath show through.
     */
    public static final int PANEL_BG = 0xF01E2129;
    public static final int PANEL_HEADER_BG = 0xF5181A20;
    public static final int PANEL_BORDER = 0xFF2F3440;
    public static final int PANEL_BORDER_FOCUSED = 0xFF4B5568;

    // Accents
    public static final int ACCENT_BLUE = 0xFF3B82F6;
    public static final int ACCENT_BLUE_HOVER = 0xFF60A5FA;
    /**
     * Same RGB as ACCENT_BLUE with a 0x44 alpha, so it tints what lies beneath instead of covering
     * it.
     */
    public static final int ACCENT_BLUE_DIM = 0x443B82F6;
    public static final int ACCENT_AMBER = 0xFFFF9900;
    public static final int ACCENT_CYAN = 0xFF06B6D4;
    public static final int ACCENT_ORANGE = 0xFFFF7700;

    // Semantic Colors
    public static final int SUCCESS = 0xFF22C55E;
    public static final int DANGER = 0xFFEF4444;
    public static final int DANGER_DIM = 0x44EF4444;
    public static final int WARNING = 0xFFF59E0B;

    // Typography
    public static final int TEXT_PRIMARY = 0xFFE2E8F0;
    public static final int TEXT_MUTED   = 0xFF848E9F;
    public static final int TEXT_DIM     = 0xFF535D6E;
    public static final int TEXT_ACTIVE  = 0xFF93C5FD;

    // 3D Spatial Grid Line Colors (Blender Style)
    public static final int GRID_MINOR = 0x228892A0;
    public static final int GRID_MAJOR = 0x663B82F6;
    public static final int GRID_AXIS_X = 0x88EF4444; // Red (Local X Axis)
    public static final int GRID_AXIS_Z = 0x883B82F6; // Blue (Local Z Axis)
    public static final int BOUNDING_CAGE = 0x3360A5FA; // Dim outer wireframe border

    // 3D Cursor Preview Colors (hover and erase highlights)
    public static final int CURSOR_HOVER_FILL = 0x443B82F6;
    public static final int CURSOR_HOVER_EDGE = 0xFF60A5FA;
    public static final int CURSOR_ERASE_FILL = 0x44EF4444;
    public static final int CURSOR_ERASE_EDGE = 0xFFEF4444;

    private ArchitectTheme() {}
}
