/*
 * Keeps the client's set of tracked boss ids. The handler registered under version "1" adds the
 * payload's id when tracked is true and removes it when false. contains answers lookups against
 * that set.
 */
package dev.fenlelio.network;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Client-side set of boss ids whose boss bars the server has marked as tracked.
 */
public final class MilimBossBars {

    /**
     * Repeated adds of the same id collapse, and removing an id that was never added does nothing.
     */
    private static final Set<UUID> TRACKED = new HashSet<>();

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(MilimBossBarPayload.TYPE, MilimBossBarPayload.STREAM_CODEC,
                (payload, ctx) -> {
                    if (payload.tracked()) {
                        TRACKED.add(payload.bossId());
                    } else {
                        TRACKED.remove(payload.bossId());
                    }
                });
    }

    private MilimBossBars() {
    }

    public static boolean contains(UUID bossId) {
        return TRACKED.contains(bossId);
    }

    public static void clear() {
        TRACKED.clear();
    }
}
