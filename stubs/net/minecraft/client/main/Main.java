// Stand-in for Minecraft's launcher (the game is not here). It loads the mod as the loader does, from the @Mod
// and @EventBusSubscriber classes on the class path, opens an empty single-player world (the player at 0 64 0
// facing south, creative, empty inventory) and plays the player's input, one command a line on standard input:
//   key NAME [shift] [ctrl] [alt]          press and release a key named as in GLFW without GLFW_KEY_
//                                          (B, K, PAGE_UP, ENTER, ESCAPE, 1, LEFT ...), the modifiers held; it goes
//                                          to the open screen, else to the key mappings, then to InputEvent.Key
//   type TEXT                              type each character into the open screen
//   click X Y [BUTTON] [shift|ctrl|alt]    mouse click at gui coordinates (640x360), button 0 left, 1 right, 2 middle
//   drag X1 Y1 X2 Y2 [BUTTON] [mods]       press, move in 2 px steps a frame (16 ms) apart, release
//   scroll X Y DELTA [mods]                mouse wheel
//   tick [N]                               N client ticks
//   render                                 render the open screen, or the world and the HUD; prints what was drawn
//   block X Y Z STATE                      set a block, e.g. minecraft:oak_stairs[facing=east]
//   look X Y Z [FACE]                      aim the crosshair at that block (at air nothing is targeted)
//   at X Y Z [FACING]                      move the player, facing north, south, east or west
//   gamemode creative|survival
//   give ID COUNT
//   quit
// Each command is also a public static method here, which tests call after start(gameDir).
// The game dir (config/ is under it) is ./run unless the system property blockpalettestudio.gameDir names another.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.StringReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.lwjgl.glfw.GLFW;

public class Main {
    public static final String GAME_DIR_PROPERTY = "blockpalettestudio.gameDir";

    private static List<Class<?>> annotatedClasses;
    private static Minecraft mc;
    private static IEventBus gameBus;
    private static ServerPlayer serverPlayer;
    private static double mouseX;
    private static double mouseY;
    private static List<GuiGraphics.Drawn> lastRender = List.of();

    public static void main(String[] args) throws IOException {
        start(Path.of(System.getProperty(GAME_DIR_PROPERTY, "run")));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            Screen before = mc.screen;
            try {
                run(line.trim());
            } catch (RuntimeException e) {
                System.out.println("[error] " + e);
                e.printStackTrace();
            }
            if (mc.screen != before) {
                System.out.println("[screen] " + (mc.screen == null ? "none" : mc.screen.getClass().getSimpleName()));
            }
        }
    }

    private static void run(String line) {
        String[] words = line.split("\\s+");
        List<Double> numbers = new ArrayList<>();
        List<String> others = new ArrayList<>();
        for (int i = 1; i < words.length; i++) {
            try {
                numbers.add(Double.parseDouble(words[i]));
            } catch (NumberFormatException e) {
                others.add(words[i]);
            }
        }
        String[] modifiers = others.toArray(new String[0]);
        String word = others.isEmpty() ? null : others.get(0);
        switch (words[0]) {
            case "" -> { }
            case "key" -> key(words[1], Arrays.copyOfRange(words, 2, words.length));
            case "type" -> type(line.substring(4).trim());
            case "click" -> click(numbers.get(0), numbers.get(1), numbers.size() > 2 ? numbers.get(2).intValue() : 0, modifiers);
            case "drag" -> drag(numbers.get(0), numbers.get(1), numbers.get(2), numbers.get(3), numbers.size() > 4 ? numbers.get(4).intValue() : 0, modifiers);
            case "scroll" -> scroll(numbers.get(0), numbers.get(1), numbers.get(2), modifiers);
            case "tick" -> tick(numbers.isEmpty() ? 1 : numbers.get(0).intValue());
            case "render" -> render();
            case "block" -> block(numbers.get(0).intValue(), numbers.get(1).intValue(), numbers.get(2).intValue(), word);
            case "look" -> look(numbers.get(0).intValue(), numbers.get(1).intValue(), numbers.get(2).intValue(), word);
            case "at" -> at(numbers.get(0), numbers.get(1), numbers.get(2), word);
            case "gamemode" -> gamemode(word);
            case "give" -> give(word, numbers.get(0).intValue());
            default -> System.out.println("[?] unknown command: " + line);
        }
    }

    // A fresh game: Minecraft, buses, the mod loaded anew, an empty world
    public static void start(Path gameDir) {
        FMLPaths.loadAbsolutePaths(gameDir);
        PayloadRegistrar.TO_SERVER.clear();
        mc = new Minecraft();
        IEventBus modBus = new IEventBus();
        gameBus = new IEventBus();
        mouseX = 0;
        mouseY = 0;
        lastRender = List.of();
        String modId = null;
        try {
            for (Class<?> type : annotatedClasses()) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null) {
                    modId = mod.value();
                    type.getConstructor(IEventBus.class).newInstance(modBus);
                }
            }
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load the mod", e);
        }
        for (Class<?> type : annotatedClasses) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && (subscriber.value().length == 0 || Arrays.asList(subscriber.value()).contains(Dist.CLIENT))) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : gameBus).register(type);
            }
        }
        modBus.post(new RegisterKeyMappingsEvent(mc.options));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLClientSetupEvent());

        mc.level = new ClientLevel();
        mc.player = new LocalPlayer(mc.level);
        mc.player.setPos(0, 64, 0);
        mc.player.setGameMode(GameType.CREATIVE);
        mc.gameMode = new MultiPlayerGameMode(mc);
        serverPlayer = new ServerPlayer(new ServerLevel(mc.level), mc.player);
        System.out.println("[loaded] mod " + modId + ", " + mc.options.keyMappings.size() + " key mappings");
    }

    // The classes on the class path (directories and jars) that carry @Mod or @EventBusSubscriber, by name
    private static List<Class<?>> annotatedClasses() throws IOException, URISyntaxException, ClassNotFoundException {
        if (annotatedClasses != null) return annotatedClasses;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Set<Path> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            roots.add(Path.of(entry).toAbsolutePath());
        }
        for (URL url : Collections.list(loader.getResources(""))) {
            if (url.getProtocol().equals("file")) roots.add(Path.of(url.toURI()).toAbsolutePath());
        }
        Set<String> names = new TreeSet<>();
        for (Path root : roots) {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                        if (annotated(Files.readAllBytes(file))) names.add(className(root.relativize(file).toString().replace(File.separatorChar, '/')));
                    }
                }
            } else if (root.toString().endsWith(".jar") && Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        if (entry.getName().endsWith(".class") && annotated(jar.getInputStream(entry).readAllBytes())) names.add(className(entry.getName()));
                    }
                }
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            classes.add(Class.forName(name, false, loader));
        }
        annotatedClasses = classes;
        return classes;
    }

    private static boolean annotated(byte[] classFile) {
        String text = new String(classFile, StandardCharsets.ISO_8859_1);
        return text.contains("Lnet/neoforged/fml/common/Mod;") || text.contains("Lnet/neoforged/fml/common/EventBusSubscriber;");
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }

    // Holds the modifier keys until release(); returns the GLFW_MOD_* bits
    private static int hold(String... modifiers) {
        int bits = 0;
        for (String modifier : modifiers) {
            switch (modifier) {
                case "shift" -> { mc.getWindow().heldKeys.add(GLFW.GLFW_KEY_LEFT_SHIFT); bits |= GLFW.GLFW_MOD_SHIFT; }
                case "ctrl" -> { mc.getWindow().heldKeys.add(GLFW.GLFW_KEY_LEFT_CONTROL); bits |= GLFW.GLFW_MOD_CONTROL; }
                case "alt" -> { mc.getWindow().heldKeys.add(GLFW.GLFW_KEY_LEFT_ALT); bits |= GLFW.GLFW_MOD_ALT; }
                default -> throw new IllegalArgumentException("unknown modifier " + modifier);
            }
        }
        return bits;
    }

    private static void release() {
        mc.getWindow().heldKeys.clear();
    }

    // Renders the open screen at the mouse, as the game does before it hands over a mouse event
    private static void frame() {
        if (mc.screen != null) mc.screen.render(new GuiGraphics(), (int) mouseX, (int) mouseY, 0.0f);
    }

    public static void key(String name, String... modifiers) {
        int code = InputConstants.keyCode(name);
        try {
            int bits = hold(modifiers);
            mc.getWindow().heldKeys.add(code);
            // As NeoForge does: a key the screen handles goes no further
            if (mc.screen == null || !mc.screen.keyPressed(code, 0, bits)) {
                if (mc.screen == null) KeyMapping.click(code);
                gameBus.post(new InputEvent.Key(code, 0, GLFW.GLFW_PRESS, bits));
            }
            mc.getWindow().heldKeys.remove(code);
            gameBus.post(new InputEvent.Key(code, 0, GLFW.GLFW_RELEASE, bits));
        } finally {
            release();
        }
    }

    public static void type(String text) {
        for (char c : text.toCharArray()) {
            if (mc.screen != null) mc.screen.charTyped(c, 0);
        }
    }

    public static void click(double x, double y, int button, String... modifiers) {
        mouseX = x;
        mouseY = y;
        try {
            int bits = hold(modifiers);
            // As NeoForge does, before the screen sees the press
            if (gameBus.post(new InputEvent.MouseButton.Pre(button, GLFW.GLFW_PRESS, bits)).isCanceled() || mc.screen == null) return;
            frame();
            mc.screen.mouseClicked(x, y, button);
            frame();
            if (mc.screen != null) mc.screen.mouseReleased(x, y, button);
        } finally {
            release();
        }
    }

    public static void drag(double x1, double y1, double x2, double y2, int button, String... modifiers) {
        if (mc.screen == null) return;
        mouseX = x1;
        mouseY = y1;
        try {
            hold(modifiers);
            frame();
            mc.screen.mouseClicked(x1, y1, button);
            int steps = (int) Math.max(1, Math.ceil(Math.hypot(x2 - x1, y2 - y1) / 2));
            for (int i = 1; i <= steps && mc.screen != null; i++) {
                double x = x1 + (x2 - x1) * i / steps;
                double y = y1 + (y2 - y1) * i / steps;
                double dx = x - mouseX;
                double dy = y - mouseY;
                mouseX = x;
                mouseY = y;
                frame();
                try {
                    Thread.sleep(16); // a frame's time between mouse moves, as the game draws
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                if (mc.screen != null) mc.screen.mouseDragged(x, y, button, dx, dy);
            }
            frame();
            if (mc.screen != null) mc.screen.mouseReleased(x2, y2, button);
        } finally {
            release();
        }
    }

    public static void scroll(double x, double y, double delta, String... modifiers) {
        mouseX = x;
        mouseY = y;
        try {
            hold(modifiers);
            frame();
            if (mc.screen != null) mc.screen.mouseScrolled(x, y, 0, delta);
        } finally {
            release();
        }
    }

    public static void tick(int count) {
        for (int i = 0; i < count; i++) {
            mc.level.setGameTime(mc.level.getGameTime() + 1);
            if (mc.screen != null) mc.screen.tick();
            gameBus.post(new ClientTickEvent.Post());
        }
    }

    // The open screen at the mouse, or else the world and the HUD; prints and returns what was drawn
    public static List<GuiGraphics.Drawn> render() {
        GuiGraphics graphics = new GuiGraphics();
        if (mc.screen != null) {
            mc.screen.render(graphics, (int) mouseX, (int) mouseY, 0.0f);
        } else {
            Camera camera = new Camera(mc.player.getEyePosition(1.0f));
            gameBus.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack(), camera));
            gameBus.post(new RenderGuiEvent.Post(graphics));
        }
        lastRender = graphics.drawn;
        for (GuiGraphics.Drawn drawn : lastRender) {
            System.out.println("[draw] " + drawn);
        }
        return lastRender;
    }

    public static void block(int x, int y, int z, String state) {
        try {
            mc.level.setBlock(new BlockPos(x, y, z), BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK.asLookup(), new StringReader(state), false).blockState(), 3);
        } catch (Exception e) {
            throw new IllegalArgumentException("bad block state " + state, e);
        }
    }

    // The crosshair on that block's face (default: the face toward the player), the player turned to its centre
    public static void look(int x, int y, int z, String face) {
        BlockPos pos = new BlockPos(x, y, z);
        Vec3 center = new Vec3(x + 0.5, y + 0.5, z + 0.5);
        Vec3 toEye = mc.player.getEyePosition(1.0f).subtract(center);
        mc.player.setYRot((float) Math.toDegrees(Math.atan2(-toEye.x, toEye.z)) - 180.0f);
        mc.player.setXRot((float) Math.toDegrees(Math.atan2(toEye.y, Math.hypot(toEye.x, toEye.z))));
        Direction side = face != null ? Direction.valueOf(face.toUpperCase()) : Direction.UP;
        if (face == null) {
            for (Direction d : Direction.values()) {
                if (d.getStepX() * toEye.x + d.getStepY() * toEye.y + d.getStepZ() * toEye.z > side.getStepX() * toEye.x + side.getStepY() * toEye.y + side.getStepZ() * toEye.z) side = d;
            }
        }
        Vec3 location = center.add(new Vec3(side.getStepX() * 0.5, side.getStepY() * 0.5, side.getStepZ() * 0.5));
        mc.hitResult = mc.level.getBlockState(pos).isAir() ? BlockHitResult.miss(location, side, pos) : new BlockHitResult(location, side, pos, false);
    }

    public static void at(double x, double y, double z, String facing) {
        mc.player.setPos(x, y, z);
        if (facing != null) {
            mc.player.setYRot(switch (facing) {
                case "south" -> 0.0f;
                case "west" -> 90.0f;
                case "north" -> 180.0f;
                case "east" -> -90.0f;
                default -> throw new IllegalArgumentException("unknown facing " + facing);
            });
        }
    }

    public static void gamemode(String mode) {
        mc.player.setGameMode(GameType.valueOf(mode.toUpperCase()));
    }

    public static void give(String id, int count) {
        mc.player.getInventory().add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)), count));
    }

    public static List<String> chat() {
        return mc.gui.getChat().messages;
    }

    public static List<String> actionBar() {
        return mc.gui.overlayMessages;
    }

    public static List<GuiGraphics.Drawn> lastRender() {
        return lastRender;
    }

    public static Screen screen() {
        return mc.screen;
    }

    // The integrated server's view of the player, for PacketDistributor
    public static ServerPlayer serverPlayer() {
        return serverPlayer;
    }
}
