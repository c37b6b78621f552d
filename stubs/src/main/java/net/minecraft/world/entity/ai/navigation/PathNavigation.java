// Stand-in for Minecraft's PathNavigation: straight block paths over the ground, followed through the MoveControl.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

public abstract class PathNavigation {
    private final Mob mob;
    protected final Level level;
    private Path path;
    private double speedModifier;
    private int reachRange, stuckTicks;
    private boolean canFloat;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * This builds a straight line of nodes with no search and stops at the first column it cannot
     * stand in; the game runs an A* path finder over a node evaluator.
     */
    public Path createPath(BlockPos target, int accuracy) {
        reachRange = accuracy;
        BlockPos start = mob.blockPosition();
        int dx = target.getX() - start.getX(), dz = target.getZ() - start.getZ();
        int steps = Math.max(Math.abs(dx), Math.abs(dz)), y = start.getY();
        List<Node> nodes = new ArrayList<>(List.of(new Node(start.getX(), y, start.getZ())));
        for (int i = 1; i <= steps; i++) {
            int x = start.getX() + Math.round((float) dx * i / steps), z = start.getZ() + Math.round((float) dz * i / steps);
            y = standingY(x, y, z);
            if (y == Integer.MIN_VALUE) break;
            nodes.add(new Node(x, y, z));
        }
        Node last = nodes.get(nodes.size() - 1);
        int ex = last.x - target.getX(), ey = last.y - target.getY(), ez = last.z - target.getZ();
        return new Path(nodes, target, ex * ex + ey * ey + ez * ez <= accuracy * accuracy);
    }

    private int standingY(int x, int y, int z) {
        for (int ny = y + 1; ny >= y - 3; ny--) {
            BlockPos pos = new BlockPos(x, ny, z);
            if (isFree(pos) && isFree(new BlockPos(x, ny + 1, z)) && isStableDestination(pos)) return ny;
        }
        return Integer.MIN_VALUE;
    }

    private boolean isFree(BlockPos pos) { return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty(); }

    public boolean isStableDestination(BlockPos pos) {
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(BlockPos.containing(x, y, z), 1), speed);
    }

    public boolean moveTo(Entity entity, double speed) { return moveTo(createPath(entity.blockPosition(), 1), speed); }

    public boolean moveTo(Path path, double speed) {
        this.path = path;
        speedModifier = speed;
        stuckTicks = 0;
        return !isDone();
    }

    public void tick() {
        BlockPos feet = mob.blockPosition();
        while (!isDone() && path.getNextNode().x == feet.getX() && path.getNextNode().z == feet.getZ()) {
            path.advance();
            stuckTicks = 0;
        }
        if (isDone()) return;
        Node node = path.getNextNode();
        if (++stuckTicks > 100) stop();
        else mob.getMoveControl().setWantedPosition(node.x + 0.5, node.y, node.z + 0.5, speedModifier);
    }

    public BlockPos getTargetPos() { return path == null ? null : path.getTarget(); }
    public void setSpeedModifier(double speed) { speedModifier = speed; }
    public void recomputePath() { if (path != null) moveTo(createPath(path.getTarget(), reachRange), speedModifier); }
    public void stop() { path = null; }
    public boolean isDone() { return path == null || path.isDone(); }
    /**
     * The flag is only stored here; the game hands it to its node evaluator so that paths may
     * cross water.
     */
    public void setCanFloat(boolean canFloat) { this.canFloat = canFloat; }
    public boolean canFloat() { return canFloat; }
}
