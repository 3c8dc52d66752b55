/*
 * Keeps a weight per block for weighted random picks: a block never set counts as 1, increments
 * add 1, and decrements stop at 1, so every weight is at least 1.
 */
package com.example.blockfinder;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;

/**
 * Per-block weights, as WorldEdit's random patterns weigh blocks (e.g. 3%stone,1%andesite).
 */
public class WorldEditExporter {
    private static final Map<Block, Integer> WEIGHTS = new HashMap<>();

    public static int getWeight(Block block) {
        return WEIGHTS.getOrDefault(block, 1);
    }

    public static void incrementWeight(Block block) {
        WEIGHTS.put(block, getWeight(block) + 1);
    }

    public static void decrementWeight(Block block) {
        WEIGHTS.put(block, Math.max(1, getWeight(block) - 1));
    }
}
