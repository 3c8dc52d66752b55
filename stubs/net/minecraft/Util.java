// Stand-in for Minecraft's Util (the game is not here): only what the mod calls.
package net.minecraft;

import java.io.File;

public class Util {
    public static OS getPlatform() {
        return OS.UNKNOWN;
    }

    public enum OS {
        UNKNOWN;

        // No desktop here: the path is printed instead of opened
        public void openFile(File file) {
            System.out.println("[open] " + file.getAbsolutePath());
        }
    }
}
