/*
 * Draws a voxel volume as a 3D scene inside a GUI screen, using Minecraft's item renderer for
 * blocks and single-batch line meshes for outlines. renderViewport is the entry point: it pushes
 * one pose transform for pan, zoom and rotation, then clears depth. It then draws, in order, the
 * optional grid and cage, the visible voxels, optional per-block outlines, the lifted selection
 * and its cage, the marquee cage and tool previews, flushing the shared buffer source between
 * phases. Each wireframe helper builds one DEBUG_LINES batch through drawGridLine and submits it
 * immediately. A static model cache, emptied only by clearModelCache, keeps the fixed glass models
 * between frames.
 */
package com.example.blockfinder.architect.engine;

import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.selection.CadSelectionManager;
import com.example.blockfinder.architect.tools.ToolManager;
import com.example.blockfinder.architect.tools.VoxelTool;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

public class ArchitectRenderer {

    /**
     * Both lights are handed to setShaderLights during the 3D pass and are normalized once at
     * class load, so the shader receives unit directions.
     */
    private static final Vector3f STUDIO_KEY_LIGHT = new Vector3f(-0.2f, -0.4f, 0.85f).normalize();
    private static final Vector3f STUDIO_FILL_LIGHT = new Vector3f(0.3f, -0.2f, 0.9f).normalize();

    /**
     * Keyed by Block rather than BlockState, so each entry holds the block's item model. It is
     * only filled for the fixed glass overlay and preview blocks.
     */
    private static final Map<Block, BakedModel> MODEL_CACHE = new HashMap<>();

    /**
     * After this call, the next render looks each model up again through the item renderer; until
     * then, cached entries keep the model objects obtained earlier.
     */
    public static void clearModelCache() {
        MODEL_CACHE.clear();
    }

    /**
     * In DEBUG_LINES mode each consecutive vertex pair forms its own segment, so every call adds
     * exactly two vertices, and mat is applied to the coordinates as they are added.
     */
    private static void drawGridLine(BufferBuilder buffer, Matrix4f mat, float x1, float y1, float z1, float x2, float y2, float z2, float r, float g, float b, float a) {
        buffer.addVertex(mat, x1, y1, z1).setColor(r, g, b, a);
        buffer.addVertex(mat, x2, y2, z2).setColor(r, g, b, a);
    }

    /**
     * Emits sizeZ+1 lines along X and sizeX+1 lines along Z at gridElevationY, then the 12 edges
     * of the volume bounds, all in one batch. Example: sizeX=4, sizeZ=3 gives 4 + 5 = 9 grid lines
     * plus 12 cage edges, 42 vertices.
     */
    public static void renderBlenderGrid(PoseStack pose, int sizeX, int sizeY, int sizeZ, int gridElevationY) {
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        // Depth writes stay on here, so blocks drawn later are depth-tested against the grid
        // lines.
        RenderSystem.depthMask(true);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);
        Matrix4f mat = pose.last().pose();

        // Sinking the plane by 0.002 keeps block bottom faces that sit exactly at gridElevationY
        // from fighting the lines for the same depth.
        float y0 = gridElevationY - 0.002f; // Safe offset slightly below ground shift level to prevent depth-buffer clash

        // Dynamic Z-loop (parallel to X-Axis / Horizontal Red Center Line)
        float rGrid = 0.32f, gGrid = 0.38f, bGrid = 0.46f, aGrid = 0.45f;
        float rAxisX = 0.90f, gAxisX = 0.25f, bAxisX = 0.25f, aAxis = 0.90f;
        float rAxisZ = 0.20f, gAxisZ = 0.75f, bAxisZ = 0.95f;

        // The inclusive bound gives one more line than there are cells, so both outer edges get a
        // line; only z == 0 takes the X-axis colour.
        for (int z = 0; z <= sizeZ; z++) {
            boolean isAxis = (z == 0);
            float r = isAxis ? rAxisX : rGrid;
            float g = isAxis ? gAxisX : gGrid;
            float b = isAxis ? bAxisX : bGrid;
            float a = isAxis ? aAxis : aGrid;
            drawGridLine(buffer, mat, 0.0f, y0, z, sizeX, y0, z, r, g, b, a);
        }

        // Dynamic X-loop (parallel to Z-Axis / Depth Blue Center Line)
        for (int x = 0; x <= sizeX; x++) {
            boolean isAxis = (x == 0);
            float r = isAxis ? rAxisZ : rGrid;
            float g = isAxis ? gAxisZ : gGrid;
            float b = isAxis ? bAxisZ : bGrid;
            float a = isAxis ? aAxis : aGrid;
            drawGridLine(buffer, mat, x, y0, 0.0f, x, y0, sizeZ, r, g, b, a);
        }

        // Draw Clean Outer Bounding Cage (Dim 3D skeletal back-boundary)
        float rCage = 0.22f, gCage = 0.26f, bCage = 0.35f, aCage = 0.25f;
        
        // Bottom quad boundary (Y = 0)
        drawGridLine(buffer, mat, 0.0f, 0.0f, 0.0f, sizeX, 0.0f, 0.0f, rCage, gCage, bCage, aCage); // X parallel axis
        // The cage floor is fixed at Y = 0 regardless of gridElevationY, so a raised grid plane
        // separates from the cage bottom.
        drawGridLine(buffer, mat, sizeX, 0.0f, 0.0f, sizeX, 0.0f, sizeZ, rCage, gCage, bCage, aCage); // Z parallel axis
        drawGridLine(buffer, mat, sizeX, 0.0f, sizeZ, 0.0f, 0.0f, sizeZ, rCage, gCage, bCage, aCage); // X parallel axis
        drawGridLine(buffer, mat, 0.0f, 0.0f, sizeZ, 0.0f, 0.0f, 0.0f, rCage, gCage, bCage, aCage); // Z parallel axis

        // Top quad boundary
        drawGridLine(buffer, mat, 0.0f, sizeY, 0.0f, sizeX, sizeY, 0.0f, rCage, gCage, bCage, aCage);
        drawGridLine(buffer, mat, sizeX, sizeY, 0.0f, sizeX, sizeY, sizeZ, rCage, gCage, bCage, aCage);
        drawGridLine(buffer, mat, sizeX, sizeY, sizeZ, 0.0f, sizeY, sizeZ, rCage, gCage, bCage, aCage);
        drawGridLine(buffer, mat, 0.0f, sizeY, sizeZ, 0.0f, sizeY, 0.0f, rCage, gCage, bCage, aCage);

        // Vertical pillars
        drawGridLine(buffer, mat, 0.0f, 0.0f, 0.0f, 0.0f, sizeY, 0.0f, rCage, gCage, bCage, aCage);
        drawGridLine(buffer, mat, sizeX, 0.0f, 0.0f, sizeX, sizeY, 0.0f, rCage, gCage, bCage, aCage);
        drawGridLine(buffer, mat, sizeX, 0.0f, sizeZ, sizeX, sizeY, sizeZ, rCage, gCage, bCage, aCage);
        drawGridLine(buffer, mat, 0.0f, 0.0f, sizeZ, 0.0f, sizeY, sizeZ, rCage, gCage, bCage, aCage);

        // build can return null when no vertices were added, so only a real mesh is drawn; the
        // other helpers repeat this check.
        MeshData mesh = buffer.build();
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }
    }

    /**
     * Corners are used exactly as given, so callers add 1 to an inclusive maximum voxel coordinate
     * to enclose the last cell. Unlike the grid, this leaves the depth mask as the caller set it.
     */
    public static void renderBoxWireframe(PoseStack pose, float x1, float y1, float z1, float x2, float y2, float z2, float r, float g, float b, float a) {
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);
        Matrix4f mat = pose.last().pose();

        // Draw the 12 edges of the box
        // Bottom quad
        drawGridLine(buffer, mat, x1, y1, z1, x2, y1, z1, r, g, b, a);
        drawGridLine(buffer, mat, x2, y1, z1, x2, y1, z2, r, g, b, a);
        drawGridLine(buffer, mat, x2, y1, z2, x1, y1, z2, r, g, b, a);
        drawGridLine(buffer, mat, x1, y1, z2, x1, y1, z1, r, g, b, a);

        // Top quad
        drawGridLine(buffer, mat, x1, y2, z1, x2, y2, z1, r, g, b, a);
        drawGridLine(buffer, mat, x2, y2, z1, x2, y2, z2, r, g, b, a);
        drawGridLine(buffer, mat, x2, y2, z2, x1, y2, z2, r, g, b, a);
        drawGridLine(buffer, mat, x1, y2, z2, x1, y2, z1, r, g, b, a);

        // Vertical pillars
        drawGridLine(buffer, mat, x1, y1, z1, x1, y2, z1, r, g, b, a);
        drawGridLine(buffer, mat, x2, y1, z1, x2, y2, z1, r, g, b, a);
        drawGridLine(buffer, mat, x2, y1, z2, x2, y2, z2, r, g, b, a);
        drawGridLine(buffer, mat, x1, y1, z2, x1, y2, z2, r, g, b, a);

        MeshData mesh = buffer.build();
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }
    }

    /**
     * Adds 24 vertices per entry and draws them all in one mesh. A null or empty list returns
     * before any render state is changed.
     */
    public static void renderBatchBlockWireframes(PoseStack pose, List<VoxelVolume.VoxelEntry> voxels, float r, float g, float b, float a) {
        if (voxels == null || voxels.isEmpty()) return;

        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);
        Matrix4f mat = pose.last().pose();

        for (VoxelVolume.VoxelEntry entry : voxels) {
            // Growing each cube by 0.0005 on every side keeps its edges just outside the block
            // faces, so they are not lost to equal-depth faces; outlines of adjacent cells
            // therefore overlap slightly rather than coincide.
            float eps = 0.0005f;
            float x1 = entry.x - eps;
            float y1 = entry.y - eps;
            float z1 = entry.z - eps;
            float x2 = entry.x + 1.0f + eps;
            float y2 = entry.y + 1.0f + eps;
            float z2 = entry.z + 1.0f + eps;

            drawGridLine(buffer, mat, x1, y1, z1, x2, y1, z1, r, g, b, a);
            drawGridLine(buffer, mat, x2, y1, z1, x2, y1, z2, r, g, b, a);
            drawGridLine(buffer, mat, x2, y1, z2, x1, y1, z2, r, g, b, a);
            drawGridLine(buffer, mat, x1, y1, z2, x1, y1, z1, r, g, b, a);

            drawGridLine(buffer, mat, x1, y2, z1, x2, y2, z1, r, g, b, a);
            drawGridLine(buffer, mat, x2, y2, z1, x2, y2, z2, r, g, b, a);
            drawGridLine(buffer, mat, x2, y2, z2, x1, y2, z2, r, g, b, a);
            drawGridLine(buffer, mat, x1, y2, z2, x1, y2, z1, r, g, b, a);

            drawGridLine(buffer, mat, x1, y1, z1, x1, y2, z1, r, g, b, a);
            drawGridLine(buffer, mat, x2, y1, z1, x2, y2, z1, r, g, b, a);
            drawGridLine(buffer, mat, x2, y1, z2, x2, y2, z2, r, g, b, a);
            drawGridLine(buffer, mat, x1, y1, z2, x1, y2, z2, r, g, b, a);
        }

        MeshData mesh = buffer.build();
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }
    }

    /**
     * A null volume draws nothing. The single push below is matched by the final pop, and every
     * per-block push inside the loops has its own pop, so the caller's transform is restored.
     * toolManager is dereferenced whenever hitResult is a hit, so it must be non-null in that
     * case.
     */
    public static void renderViewport(GuiGraphics guiGraphics, VoxelVolume volume, ToolManager toolManager, CadSelectionManager selectionManager, VoxelHitResult hitResult, int centerX, int centerY, float yaw, float pitch, float zoom, float panX, float panY, boolean showGrid, int gridElevationY, BlockState activeBrushState, boolean blockWireframe) {
        if (volume == null) return;

        int sizeX = volume.getSizeX();
        int sizeY = volume.getSizeY();
        int sizeZ = volume.getSizeZ();
        // The longest side sets the scale, so any volume shape fits the same screen footprint.
        int maxDim = Math.max(sizeX, Math.max(sizeY, sizeZ));

        Minecraft mc = Minecraft.getInstance();
        ItemRenderer itemRenderer = mc.getItemRenderer();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();

        PoseStack pose = guiGraphics.pose();
        pose.pushPose();

        // Screen-space placement, scale (Y flipped) and camera rotation;
        // the structure is centered afterwards so it rotates around its own center.
        pose.translate(centerX + panX, centerY + panY, 300.0f);
        // Example: a 50×20×10 volume at zoom 1 gives a scale of 2, so the longest side spans 100
        // GUI units. The negative Y scale flips the scene, because GUI Y grows downward while
        // world Y grows upward.
        float baseScale = (100.0f / maxDim) * zoom;
        pose.scale(baseScale, -baseScale, baseScale);

        // Pitch is multiplied before yaw, so each vertex is first turned about the vertical axis
        // by yaw and then tilted by pitch.
        pose.mulPose(Axis.XP.rotationDegrees(pitch));
        pose.mulPose(Axis.YP.rotationDegrees(yaw));

        // Enable depth testing and clear the depth buffer for the 3D viewport
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        // Clearing depth makes the viewport's geometry depth-test only against itself, not against
        // GUI elements drawn earlier.
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);

        // Configure pseudo-studio lighting environment for visual depth
        RenderSystem.setShaderLights(STUDIO_KEY_LIGHT, STUDIO_FILL_LIGHT);

        // Center the structure horizontally; Y stays at the floor baseline (Y = 0).
        float cx, cy, cz;
        cx = sizeX / 2.0f;
        cy = 0.0f;
        cz = sizeZ / 2.0f;
        // This translation comes last in the stack, so it is applied first to each vertex. Cells
        // are centred in X and Z before rotation, and with cy = 0 the pivot sits on the floor.
        // Example: sizeX=8 shifts x by -4.
        pose.translate(-cx, -cy, -cz);

        // Render Blender-style grid and bounding cage
        if (showGrid) {
            renderBlenderGrid(pose, sizeX, sizeY, sizeZ, gridElevationY);
        }

        // Render all visible voxels
        List<VoxelVolume.VoxelEntry> visibleList = volume.getVisibleVoxels();
        // Blocks are only queued into bufferSource here; they reach the screen at the next
        // endBatch.
        for (VoxelVolume.VoxelEntry entry : visibleList) {
            Block block = entry.state.getBlock();
            if (block == Blocks.AIR) continue;

            pose.pushPose();
            // Translate to the block's center in local coordinate space!
            pose.translate(entry.x + 0.5f, entry.y + 0.5f, entry.z + 0.5f);

            ItemStack stack = new ItemStack(block);
            // The block-state model keeps properties such as orientation; if the state has no
            // model or maps to the missing model, the item model is used instead.
            BakedModel model = mc.getBlockRenderer().getBlockModel(entry.state);
            if (model == null || model == mc.getModelManager().getMissingModel()) {
                model = itemRenderer.getModel(stack, null, null, 0);
            }

            // A failure while rendering one block is swallowed, so the remaining blocks still draw
            // and the popPose below still runs.
            try {
                itemRenderer.render(
                        stack,
                        ItemDisplayContext.NONE,
                        false,
                        pose,
                        bufferSource,
                        LightTexture.FULL_BRIGHT,
                        OverlayTexture.NO_OVERLAY,
                        model
                );
            } catch (Throwable ignored) {}
            
            pose.popPose();
        }
        
        try {
            // Flushing here draws every queued block before the line meshes, so the outlines that
            // follow are depth-tested against them.
            bufferSource.endBatch();
        } catch (Throwable ignored) {}

        // Render chromatic 3D Block Interior Wireframes
        if (blockWireframe) {
            // It receives the same unfiltered list as the block loop, so air entries also get an
            // outline.
            renderBatchBlockWireframes(pose, visibleList, 0.95f, 0.72f, 0.22f, 0.75f);
        }

        // ─── Render CAD 3D Selection Bounding Cage & Floating Voxels ───
        if (selectionManager != null && selectionManager.hasSelection()) {
            // 1. Draw the lifted (floating) voxels at their current offset, each overlaid with yellow glass
            // The yellow glass model is cached instead of being looked up per voxel
            ItemStack selStack = new ItemStack(Blocks.YELLOW_STAINED_GLASS);
            // The lookup runs only when the cache lacks the entry; later frames reuse the stored
            // model.
            BakedModel selModel = MODEL_CACHE.computeIfAbsent(Blocks.YELLOW_STAINED_GLASS, b -> itemRenderer.getModel(selStack, null, null, 0));
            
            // Floating keys are packed cell positions. Unpacking them and adding the current
            // offset gives where the lifted group is drawn this frame.
            int offX = selectionManager.getOffsetX();
            int offY = selectionManager.getOffsetY();
            int offZ = selectionManager.getOffsetZ();
            Map<Long, BlockState> floating = selectionManager.getFloatingVoxels();
            for (Map.Entry<Long, BlockState> entry : floating.entrySet()) {
                int sx = CadSelectionManager.unpackX(entry.getKey()) + offX;
                int sy = CadSelectionManager.unpackY(entry.getKey()) + offY;
                int sz = CadSelectionManager.unpackZ(entry.getKey()) + offZ;

                Block blk = entry.getValue().getBlock();
                // An air entry gets no block model but still receives the glass overlay below, so
                // its cell stays marked.
                if (blk != Blocks.AIR) {
                    pose.pushPose();
                    pose.translate(sx + 0.5f, sy + 0.5f, sz + 0.5f);

                    ItemStack bStack = new ItemStack(blk);
                    BakedModel bModel = mc.getBlockRenderer().getBlockModel(entry.getValue());
                    if (bModel == null || bModel == mc.getModelManager().getMissingModel()) {
                        bModel = itemRenderer.getModel(bStack, null, null, 0);
                    }

                    try {
                        itemRenderer.render(
                                bStack,
                                ItemDisplayContext.NONE,
                                false,
                                pose,
                                bufferSource,
                                LightTexture.FULL_BRIGHT,
                                OverlayTexture.NO_OVERLAY,
                                bModel
                        );
                    } catch (Throwable ignored) {}
                    pose.popPose();
                }

                // The glass is drawn at the same cell centre as the block above it, enclosing it
                // as a tinted overlay.
                pose.pushPose();
                pose.translate(sx + 0.5f, sy + 0.5f, sz + 0.5f);
                try {
                    itemRenderer.render(
                            selStack,
                            ItemDisplayContext.NONE,
                            false,
                            pose,
                            bufferSource,
                            LightTexture.FULL_BRIGHT,
                            OverlayTexture.NO_OVERLAY,
                            selModel
                    );
                } catch (Throwable ignored) {}
                pose.popPose();
            }

            // 2. Draw 3D bounding box cage of active selection group
            int[] b = selectionManager.getBoundingBox();
            if (b != null) {
                // Max corner is inclusive, so extend by one block
                renderBoxWireframe(pose, b[0], b[1], b[2], b[3] + 1.0f, b[4] + 1.0f, b[5] + 1.0f, 1.0f, 0.85f, 0.2f, 0.95f);
            }
        }

        // 3. Draw 3D Neon Marquee Bounding Cage during interactive active sweep dragging
        if (selectionManager != null && selectionManager.isMarquee3DDragging()) {
            int[] mb = selectionManager.getMarquee3DBounds();
            if (mb != null) {
                renderBoxWireframe(pose, mb[0], mb[1], mb[2], mb[3] + 1.0f, mb[4] + 1.0f, mb[5] + 1.0f, 1.0f, 0.85f, 0.2f, 0.95f);
            }
        }

        // 4. Render real-time glowing 3D Brush / Pencil Previews under cursor
        if (hitResult != null && hitResult.isHit() && toolManager.getActiveTool() != VoxelTool.SELECT) {
            List<int[]> previewVoxels = toolManager.getPreviewVoxels(hitResult, volume);
            if (!previewVoxels.isEmpty()) {
                Block previewBlock;
                // Example: ERASER gives red glass and BRUSH gives yellow. Any other non-SELECT
                // tool gives cyan. PENCIL takes the brush block, or white glass when no brush
                // state is set.
                if (toolManager.getActiveTool() == VoxelTool.ERASER) {
                    previewBlock = Blocks.RED_STAINED_GLASS;
                } else if (toolManager.getActiveTool() == VoxelTool.PENCIL) {
                    // Pencil ghosts the active palette brush under the cursor
                    previewBlock = (activeBrushState != null) ? activeBrushState.getBlock() : Blocks.WHITE_STAINED_GLASS;
                } else if (toolManager.getActiveTool() == VoxelTool.BRUSH) {
                    previewBlock = Blocks.YELLOW_STAINED_GLASS;
                } else {
                    previewBlock = Blocks.CYAN_STAINED_GLASS;
                }

                // If tool is PENCIL, we actually want to preview using the current palette active block & matching BlockState properties
                if (toolManager.getActiveTool() == VoxelTool.PENCIL && activeBrushState != null) {
                    Block pBlock = activeBrushState.getBlock();
                    ItemStack pStack = new ItemStack(pBlock);
                    BakedModel pModel = mc.getBlockRenderer().getBlockModel(activeBrushState);
                    if (pModel == null || pModel == mc.getModelManager().getMissingModel()) {
                        pModel = itemRenderer.getModel(pStack, null, null, 0);
                    }
                    
                    for (int[] pos : previewVoxels) {
                        // Positions outside the volume are skipped here and again in the outline
                        // loop, so previews never spill past the bounds.
                        if (volume.isInside(pos[0], pos[1], pos[2])) {
                            pose.pushPose();
                            pose.translate(pos[0] + 0.5f, pos[1] + 0.5f, pos[2] + 0.5f);

                            try {
                                itemRenderer.render(
                                        pStack,
                                        ItemDisplayContext.NONE,
                                        false,
                                        pose,
                                        bufferSource,
                                        LightTexture.FULL_BRIGHT,
                                        OverlayTexture.NO_OVERLAY,
                                        pModel
                                );
                            } catch (Throwable ignored) {}
                            
                            pose.popPose();
                        }
                    }
                } else {
                    // This branch also covers PENCIL with a null brush state, which is where the
                    // white glass chosen above is used.
                    ItemStack previewStack = new ItemStack(previewBlock);
                    // Cache the preview model instead of looking it up per voxel
                    BakedModel previewModel = MODEL_CACHE.computeIfAbsent(previewBlock, b -> itemRenderer.getModel(previewStack, null, null, 0));
                    
                    for (int[] pos : previewVoxels) {
                        if (volume.isInside(pos[0], pos[1], pos[2])) {
                            pose.pushPose();
                            // Slightly translucent preview blocks using standard glass models
                            pose.translate(pos[0] + 0.5f, pos[1] + 0.5f, pos[2] + 0.5f);

                            try {
                                itemRenderer.render(
                                        previewStack,
                                        ItemDisplayContext.NONE,
                                        false,
                                        pose,
                                        bufferSource,
                                        LightTexture.FULL_BRIGHT, // Glowing preview
                                        OverlayTexture.NO_OVERLAY,
                                        previewModel
                                );
                            } catch (Throwable ignored) {}
                            
                            pose.popPose();
                        }
                    }
                }
                
                // Flush preview instances before drawing any cage wireframes so cages render in front/on top correctly
                try {
                    bufferSource.endBatch();
                } catch (Throwable ignored) {}


                // Draw a glowing wireframe outline around each previewed voxel boundary to outline its size/coverage in real-time
                boolean isEraser = toolManager.getActiveTool() == VoxelTool.ERASER;
                // The eraser gets a red outline, and every other tool gets cyan; all use alpha
                // 0.95.
                float wr = isEraser ? 1.0f : 0.0f;
                float wg = isEraser ? 0.2f : 0.95f;
                float wb = isEraser ? 0.2f : 1.0f;
                
                // This margin is larger than the 0.0005 used for block outlines, so a preview cage
                // sits just outside any block outline in the same cell.
                float eps = 0.001f;
                for (int[] pos : previewVoxels) {
                    if (volume.isInside(pos[0], pos[1], pos[2])) {
                        // Each call builds and draws its own mesh, so N preview voxels cost N
                        // separate line draws.
                        renderBoxWireframe(pose, pos[0] - eps, pos[1] - eps, pos[2] - eps,
                                          pos[0] + 1.0f + eps, pos[1] + 1.0f + eps, pos[2] + 1.0f + eps,
                                          wr, wg, wb, 0.95f);
                    }
                }
            }
        }

        // Flush
        try {
            // This flush draws any quads still queued, such as the selection blocks, when the
            // preview branch did not flush them.
            bufferSource.endBatch();
        } catch (Throwable ignored) {}
        
        // Restore flat item lighting for the UI
        Lighting.setupForFlatItems();
        // Depth testing is turned off so GUI drawn after the viewport is not hidden by the
        // viewport's depth values.
        RenderSystem.disableDepthTest();
        
        // This pops the transform pushed at the start, returning the caller's pose stack to its
        // original state.
        pose.popPose();
    }
}
