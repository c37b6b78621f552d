// Stand-in for Minecraft's Player: a named living entity with abilities and the container it has open.
package net.minecraft.world.entity.player;

import host.EventLog;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private final String name;
    public Container containerMenu;

    public Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    // An open container closes once it is no longer valid for this player.
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != null && !level().isClientSide && !containerMenu.stillValid(this)) {
            EventLog.log("menu closed for " + EventLog.name(this));
            // Minecraft falls back to the inventory menu; this stub leaves null.
            containerMenu = null;
        }
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }
}
