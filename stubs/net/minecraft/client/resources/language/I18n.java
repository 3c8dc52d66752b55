// Stand-in for Minecraft's I18n (the game is not here): only what the mod calls.
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;

public class I18n {
    public static String get(String key, Object... args) {
        String pattern = ClientLanguage.getInstance().getOrDefault(key);
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    public static boolean exists(String key) {
        return ClientLanguage.getInstance().has(key);
    }
}
