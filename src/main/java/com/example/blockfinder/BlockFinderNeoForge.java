/*
 * Wires the mod into the NeoForge client: on setup it loads palettes and registers seven key
 * mappings, then on the game bus it turns key presses into opened screens, toggles and chat
 * feedback. Middle-clicks are routed to hologram block picking, level rendering is handed to the
 * hologram renderer, and each client tick builds the block color cache when it is still empty and
 * refreshes hologram state. All handlers are static client-only methods found through the two
 * nested subscriber classes, and they share state only through static fields and methods of other
 * classes.
 */
package com.example.blockfinder;

import com.example.blockfinder.architect.ArchitectStudioScreen;
import com.example.blockfinder.architect.hologram.HologramManager;
import com.example.blockfinder.architect.hologram.HologramRenderer;
import com.example.blockfinder.hud.HudPaletteOverlay;
import com.example.blockfinder.screen.BlockFinderScreen;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

@Mod(BlockFinderNeoForge.MODID)
public class BlockFinderNeoForge {
    public static final String MODID = "blockpalettestudio";
    public static final Logger LOGGER = LogUtils.getLogger();

    public BlockFinderNeoForge(IEventBus modEventBus) {
        // Event handlers are registered via @EventBusSubscriber annotations below
    }

    // ============================================================
    // Mod EventBus events (client setup, key registration)
    // ============================================================
    @EventBusSubscriber(modid = MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            PaletteManager.loadPalettes();
        }

        @SubscribeEvent
        public static void onKeyRegister(RegisterKeyMappingsEvent event) {
            // A new mapping added to KeyBindings needs its own line here to be registered with the
            // game alongside these.
            event.register(KeyBindings.OPEN_GUI_KEY);
            event.register(KeyBindings.EYEDROPPER_KEY);
            event.register(KeyBindings.TOGGLE_HUD_KEY);
            event.register(KeyBindings.OPEN_ARCHITECT_KEY);
            event.register(KeyBindings.TOGGLE_HOLOGRAM_KEY);
            event.register(KeyBindings.CYCLE_HOLOGRAM_MODE_KEY);
            event.register(KeyBindings.TRANSFORM_HOLOGRAM_KEY);
        }
    }

    // ============================================================
    // Game EventBus events (input, rendering, ticks)
    // ============================================================
    @EventBusSubscriber(modid = MODID, bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
    public static class ClientGameEvents {

        @SubscribeEvent
        public static void onMouseButton(InputEvent.MouseButton.Pre event) {
            Minecraft mc = Minecraft.getInstance();

            // If any GUI is open or there is no player, don't intercept mouse events at all —
            // let the screen handle clicks, scrolls, etc. normally.
            if (mc.screen != null || mc.player == null) {
                return;
            }

            // Block picking (middle-click) when hologram is active
            if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_MIDDLE && event.getAction() == GLFW.GLFW_PRESS
                    && HologramManager.isActive()) {
                // The target is recomputed at the moment of the click rather than relying on the
                // last tick's value, so the pick uses the voxel under the crosshair right now.
                HologramManager.updateTargetedVoxel(mc);
                if (HologramManager.getTargetedGhostBlock() != null) {
                    if (HologramManager.tryPickGhostBlock(mc)) {
                        // Cancelling only on a successful pick lets the normal middle-click
                        // pick-block run whenever no ghost block was picked.
                        event.setCanceled(true);
                    }
                }
            }
        }

        @SubscribeEvent
        public static void onKeyInput(InputEvent.Key event) {
            Minecraft mc = Minecraft.getInstance();
            // consumeClick reports and clears one queued press, so each binding is checked
            // independently and several can fire in one event; if both screen keys are pending,
            // the architect screen is opened second and replaces this one.
            if (KeyBindings.OPEN_GUI_KEY.consumeClick()) {
                mc.setScreen(new BlockFinderScreen());
            }
            if (KeyBindings.OPEN_ARCHITECT_KEY.consumeClick()) {
                mc.setScreen(new ArchitectStudioScreen());
            }
            // The press is consumed before the other conditions are tested, so a press while
            // looking at air or an entity is discarded rather than kept for later.
            if (KeyBindings.EYEDROPPER_KEY.consumeClick() && mc.hitResult != null && mc.hitResult.getType() == HitResult.Type.BLOCK && mc.level != null) {
                BlockHitResult blockHit = (BlockHitResult) mc.hitResult;
                Block targetedBlock = mc.level.getBlockState(blockHit.getBlockPos()).getBlock();
                if (targetedBlock != Blocks.AIR) {
                    // The picked block is stored in a static field before the screen is created;
                    // air is excluded since there is nothing to pick.
                    BlockFinderScreen.targetBlockOverride = targetedBlock;
                    if (mc.player != null) {
                        mc.player.sendSystemMessage(Component.translatable("gui.blockfinder.eyedropper_picked", targetedBlock.getName()));
                    }
                    mc.setScreen(new BlockFinderScreen());
                }
            }

            if (KeyBindings.TOGGLE_HUD_KEY.consumeClick()) {
                // The flag is flipped globally, and the message reports the state after the flip.
                HudPaletteOverlay.enabled = !HudPaletteOverlay.enabled;
                if (mc.player != null) {
                    String stateKey = HudPaletteOverlay.enabled ? "gui.blockfinder.hud_enabled" : "gui.blockfinder.hud_disabled";
                    mc.player.sendSystemMessage(Component.translatable(stateKey));
                }
            }

            // Hologram hotkeys
            if (KeyBindings.TOGGLE_HOLOGRAM_KEY.consumeClick()) {
                HologramManager.toggleActive();
                if (mc.player != null) {
                    boolean active = HologramManager.isActive();
                    mc.player.sendSystemMessage(Component.translatable(
                            active ? "architect.key.hologram_on" : "architect.key.hologram_off"
                    ));
                }
            }

            if (KeyBindings.CYCLE_HOLOGRAM_MODE_KEY.consumeClick()) {
                HologramManager.toggleDisplayMode();
                if (mc.player != null) {
                    String mode = HologramManager.getDisplayMode().getLabel();
                    mc.player.sendSystemMessage(Component.translatable(
                            "architect.key.hologram_mode", mode
                    ));
                }
            }

            // Transform mode toggle
            if (KeyBindings.TRANSFORM_HOLOGRAM_KEY.consumeClick()) {
                // With no active hologram the press is still consumed and ignored, so transform
                // mode can only change while a hologram is shown.
                if (HologramManager.isActive()) {
                    boolean newMode = !HologramManager.isTransformMode();
                    HologramManager.setTransformMode(newMode);
                    if (mc.player != null) {
                        mc.player.sendSystemMessage(Component.translatable(
                                newMode ? "architect.key.transform_on" : "architect.key.transform_off"
                        ));
                    }
                }
            }

            // Forward the raw key event to the hologram transform handler
            HologramManager.handleTransformKey(event.getKey(), event.getAction(), event.getModifiers(), mc);
        }

        @SubscribeEvent
        public static void onRenderLevelStage(RenderLevelStageEvent event) {
            // Rendering is delegated wholesale; this event fires once per render stage, so any
            // filtering by stage is left to the renderer.
            HologramRenderer.onRenderLevelStage(event);
        }

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null) {
                // The cache is built on the first tick that has a level, when block models and
                // texture atlases are loaded; if no block yields a color and the map stays empty,
                // the build is retried every tick.
                if (ColorAnalyzer.BLOCK_COLOR_CACHE.isEmpty()) {
                    ColorAnalyzer.buildColorCache();
                }
                // Game time is passed so completion updates follow world ticks, and the targeted
                // voxel is refreshed every tick so it stays current between clicks.
                HologramManager.updateWorldCompletion(mc.level, mc.level.getGameTime());
                HologramManager.updateTargetedVoxel(mc);
            }
        }
    }
}
