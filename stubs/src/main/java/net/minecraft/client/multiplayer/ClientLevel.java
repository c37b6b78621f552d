// Stand-in for Minecraft's ClientLevel: the integrated client's level, holding the client twins of the server's entities.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    public void addEntity(Entity entity) {
        this.entities.put(entity.getId(), entity);
    }

    public void removeEntity(int id) {
        this.entities.remove(id);
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }
}
