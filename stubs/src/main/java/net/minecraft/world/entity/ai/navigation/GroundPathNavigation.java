// Stand-in for Minecraft's GroundPathNavigation: the walking navigation of land mobs.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    private boolean canPassDoors;

    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }

    /**
     * Stored only; the game passes it to the node evaluator.
     */
    public void setCanPassDoors(boolean canPassDoors) { this.canPassDoors = canPassDoors; }
}
