/*
 * Carries one boss id and a tracked flag from server to client. The encode method writes the UUID
 * and then the boolean, and the private buffer constructor reads them back in that same order.
 */
package dev.fenlelio.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells the client whether the boss bar of the boss with {@code bossId} is tracked.
 */
public record MilimBossBarPayload(UUID bossId, boolean tracked) implements CustomPacketPayload {

    /**
     * MilimBossBars registers its client handler under this type, so payloads tagged with it are
     * routed there.
     */
    public static final CustomPacketPayload.Type<MilimBossBarPayload> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("fenlelio", "milim_boss_bar"));

    public static final StreamCodec<FriendlyByteBuf, MilimBossBarPayload> STREAM_CODEC =
            CustomPacketPayload.codec(MilimBossBarPayload::encode, MilimBossBarPayload::new);

    private MilimBossBarPayload(FriendlyByteBuf buf) {
        // The read order must mirror encode; swapping the two reads would misread the buffer.
        this(buf.readUUID(), buf.readBoolean());
    }

    private void encode(FriendlyByteBuf buf) {
        buf.writeUUID(this.bossId);
        buf.writeBoolean(this.tracked);
    }

    @Override
    public Type<MilimBossBarPayload> type() {
        return TYPE;
    }
}
