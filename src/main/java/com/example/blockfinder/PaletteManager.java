/*
 * Keeps named block palettes in a JSON file in the game's config folder. loadPalettes replaces
 * savedPalettes with the file's contents. savePalette adds or overwrites one palette in memory,
 * then rewrites the whole map to the file. Palettes hold registry id strings rather than Block
 * objects, and the LinkedHashMap keeps them in insertion order, which is also the order they are
 * written in.
 */
package com.example.blockfinder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

public class PaletteManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pretty printing writes indented JSON, one id per line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // Palette name -> block ids
    public static Map<String, List<String>> savedPalettes = new LinkedHashMap<>();

    private static Path getFile() {
        // The file name is fixed, so load and save always use the same file.
        return FMLPaths.CONFIGDIR.get().resolve("blockpalettestudio_palettes.json");
    }

    public static void loadPalettes() {
        // The map is reset before reading. A missing file, an empty file (which Gson reads as
        // null) or a parse error all leave an empty map, never the earlier palettes.
        savedPalettes = new LinkedHashMap<>();
        Path file = getFile();
        if (!Files.exists(file)) return;

        try (Reader reader = new InputStreamReader(new FileInputStream(file.toFile()), StandardCharsets.UTF_8)) {
            Map<String, List<String>> loaded = GSON.fromJson(reader, new TypeToken<LinkedHashMap<String, List<String>>>() {}.getType());
            if (loaded != null) {
                savedPalettes = loaded;
            }
        } catch (Exception e) {
            LOGGER.error("Failed to load palettes: ", e);
        }
    }

    /**
     * put on an existing name replaces its ids but keeps the entry's original position in the
     * LinkedHashMap. Opening FileOutputStream truncates the file first. On a write failure the
     * method returns false, yet the new entry stays in savedPalettes.
     */
    public static boolean savePalette(String name, List<Block> blocks) {
        List<String> ids = new ArrayList<>();
        for (Block block : blocks) {
            // The registry key turns into a namespaced id string such as "minecraft:stone", the
            // form loadPalettes reads back.
            ids.add(BuiltInRegistries.BLOCK.getKey(block).toString());
        }
        savedPalettes.put(name, ids);

        try (Writer writer = new OutputStreamWriter(new FileOutputStream(getFile().toFile()), StandardCharsets.UTF_8)) {
            GSON.toJson(savedPalettes, writer);
            return true;
        } catch (Exception e) {
            LOGGER.error("Failed to save palette " + name, e);
            return false;
        }
    }
}
