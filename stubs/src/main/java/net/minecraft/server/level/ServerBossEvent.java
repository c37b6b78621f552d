// Stand-in for Minecraft's ServerBossEvent: a boss bar with its visibility and the players who see it.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private static final Set<ServerBossEvent> SHOWN = new LinkedHashSet<>();
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
        SHOWN.add(this);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        if (players.isEmpty()) SHOWN.remove(this);
    }

    // What the server sends a player's client: the visible bars that player was added to.
    public static List<ServerBossEvent> shownTo(ServerPlayer player) {
        return SHOWN.stream().filter(bar -> bar.visible && bar.players.contains(player)).toList();
    }
}
