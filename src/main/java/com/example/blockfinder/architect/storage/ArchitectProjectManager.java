/*
 * Persists voxel builds as JSON projects under the game config folder, lists and deletes them,
 * keeps one autosave slot, and turns a build into a material count or a compressed structure NBT
 * export. All file paths come from getProjectsDir or getExportsDir, which create their folder on
 * demand, and user-given names pass through sanitizeFilename first. Saving writes a header (name,
 * sizes, voxel count) plus one record per voxel. Listing reads only the header back into
 * ProjectHeader, while loading replays the voxel records into a caller-supplied VoxelVolume. The
 * autosave is an ordinary project stored under AUTOSAVE_FILENAME and hidden from the normal list.
 */
package com.example.blockfinder.architect.storage;

import com.example.blockfinder.architect.model.VoxelVolume;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.StringReader;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.SharedConstants;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

public class ArchitectProjectManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pretty printing keeps saved projects indented and readable by hand; the same instance both
     * writes and parses project files.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * This is exactly the file name saveProject produces for the name "_autosave", because
     * sanitizeFilename keeps underscores.
     */
    public static final String AUTOSAVE_FILENAME = "_autosave.json";

    /**
     * Summary of a project built from the JSON header fields, not the voxel array; filename is the
     * on-disk name including .json, which is what loadProject and deleteProject expect.
     */
    public static class ProjectHeader {
        public final String name;
        public final String filename;
        /**
         * Comes from the file's modification time, not the stored timestamp field.
         */
        public final long lastModified;
        public final int voxelCount;
        public final int sizeX;
        public final int sizeY;
        public final int sizeZ;

        public ProjectHeader(String name, String filename, long lastModified, int voxelCount, int sizeX, int sizeY, int sizeZ) {
            this.name = name;
            this.filename = filename;
            this.lastModified = lastModified;
            this.voxelCount = voxelCount;
            this.sizeX = sizeX;
            this.sizeY = sizeY;
            this.sizeZ = sizeZ;
        }

        public String getFormattedDate() {
            return DATE_FORMAT.format(new Date(lastModified));
        }
    }

    /**
     * One bill-of-materials line: a block and how many voxels use it, summed over all its states.
     */
    public static class MaterialEntry {
        public final Block block;
        public final int count;

        public MaterialEntry(Block block, int count) {
            this.block = block;
            this.count = count;
        }

        /**
         * Uses the item form's max stack size, with a non-positive size falling back to 64. With
         * count 130 and a size of 64 this gives 2 stacks, and getRemainder gives 2, so the pair
         * reads as two stacks plus two.
         */
        public int getStacks() {
            int maxStack = new ItemStack(block).getMaxStackSize();
            if (maxStack <= 0) maxStack = 64;
            return count / maxStack;
        }

        public int getRemainder() {
            int maxStack = new ItemStack(block).getMaxStackSize();
            if (maxStack <= 0) maxStack = 64;
            return count % maxStack;
        }
    }

    // --- 目录获取 ---

    public static Path getProjectsDir() {
        // Resolved and created on every call; a creation failure is only logged and the path is
        // still returned, so the error shows up later when a read or write fails.
        Path dir = FMLPaths.CONFIGDIR.get().resolve("3d_architect_studio").resolve("projects");
        try {
            if (!Files.exists(dir)) {
                Files.createDirectories(dir);
            }
        } catch (IOException e) {
            LOGGER.error("Failed to create projects directory: ", e);
        }
        return dir;
    }

    public static Path getExportsDir() {
        Path dir = FMLPaths.CONFIGDIR.get().resolve("3d_architect_studio").resolve("exports");
        try {
            if (!Files.exists(dir)) {
                Files.createDirectories(dir);
            }
        } catch (IOException e) {
            LOGGER.error("Failed to create exports directory: ", e);
        }
        return dir;
    }

    // --- 自动保存机制 ---

    /**
     * 自动保存当前草稿
     */
    public static void autoSave(VoxelVolume volume) {
        // An empty or missing volume is not saved, so an existing autosave is kept rather than
        // overwritten by an empty draft.
        if (volume == null || volume.getVoxelCount() == 0) {
            return;
        }
        try {
            // Any exception is logged and swallowed so autosaving never interrupts the caller;
            // saveProject's boolean result is ignored.
            saveProject("_autosave", volume);
        } catch (Exception e) {
            LOGGER.error("Failed to auto-save project", e);
        }
    }

    public static boolean hasAutoSave() {
        Path path = getProjectsDir().resolve(AUTOSAVE_FILENAME);
        return Files.exists(path);
    }

    /**
     * A missing file, unparsable JSON or a JSON null all yield null, without logging.
     */
    public static ProjectHeader getAutoSaveHeader() {
        Path path = getProjectsDir().resolve(AUTOSAVE_FILENAME);
        if (!Files.exists(path)) return null;

        File file = path.toFile();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonObject obj = GSON.fromJson(reader, JsonObject.class);
            if (obj != null) {
                int voxelCount = obj.has("voxelCount") ? obj.get("voxelCount").getAsInt() : 0;
                // Absent size fields default to 32 on each axis, matching listProjects.
                int sx = obj.has("sizeX") ? obj.get("sizeX").getAsInt() : 32;
                int sy = obj.has("sizeY") ? obj.get("sizeY").getAsInt() : 32;
                int sz = obj.has("sizeZ") ? obj.get("sizeZ").getAsInt() : 32;
                // The display name comes from the translation key when the current language
                // defines it, otherwise a fixed English label; the stored name field is ignored.
                String autoName = I18n.exists("architect.projects.autosave_name") ? I18n.get("architect.projects.autosave_name") : "Auto-Save";
                return new ProjectHeader(autoName, file.getName(), file.lastModified(), voxelCount, sx, sy, sz);
            }
        } catch (Exception ignored) {}
        return null;
    }

    public static boolean loadAutoSave(VoxelVolume targetVolume) {
        return loadProject(AUTOSAVE_FILENAME, targetVolume);
    }

    // --- 项目文件管理 ---

    public static List<ProjectHeader> listProjects() {
        List<ProjectHeader> list = new ArrayList<>();
        Path dir = getProjectsDir();
        try {
            // The .json match is case-insensitive, but the autosave exclusion is an exact
            // comparison. listFiles returns null when the directory cannot be read, hence the null
            // check.
            File[] files = dir.toFile().listFiles((d, name) -> name.toLowerCase().endsWith(".json") && !name.equals(AUTOSAVE_FILENAME));
            if (files != null) {
                for (File file : files) {
                    try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                        JsonObject obj = GSON.fromJson(reader, JsonObject.class);
                        if (obj != null) {
                            // A file without a name field is listed under its file name with
                            // ".json" removed.
                            String name = obj.has("name") ? obj.get("name").getAsString() : file.getName().replace(".json", "");
                            int voxelCount = obj.has("voxelCount") ? obj.get("voxelCount").getAsInt() : 0;
                            int sx = obj.has("sizeX") ? obj.get("sizeX").getAsInt() : 32;
                            int sy = obj.has("sizeY") ? obj.get("sizeY").getAsInt() : 32;
                            int sz = obj.has("sizeZ") ? obj.get("sizeZ").getAsInt() : 32;
                            list.add(new ProjectHeader(name, file.getName(), file.lastModified(), voxelCount, sx, sy, sz));
                        }
                    } catch (Exception ex) {
                        // Each file has its own try block, so one bad file is skipped without
                        // hiding the others.
                        LOGGER.warn("Skipping corrupt project file: " + file.getName());
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("Failed to list projects: ", e);
        }
        // Newest file first, by modification time.
        list.sort((a, b) -> Long.compare(b.lastModified, a.lastModified));
        return list;
    }

    public static boolean saveProject(String name, VoxelVolume volume) {
        // Blank names are refused before any file access.
        if (name == null || name.trim().isEmpty()) return false;
        // Names that sanitize alike share one file: "My House" and "My.House" both become
        // My_House.json, and the later save replaces the earlier one.
        String safeName = sanitizeFilename(name);
        Path targetFile = getProjectsDir().resolve(safeName + ".json");

        JsonObject root = new JsonObject();
        root.addProperty("version", "2.10.0");
        root.addProperty("name", name.trim());
        root.addProperty("timestamp", System.currentTimeMillis());
        root.addProperty("sizeX", volume.getSizeX());
        root.addProperty("sizeY", volume.getSizeY());
        root.addProperty("sizeZ", volume.getSizeZ());

        JsonArray voxelsArray = new JsonArray();
        List<VoxelVolume.VoxelEntry> allVoxels = volume.getAllVoxels();
        // This stored count is what listProjects and getAutoSaveHeader show without reading the
        // voxel array.
        root.addProperty("voxelCount", allVoxels.size());

        for (VoxelVolume.VoxelEntry v : allVoxels) {
            JsonObject vObj = new JsonObject();
            vObj.addProperty("x", v.x);
            vObj.addProperty("y", v.y);
            vObj.addProperty("z", v.z);
            ResourceLocation key = BuiltInRegistries.BLOCK.getKey(v.state.getBlock());
            // The serialized state below is what loading tries first; the block id is only its
            // fallback, and stone is recorded when the registry has no key.
            vObj.addProperty("block", key != null ? key.toString() : "minecraft:stone");
            vObj.addProperty("state", BlockStateParser.serialize(v.state));
            voxelsArray.add(vObj);
        }
        root.add("voxels", voxelsArray);

        // FileOutputStream truncates an existing file, so saving under an existing name overwrites
        // it.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(targetFile.toFile()), StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
            return true;
        } catch (IOException e) {
            LOGGER.error("Failed to save project " + name, e);
            return false;
        }
    }

    public static boolean loadProject(String filename, VoxelVolume targetVolume) {
        Path file = getProjectsDir().resolve(filename);
        if (!Files.exists(file)) return false;

        try (Reader reader = new InputStreamReader(new FileInputStream(file.toFile()), StandardCharsets.UTF_8)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            // A file without a voxels array is rejected before the target volume is touched.
            if (root == null || !root.has("voxels")) return false;

            // The size fields are required here; a missing one throws, which is caught below, and
            // the method returns false.
            targetVolume.resize(root.get("sizeX").getAsInt(), root.get("sizeY").getAsInt(), root.get("sizeZ").getAsInt());
            JsonArray voxels = root.getAsJsonArray("voxels");
            for (int i = 0; i < voxels.size(); i++) {
                JsonObject vObj = voxels.get(i).getAsJsonObject();
                int x = vObj.get("x").getAsInt();
                int y = vObj.get("y").getAsInt();
                int z = vObj.get("z").getAsInt();

                BlockState state = null;
                if (vObj.has("state")) {
                    try {
                        // The state string is tried first so block properties survive; a parse
                        // error is swallowed and the block-id fallback is tried instead.
                        state = BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK.asLookup(), 
                                new StringReader(vObj.get("state").getAsString()), true).blockState();
                    } catch (Exception ignored) {}
                }

                if (state == null && vObj.has("block")) {
                    String blockId = vObj.get("block").getAsString();
                    // This fallback uses the block's default state, so any saved properties are
                    // lost.
                    Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(blockId));
                    if (block != null && block != Blocks.AIR) {
                        state = block.defaultBlockState();
                    }
                }
                // Air is never written, and a voxel with neither usable field is dropped silently.
                if (state != null && !state.isAir()) {
                    targetVolume.setBlock(x, y, z, state);
                }
            }
            // True means the file parsed; individual voxels may still have been skipped.
            return true;
        } catch (Exception e) {
            LOGGER.error("Failed to load project: " + filename, e);
            return false;
        }
    }

    public static boolean deleteProject(String filename) {
        try {
            Path file = getProjectsDir().resolve(filename);
            // Returns false both when no such file exists and on an I/O error.
            return Files.deleteIfExists(file);
        } catch (IOException e) {
            LOGGER.error("Failed to delete project: " + filename, e);
            return false;
        }
    }

    // --- 物料清单计算与导出 ---

    public static List<MaterialEntry> calculateBillOfMaterials(VoxelVolume volume) {
        // Counts are keyed by Block rather than BlockState, so stairs facing different ways add up
        // to one entry.
        Map<Block, Integer> counts = new HashMap<>();
        List<VoxelVolume.VoxelEntry> voxels = volume.getAllVoxels();
        for (VoxelVolume.VoxelEntry v : voxels) {
            Block b = v.state.getBlock();
            if (b != Blocks.AIR) {
                counts.put(b, counts.getOrDefault(b, 0) + 1);
            }
        }

        List<MaterialEntry> list = new ArrayList<>();
        for (Map.Entry<Block, Integer> entry : counts.entrySet()) {
            list.add(new MaterialEntry(entry.getKey(), entry.getValue()));
        }
        // Most-used block first; entries with equal counts keep HashMap order.
        list.sort((a, b) -> Integer.compare(b.count, a.count));
        return list;
    }

    /**
     * Unlike saveProject, I/O errors propagate to the caller, and an existing export with the same
     * sanitized name is overwritten.
     */
    public static File exportToStructureNbt(String exportName, VoxelVolume volume) throws IOException {
        String safeName = sanitizeFilename(exportName);
        File exportFile = getExportsDir().resolve(safeName + ".nbt").toFile();

        CompoundTag rootTag = new CompoundTag();
        // 获取官方数据版本号
        rootTag.putInt("DataVersion", SharedConstants.getCurrentVersion().getDataVersion().getVersion());

        // Size is an x, y, z list of three ints taken from the volume bounds, not from the
        // occupied area.
        ListTag sizeList = new ListTag();
        sizeList.add(IntTag.valueOf(volume.getSizeX()));
        sizeList.add(IntTag.valueOf(volume.getSizeY()));
        sizeList.add(IntTag.valueOf(volume.getSizeZ()));
        rootTag.put("size", sizeList);

        Map<BlockState, Integer> stateToId = new HashMap<>();
        ListTag paletteList = new ListTag();

        // 注入空气键（调色板索引 0）
        CompoundTag airTag = new CompoundTag();
        airTag.putString("Name", "minecraft:air");
        paletteList.add(airTag);
        // Palette index 0 is reserved for air, so real states start at 1; air voxels are skipped
        // below, so no block entry points at 0.
        stateToId.put(Blocks.AIR.defaultBlockState(), 0);

        ListTag blocksList = new ListTag();
        List<VoxelVolume.VoxelEntry> allVoxels = volume.getAllVoxels();
        for (VoxelVolume.VoxelEntry v : allVoxels) {
            BlockState state = v.state;
            if (state.isAir()) continue;

            int paletteId;
            // Each distinct BlockState gets the next palette index when first seen. For stone,
            // dirt, stone the palette is air=0, stone=1, dirt=2 and the block states are 1, 2, 1.
            if (!stateToId.containsKey(state)) {
                paletteId = paletteList.size();
                stateToId.put(state, paletteId);
                paletteList.add(NbtUtils.writeBlockState(state));
            } else {
                paletteId = stateToId.get(state);
            }

            CompoundTag blockEntry = new CompoundTag();
            blockEntry.putInt("state", paletteId);
            ListTag posList = new ListTag();
            posList.add(IntTag.valueOf(v.x));
            posList.add(IntTag.valueOf(v.y));
            posList.add(IntTag.valueOf(v.z));
            blockEntry.put("pos", posList);
            blocksList.add(blockEntry);
        }

        rootTag.put("palette", paletteList);
        rootTag.put("blocks", blocksList);
        // No entities are exported, but the key is still written as an empty list.
        rootTag.put("entities", new ListTag());

        // Written GZIP-compressed, the form the game reads structure .nbt files in.
        NbtIo.writeCompressed(rootTag, exportFile.toPath());
        return exportFile;
    }

    /**
     * Trims the input, then replaces every character that is not a Unicode letter, combining mark,
     * digit, underscore or hyphen with an underscore, so dots, spaces and slashes all become
     * underscores while non-Latin letters are kept. For example, " Tower #2 " becomes "Tower__2".
     */
    public static String sanitizeFilename(String input) {
        return input.trim().replaceAll("[^\\p{L}\\p{M}\\p{N}_-]", "_");
    }
}
