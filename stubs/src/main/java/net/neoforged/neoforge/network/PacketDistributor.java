// Stand-in for NeoForge's PacketDistributor: encodes each payload with its registered codec and runs its handler on the integrated client.
package net.neoforged.neoforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(player, payload);
        for (CustomPacketPayload more : payloads) deliver(player, more);
    }

    /**
     * Runs the handler at once after an encode and decode here, where NeoForge sends the payload
     * over the player's connection.
     */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.toClient().get(payload.type());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        registration.codec().encode(buf, (T) payload);
        T received = registration.codec().decode(buf);
        host.EventLog.log("payload " + payload + " -> " + player.getName().getString());
        registration.handler().handle(received, new IPayloadContext() {
        });
    }

    private PacketDistributor() {
    }
}
