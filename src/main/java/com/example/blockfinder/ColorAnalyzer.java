/*
 * Derives one average color per block from its particle texture, keeps the results in a shared
 * map, and supplies color math to compare and generate colors. buildColorCache walks the block
 * registry and averages each sprite's opaque pixels, so it needs block models and textures to be
 * loaded first. The remaining methods are pure functions working in HSB space, shifting hue around
 * the color wheel with wraparound.
 */
package com.example.blockfinder;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

public class ColorAnalyzer {
    /**
     * Keyed by block and shared by all callers; an empty map means the cache has not been built
     * yet, and blocks without a usable texture have no entry.
     */
    public static final Map<Block, Color> BLOCK_COLOR_CACHE = new HashMap<>();

    public static void buildColorCache() {
        // Clearing first makes a rebuild replace old entries instead of merging with them.
        BLOCK_COLOR_CACHE.clear();
        for (Block block : BuiltInRegistries.BLOCK) {
            // Blocks whose item form is air are left out of the cache.
            if (block.asItem() == Items.AIR) continue;
            Color avgColor = calculateAverageColor(block);
            if (avgColor != null) {
                BLOCK_COLOR_CACHE.put(block, avgColor);
            }
        }
        BlockFinderNeoForge.LOGGER.info("BlockPalette: Color cache generated. Block Count: {}", BLOCK_COLOR_CACHE.size());
    }

    private static Color calculateAverageColor(Block block) {
        try {
            TextureAtlasSprite sprite = Minecraft.getInstance()
                    .getBlockRenderer()
                    .getBlockModel(block.defaultBlockState())
                    .getParticleIcon();

            // Blocks that show the missing-texture sprite get no entry rather than a meaningless
            // average.
            if (sprite == null || sprite.contents() == null || sprite.contents().name().getPath().equals("missingno")) {
                return null;
            }

            int width = sprite.contents().width();
            int height = sprite.contents().height();
            long totalR = 0, totalG = 0, totalB = 0;
            int pixelCount = 0;

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // Only the base mip level is read. The packed int holds alpha in the top byte,
                    // then blue, green, and red in the lowest byte, so 0xFF2040C0 gives alpha 255,
                    // red 192, green 64, blue 32.
                    int pixelColor = sprite.contents().byMipLevel[0].getPixelRGBA(x, y);
                    int a = (pixelColor >> 24) & 0xFF;

                    // Pixels with alpha of 50 or less count as transparent, so textures with
                    // cutouts average only their visible parts.
                    if (a > 50) {
                        totalR += (pixelColor & 0xFF);
                        totalG += (pixelColor >> 8) & 0xFF;
                        totalB += (pixelColor >> 16) & 0xFF;
                        pixelCount++;
                    }
                }
            }

            // A fully transparent sprite yields no color instead of dividing by zero.
            if (pixelCount == 0) return null;

            return new Color(
                    (int) (totalR / pixelCount),
                    (int) (totalG / pixelCount),
                    (int) (totalB / pixelCount)
            );
        } catch (Exception e) {
            // Any failure while fetching the model or reading pixels drops just this block from
            // the cache.
            return null;
        }
    }

    /**
     * Hue counts most: its difference is taken the short way around the wheel, so hues 0.9 and 0.1
     * differ by 0.2, not 0.8. The result runs from 0 to 4.0, which is 0.5×3 + 1 + 1.5.
     */
    public static float hsbDistance(Color c1, Color c2) {
        float[] hsb1 = Color.RGBtoHSB(c1.getRed(), c1.getGreen(), c1.getBlue(), null);
        float[] hsb2 = Color.RGBtoHSB(c2.getRed(), c2.getGreen(), c2.getBlue(), null);

        float hueDiff = Math.abs(hsb1[0] - hsb2[0]);
        if (hueDiff > 0.5f) {
            hueDiff = 1.0f - hueDiff;
        }

        float satDiff = Math.abs(hsb1[1] - hsb2[1]);
        float briDiff = Math.abs(hsb1[2] - hsb2[2]);

        return (hueDiff * 3.0f) + (satDiff * 1.0f) + (briDiff * 1.5f);
    }

    public static Color getComplementaryColor(Color color) {
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        // Adding 0.5 turns the hue halfway round, and the modulo keeps it within [0, 1).
        return new Color(Color.HSBtoRGB((hsb[0] + 0.5f) % 1.0f, hsb[1], hsb[2]));
    }

    public static Color[] getAnalogousColors(Color color) {
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        return new Color[]{
                new Color(Color.HSBtoRGB((hsb[0] + 30.0f / 360.0f) % 1.0f, hsb[1], hsb[2])),
                new Color(Color.HSBtoRGB((hsb[0] + 330.0f / 360.0f) % 1.0f, hsb[1], hsb[2]))
        };
    }

    public static Color[] getTriadicColors(Color color) {
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        return new Color[]{
                new Color(Color.HSBtoRGB((hsb[0] + 120.0f / 360.0f) % 1.0f, hsb[1], hsb[2])),
                new Color(Color.HSBtoRGB((hsb[0] + 240.0f / 360.0f) % 1.0f, hsb[1], hsb[2]))
        };
    }

    public static Color[] getSplitComplementaryColors(Color color) {
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        // Offsets of 150 and 210 degrees flank the complement by 30 degrees on each side.
        return new Color[]{
                new Color(Color.HSBtoRGB((hsb[0] + 150.0f / 360.0f) % 1.0f, hsb[1], hsb[2])),
                new Color(Color.HSBtoRGB((hsb[0] + 210.0f / 360.0f) % 1.0f, hsb[1], hsb[2]))
        };
    }

    public static Color[] getMonochromaticVariations(Color color) {
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        // One variant is lighter and less saturated, the other darker and more saturated, each
        // clamped to [0, 1]; at brightness 0.9 the lighter one stops at 1.0.
        float b1 = Math.min(1.0f, hsb[2] + 0.3f);
        float s1 = Math.max(0.0f, hsb[1] - 0.2f);
        float b2 = Math.max(0.0f, hsb[2] - 0.3f);
        float s2 = Math.min(1.0f, hsb[1] + 0.2f);
        return new Color[]{
                new Color(Color.HSBtoRGB(hsb[0], s1, b1)),
                new Color(Color.HSBtoRGB(hsb[0], s2, b2))
        };
    }

    public static Color[] getGradientColors(Color start, Color end, int steps) {
        // Zero or negative steps give an empty array.
        if (steps <= 0) return new Color[0];
        Color[] gradient = new Color[steps];
        float[] hsbStart = Color.RGBtoHSB(start.getRed(), start.getGreen(), start.getBlue(), null);
        float[] hsbEnd = Color.RGBtoHSB(end.getRed(), end.getGreen(), end.getBlue(), null);

        float hueDiff = hsbEnd[0] - hsbStart[0];
        // The hue moves in the shorter direction: start 0.9 and end 0.1 give a difference of -0.8,
        // adjusted to +0.2, so the gradient crosses hue 0 instead of sweeping the whole wheel.
        if (hueDiff > 0.5f) {
            hueDiff -= 1.0f;
        } else if (hueDiff < -0.5f) {
            hueDiff += 1.0f;
        }

        for (int i = 0; i < steps; i++) {
            // Both endpoints are excluded; with steps 3 the ratios are 0.25, 0.5 and 0.75.
            float ratio = (float) (i + 1) / (steps + 1);
            float h = (hsbStart[0] + hueDiff * ratio) % 1.0f;
            // Java's remainder keeps the sign of its operand, so a negative hue is wrapped back
            // into [0, 1).
            if (h < 0.0f) h += 1.0f;
            float s = hsbStart[1] + (hsbEnd[1] - hsbStart[1]) * ratio;
            float b = hsbStart[2] + (hsbEnd[2] - hsbStart[2]) * ratio;
            gradient[i] = new Color(Color.HSBtoRGB(h, s, b));
        }
        return gradient;
    }
}
