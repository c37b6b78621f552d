// Stand-in for Minecraft's Container: an inventory a player may have open while it stays valid for them.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;

public interface Container {
    boolean stillValid(Player player);
}
