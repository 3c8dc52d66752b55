package com.example.blockfinder.architect.hologram;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ProjectionTest extends HologramGameTest {

    // A new projection: K hides and shows it, J switches its mode, G toggles transform mode; Shift+PageDown moves
    // the focus to the other projection; each projection keeps its own bounding-box choice
    @Test
    void projectionKeysFocusAndBoundingBox() {
        openExport(4, 64, 0);
        press("Start projection");
        Main.key("ESCAPE");
        // A projection that has just started is translucent and in transform mode.
        assertTrue(drawn("👻 Hologram [Translucent]"));
        assertTrue(drawn("Transform Mode"));
        Main.key("K");
        // Each K press reports the new visibility in chat. While hidden, nothing with the ghost is
        // drawn.
        assertEquals("Hologram hidden", lastChat());
        assertFalse(drawn("👻"));
        Main.key("K");
        assertEquals("Hologram shown", lastChat());
        Main.key("J");
        assertTrue(drawn("👻 Hologram [Opaque]"));
        Main.key("G");
        assertEquals("Transform mode off", lastChat());
        assertFalse(drawn("Transform Mode"));
        Main.key("G");
        assertTrue(drawn("Transform Mode"));

        Main.key("B");
        press("⚡ Build");
        press("+ New Projection");
        press("Bounding box: on");
        press("Start projection");
        Main.key("ESCAPE");
        assertTrue(drawn("👻 Projection 2 (2/2)"));
        Main.key("PAGE_DOWN", "shift");
        // Projection 1 still shows Opaque from the earlier J press, so the mode stays with its own
        // projection.
        assertTrue(drawn("👻 Projection 1 (1/2) [Opaque]"));
        // Nothing drawn shows the box under the stand-in: read it from the projects
        assertTrue(HologramManager.getActiveProjects().get(0).isShowBoundingBox());
        // The two values differ, so the bounding-box choice is kept per project and not shared.
        assertFalse(HologramManager.getActiveProjects().get(1).isShowBoundingBox());

        // A live preview started while the second projection has the focus leaves its box off
        Main.key("PAGE_DOWN", "shift");
        Main.key("B");
        press("⚡ Build");
        press("Direct Build");
        press("Live preview");
        assertTrue(HologramManager.isBuildPending());
        // The preview is pending first, so this reads the box after the preview began.
        assertFalse(HologramManager.getActiveProjects().get(1).isShowBoundingBox());
    }
}
