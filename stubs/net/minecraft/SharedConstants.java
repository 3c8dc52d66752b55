// Stand-in for Minecraft's SharedConstants (the game is not here): only what the mod calls.
package net.minecraft;

public class SharedConstants {
    public static WorldVersion getCurrentVersion() {
        return new WorldVersion();
    }

    // Minecraft 1.21.1's version; the callers never name these two types
    public static class WorldVersion {
        public DataVersion getDataVersion() {
            return new DataVersion();
        }
    }

    public static class DataVersion {
        public int getVersion() {
            return 3955;
        }
    }
}
