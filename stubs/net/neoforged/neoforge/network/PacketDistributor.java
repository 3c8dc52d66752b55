// Stand-in for NeoForge's PacketDistributor (the loader is not here): a payload to the server goes through its
// codec (encoded to bytes, decoded) to the registered handler, with the host's server player.
package net.neoforged.neoforge.network;

import net.minecraft.client.main.Main;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketDistributor {
    public static void sendToServer(CustomPacketPayload payload) {
        PayloadRegistrar.ToServer<?> registered = PayloadRegistrar.TO_SERVER.get(payload.type().id());
        if (registered == null) throw new IllegalStateException("payload not registered: " + payload.type().id());
        deliver(registered, payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(PayloadRegistrar.ToServer<T> registered, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        registered.codec().encode(buf, (T) payload);
        T received = registered.codec().decode(buf);
        registered.handler().handle(received, new IPayloadContext() {
            @Override
            public Player player() {
                return Main.serverPlayer();
            }

            // The integrated server's thread is this one
            @Override
            public void enqueueWork(Runnable task) {
                task.run();
            }
        });
    }
}
