// Stand-in for Minecraft's InputConstants (the game is not here): only what the mod and the host call.
package com.mojang.blaze3d.platform;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

public class InputConstants {
    // GLFW key names without GLFW_KEY_ (K, PAGE_UP, ...) to codes; read from the constants in GLFW's class
    // file, because reading its fields would initialise GLFW, which loads natives that are not here
    private static final Map<String, Integer> KEYS = new HashMap<>();

    static {
        try (DataInputStream in = new DataInputStream(InputConstants.class.getClassLoader().getResourceAsStream("org/lwjgl/glfw/GLFW.class"))) {
            in.skipBytes(8);
            Object[] pool = new Object[in.readUnsignedShort()];
            for (int i = 1; i < pool.length; i++) {
                int tag = in.readUnsignedByte();
                switch (tag) {
                    case 1 -> pool[i] = in.readUTF();
                    case 3 -> pool[i] = in.readInt();
                    case 5, 6 -> { in.skipBytes(8); i++; }
                    case 7, 8, 16, 19, 20 -> in.skipBytes(2);
                    case 15 -> in.skipBytes(3);
                    default -> in.skipBytes(4);
                }
            }
            in.skipBytes(6);
            in.skipBytes(2 * in.readUnsignedShort());
            for (int fields = in.readUnsignedShort(); fields > 0; fields--) {
                in.skipBytes(2);
                String name = (String) pool[in.readUnsignedShort()];
                in.skipBytes(2);
                for (int attributes = in.readUnsignedShort(); attributes > 0; attributes--) {
                    String attribute = (String) pool[in.readUnsignedShort()];
                    int length = in.readInt();
                    if (attribute.equals("ConstantValue") && name.startsWith("GLFW_KEY_")) {
                        KEYS.put(name.substring(9), (Integer) pool[in.readUnsignedShort()]);
                    } else {
                        in.skipBytes(length);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static boolean isKeyDown(long window, int key) {
        return Minecraft.getInstance().getWindow().heldKeys.contains(key);
    }

    // The GLFW code of a key named as in GLFW without GLFW_KEY_, e.g. PAGE_UP
    public static int keyCode(String name) {
        Integer code = KEYS.get(name.toUpperCase());
        if (code == null) throw new IllegalArgumentException("unknown key " + name);
        return code;
    }

    // The GLFW name of a key code, e.g. K
    public static String keyName(int code) {
        return KEYS.entrySet().stream().filter(e -> e.getValue() == code).map(Map.Entry::getKey).sorted().findFirst().orElse("UNKNOWN");
    }

    public enum Type {
        KEYSYM
    }
}
