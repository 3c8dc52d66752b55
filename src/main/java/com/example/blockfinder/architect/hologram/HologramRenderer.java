/*
 * Draws build projections into the world as block models once translucent blocks have rendered.
 * onRenderLevelStage picks which projects to show from HologramManager and draws every voxel not
 * yet completed at its world position relative to the camera. It flushes each project's batch
 * under a shader alpha, so translucent projects appear as faint ghosts, and adds a cyan bounding
 * box when asked. After all projects it outlines wrong voxel positions in red and the targeted
 * ghost block in white, all through renderBox, which turns world coordinates into camera-relative
 * ones for ArchitectRenderer.
 */
package com.example.blockfinder.architect.hologram;

import com.example.blockfinder.architect.engine.ArchitectRenderer;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

public class HologramRenderer {

    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Every other stage returns at once, so the ghosts are drawn once per frame and after the
        // world's translucent blocks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        // A pending preview build is drawn alone; otherwise every visible projection
        List<HologramManager.HologramProject> projects = new ArrayList<>();
        if (HologramManager.isBuildPending()) {
            projects.add(HologramManager.getFocusedProject());
        } else {
            for (HologramManager.HologramProject p : HologramManager.getActiveProjects()) {
                if (p.isVisible()) projects.add(p);
            }
        }
        // With nothing to show, the wrong-voxel and target outlines below are skipped as well.
        if (projects.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        ItemRenderer itemRenderer = mc.getItemRenderer();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        // Translucent ghosts: every model goes to the translucent block sheet, faded by the shader colour on flush
        MultiBufferSource ghostSource = type -> bufferSource.getBuffer(Sheets.translucentCullBlockSheet());
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();

        for (HologramManager.HologramProject p : projects) {
            // Opaque projects draw into the plain buffer source, so their models keep their own
            // render types.
            boolean translucent = p.getDisplayMode() == HologramManager.DisplayMode.TRANSLUCENT;
            int rot = p.getRotationDeg();

            for (VoxelVolume.VoxelEntry v : p.getVolume().getAllVoxels()) {
                // Completed voxels are skipped, so only voxels still to be placed are drawn.
                if (p.isVoxelCompleted(v.x, v.y, v.z)) continue;

                // Turned as confirmPlacement turns the placed states
                BlockState oriented = v.state;
                // Any rotation other than 90, 180 or 270 leaves the stored state as it is.
                if (rot == 90) oriented = oriented.rotate(Rotation.CLOCKWISE_90);
                else if (rot == 180) oriented = oriented.rotate(Rotation.CLOCKWISE_180);
                else if (rot == 270) oriented = oriented.rotate(Rotation.COUNTERCLOCKWISE_90);

                ItemStack stack = new ItemStack(oriented.getBlock());
                BakedModel model = mc.getBlockRenderer().getBlockModel(oriented);
                // A block without its own baked model falls back to its item's model, so it is
                // still drawn.
                if (model == null || model == mc.getModelManager().getMissingModel()) {
                    model = itemRenderer.getModel(stack, null, null, 0);
                }

                BlockPos pos = p.getWorldPosForVoxel(v.x, v.y, v.z);
                pose.pushPose();
                // The pose stack is in camera space, hence the camera subtraction; the +0.5
                // centres the model on the block cell, since item rendering shifts models by half
                // a block.
                pose.translate((float) (pos.getX() + 0.5 - cam.x), (float) (pos.getY() + 0.5 - cam.y), (float) (pos.getZ() + 0.5 - cam.z));
                itemRenderer.render(stack, ItemDisplayContext.NONE, false, pose, translucent ? ghostSource : bufferSource,
                        LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, model);
                pose.popPose();
            }

            // The alpha must be set before endBatch, which issues the buffered draws; flushing per
            // project lets each project use its own alpha, and resetting to opaque afterwards
            // keeps the colour from leaking into later rendering.
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, translucent ? 0.45f : 1.0f);
            bufferSource.endBatch();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

            if (p.isShowBoundingBox()) {
                VoxelVolume vol = p.getVolume();
                BlockPos a = p.getWorldPosForVoxel(0, 0, 0);
                // After rotation, voxel (0,0,0) and the far corner may swap along x or z, hence
                // min and max there, and +1 covers the last block: corners mapped to x 115 and 100
                // give a box from 100 to 116.
                BlockPos b = p.getWorldPosForVoxel(vol.getSizeX() - 1, vol.getSizeY() - 1, vol.getSizeZ() - 1);
                renderBox(pose, cam, Math.min(a.getX(), b.getX()), a.getY(), Math.min(a.getZ(), b.getZ()),
                        Math.max(a.getX(), b.getX()) + 1, b.getY() + 1, Math.max(a.getZ(), b.getZ()) + 1, 0.0f, 0.9f, 1.0f);
            }
        }

        // These outlines are drawn only after every project's batch has been flushed.
        for (BlockPos pos : HologramManager.getAllWrongVoxelPositions()) {
            renderBlockOutline(pose, cam, pos, 1.0f, 0.15f, 0.15f);
        }

        HologramManager.TargetedGhostBlock target = HologramManager.getTargetedGhostBlock();
        if (target != null) {
            renderBlockOutline(pose, cam, target.worldPos, 1.0f, 1.0f, 1.0f);
        }
    }

    private static void renderBlockOutline(PoseStack pose, Vec3 cam, BlockPos pos, float r, float g, float b) {
        // Growing the box by 0.002 on each side keeps its lines just outside the block faces so
        // they don't flicker against them.
        double eps = 0.002;
        renderBox(pose, cam, pos.getX() - eps, pos.getY() - eps, pos.getZ() - eps, pos.getX() + 1 + eps, pos.getY() + 1 + eps, pos.getZ() + 1 + eps, r, g, b);
    }

    // World box relative to the camera
    private static void renderBox(PoseStack pose, Vec3 cam, double x1, double y1, double z1, double x2, double y2, double z2, float r, float g, float b) {
        ArchitectRenderer.renderBoxWireframe(pose, (float) (x1 - cam.x), (float) (y1 - cam.y), (float) (z1 - cam.z),
                (float) (x2 - cam.x), (float) (y2 - cam.y), (float) (z2 - cam.z), r, g, b, 0.95f);
    }
}
