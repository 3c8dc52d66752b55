/*
 * Carries a player's request to build a set of blocks around a base position, and places them on
 * the server. The codec serialises the base position followed by a list of relative offsets, each
 * with a block-id string. executePlacement first rejects any build whose base or voxel lies too
 * far from the player. In creative mode it sets each block directly. In survival it counts the
 * items needed, refuses if any are short, removes them from the inventory and then places only the
 * positions that qualify.
 */
package com.example.blockfinder.network;

import com.mojang.brigadier.StringReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BuildPlacementPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BuildPlacementPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("blockpalettestudio", "build_placement"));
    /**
     * The writer and reader must handle fields in the same order: position, voxel count as a
     * varint, then per voxel dx, dy, dz as shorts and the id as a UTF string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BuildPlacementPacket> STREAM_CODEC = StreamCodec.of((buf, packet) -> {
        buf.writeBlockPos(packet.getTargetPos());
        buf.writeVarInt(packet.getVoxels().size());
        for (VoxelData v : packet.getVoxels()) {
            buf.writeShort(v.dx);
            buf.writeShort(v.dy);
            buf.writeShort(v.dz);
            buf.writeUtf(v.blockId);
        }
    }, buf -> {
        BlockPos targetPos = buf.readBlockPos();
        int count = buf.readVarInt();
        List<VoxelData> voxels = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Java evaluates arguments left to right, so the three readShort calls fill dx, dy and
            // dz in the order they were written.
            voxels.add(new VoxelData(buf.readShort(), buf.readShort(), buf.readShort(), buf.readUtf()));
        }
        return new BuildPlacementPacket(targetPos, voxels);
    });

    private final BlockPos targetPos;
    /**
     * Offsets are relative to targetPos and are kept as shorts, so each axis is limited to
     * -32768..32767 from the base.
     */
    private final List<VoxelData> voxels;

    public BuildPlacementPacket(BlockPos targetPos, List<VoxelData> voxels) {
        this.targetPos = targetPos;
        this.voxels = voxels;
    }

    public BlockPos getTargetPos() {
        return targetPos;
    }

    public List<VoxelData> getVoxels() {
        return voxels;
    }

    @Override
    public CustomPacketPayload.Type<BuildPlacementPacket> type() {
        return TYPE;
    }

    /**
     * One block of the build: its offset from the base and the block text that parseState
     * interprets.
     */
    public static class VoxelData {
        public final short dx;
        public final short dy;
        public final short dz;
        public final String blockId;

        public VoxelData(short dx, short dy, short dz, String blockId) {
            this.dx = dx;
            this.dy = dy;
            this.dz = dz;
            this.blockId = blockId;
        }
    }

    /**
     * Returns null for a null or empty id and when neither parse succeeds. Callers treat null as
     * "skip this voxel".
     */
    private static BlockState parseState(ServerLevel level, String blockId) {
        if (blockId == null || blockId.isEmpty()) return null;
        try {
            StringReader reader = new StringReader(blockId);
            // The first attempt accepts full block-state syntax, so properties such as facing are
            // kept. The final true allows NBT in the text.
            BlockStateParser.BlockResult parsed = BlockStateParser.parseForBlock(level.holderLookup(Registries.BLOCK), reader, true);
            return parsed.blockState();
        } catch (Exception ignored) {
            // The fallback looks the text up as a plain registry id and uses the block's default
            // state. Air is treated as a failure here.
            try {
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(blockId));
                if (block != null && block != Blocks.AIR) {
                    return block.defaultBlockState();
                }
            } catch (Exception ignored2) {}
        }
        return null;
    }

    // Survival places a block only where the player could by hand: within the build height, where it may build,
    // into a replaceable block (air, a fluid)
    private static boolean canPlaceSurvival(ServerPlayer player, ServerLevel level, BlockPos target) {
        return !level.isOutsideBuildHeight(target) && level.mayInteract(player, target) && level.getBlockState(target).canBeReplaced();
    }

    public static void executePlacement(ServerPlayer player, BlockPos base, List<VoxelData> voxels) {
        if (player == null || !player.isAlive()) return;
        ServerLevel level = player.serverLevel();

        // Distance check: Prevent placing blocks too far away (max 128 blocks)
        if (player.distanceToSqr(base.getX() + 0.5, base.getY() + 0.5, base.getZ() + 0.5) > 128 * 128) {
            player.sendSystemMessage(Component.translatable("architect.build.pos_too_far"));
            return;
        }
        // Every voxel is checked before anything is placed, so one out-of-range offset cancels the
        // whole build rather than part of it.
        for (VoxelData v : voxels) {
            if (player.distanceToSqr(base.getX() + v.dx + 0.5, base.getY() + v.dy + 0.5, base.getZ() + v.dz + 0.5) > 128 * 128) {
                player.sendSystemMessage(Component.translatable("architect.build.pos_too_far"));
                return;
            }
        }

        boolean isCreative = player.isCreative();

        if (isCreative) {
            int placedCount = 0;
            for (VoxelData v : voxels) {
                BlockState state = parseState(level, v.blockId);
                if (state != null && !state.isAir()) {
                    BlockPos target = base.offset(v.dx, v.dy, v.dz);
                    // Creative mode skips only positions outside the build height. Whatever block
                    // is already there is overwritten without any permission or replaceability
                    // check.
                    if (level.isOutsideBuildHeight(target)) continue;
                    level.setBlock(target, state, Block.UPDATE_ALL);
                    placedCount++;
                }
            }
            level.playSound(null, base, SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 1.0f, 1.0f);
            player.sendSystemMessage(Component.translatable("architect.build.success_creative", placedCount));
        } else {
            // Survival balance: check item costs
            Inventory inv = player.getInventory();
            // Holds one item per voxel that survival would actually place, keyed by the block's
            // item. For example, 12 stone voxels with 2 targets occupied by solid blocks give
            // stone=10.
            Map<Item, Integer> required = new HashMap<>();
            for (VoxelData v : voxels) {
                BlockState state = parseState(level, v.blockId);
                if (state != null && !state.isAir()) {
                    Item item = state.getBlock().asItem();
                    // Occupied or protected targets are left out of the cost, so the player is not
                    // charged for blocks that will be skipped.
                    if (item != null && item != Items.AIR && canPlaceSurvival(player, level, base.offset(v.dx, v.dy, v.dz))) {
                        required.put(item, required.getOrDefault(item, 0) + 1);
                    }
                }
            }

            // Check whether player has enough items
            Map<Item, Integer> missing = new HashMap<>();
            for (Map.Entry<Item, Integer> entry : required.entrySet()) {
                Item item = entry.getKey();
                int needed = entry.getValue();
                int count = 0;
                // Totals the item across every slot the inventory reports. Stacks split over
                // several slots are added together.
                for (int i = 0; i < inv.getContainerSize(); i++) {
                    ItemStack stack = inv.getItem(i);
                    if (stack.getItem() == item) {
                        count += stack.getCount();
                    }
                }
                if (count < needed) {
                    missing.put(item, needed - count);
                }
            }

            // Nothing has been removed or placed at this point, so a shortage leaves both the
            // world and the inventory unchanged.
            if (!missing.isEmpty()) {
                MutableComponent msg = Component.translatable("architect.build.missing_materials_prefix");
                int idx = 0;
                for (Map.Entry<Item, Integer> m : missing.entrySet()) {
                    if (idx++ > 0) msg.append(", ");
                    msg.append(m.getValue() + "x ").append(m.getKey().getDescription());
                    // At most four shortages are listed. With six missing items, the first four
                    // appear and the "more" text receives 6 - 4 = 2.
                    if (idx >= 4 && missing.size() > 4) {
                        msg.append(Component.translatable("architect.build.missing_more", missing.size() - 4));
                        break;
                    }
                }
                player.sendSystemMessage(msg);
                return;
            }

            // Deduct materials from player inventory
            for (Map.Entry<Item, Integer> entry : required.entrySet()) {
                Item item = entry.getKey();
                int toRemove = entry.getValue();
                // Stacks are shrunk in slot order until the count is met. For example, 10 stone
                // taken from slots holding 6 and 8 empties the first slot and leaves 4 in the
                // second.
                for (int i = 0; i < inv.getContainerSize() && toRemove > 0; i++) {
                    ItemStack stack = inv.getItem(i);
                    if (stack.getItem() == item) {
                        int take = Math.min(stack.getCount(), toRemove);
                        stack.shrink(take);
                        toRemove -= take;
                    }
                }
            }
            // Sync inventory changes to client
            player.containerMenu.broadcastChanges();

            // Place blocks
            int placedCount = 0;
            // Placement runs after deduction and repeats the parse, item and canPlaceSurvival
            // filters used for counting. A voxel is therefore placed only when it passed those
            // same checks.
            for (VoxelData v : voxels) {
                BlockState state = parseState(level, v.blockId);
                if (state != null && !state.isAir()) {
                    BlockPos target = base.offset(v.dx, v.dy, v.dz);
                    // Blocks with no item form were never charged, so they are skipped here as
                    // well.
                    if (state.getBlock().asItem() == Items.AIR || !canPlaceSurvival(player, level, target)) continue;
                    level.setBlock(target, state, Block.UPDATE_ALL);
                    placedCount++;
                }
            }
            // The placement sound plays once at the base position, whatever the number of blocks
            // placed, including zero.
            level.playSound(null, base, SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 1.0f, 1.0f);
            player.sendSystemMessage(Component.translatable("architect.build.success_survival", placedCount));
        }
    }
}
