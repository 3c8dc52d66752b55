/*
 * Registers the single client-to-server payload, BuildPlacementPacket, under protocol version "1",
 * and gives the client a method to send it.
 */
package com.example.blockfinder.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

// Both sides: a dedicated server must know the build payload too
@EventBusSubscriber(modid = "blockpalettestudio", bus = EventBusSubscriber.Bus.MOD)
public class ModNetwork {

    @SubscribeEvent
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToServer(BuildPlacementPacket.TYPE, BuildPlacementPacket.STREAM_CODEC, (payload, ctx) ->
                ctx.enqueueWork(() -> BuildPlacementPacket.executePlacement((ServerPlayer) ctx.player(), payload.getTargetPos(), payload.getVoxels())));
    }

    public static void sendToServer(BuildPlacementPacket packet) {
        PacketDistributor.sendToServer(packet);
    }
}
