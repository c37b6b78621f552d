// Stand-in for NeoForge's FakePlayerFactory: one cached "[Minecraft]" fake player per server level.
package net.neoforged.neoforge.common.util;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;

public final class FakePlayerFactory {
    private static final Map<ServerLevel, FakePlayer> MINECRAFT = new WeakHashMap<>();

    public static FakePlayer getMinecraft(ServerLevel level) {
        return MINECRAFT.computeIfAbsent(level, key -> new FakePlayer(key, "[Minecraft]"));
    }

    private FakePlayerFactory() {
    }
}
