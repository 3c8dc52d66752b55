// Stand-in for NeoForge's Dist (the loader is not here).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
