// Stand-in for Minecraft's GoalSelector: runs goals by priority, a goal holding a flag blocks lower ones.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();
    private final Map<Goal.Flag, Entry> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    public void tick() {
        for (Entry e : goals) if (e.running && !e.goal.canContinueToUse()) stop(e);
        for (Entry e : goals) {
            if (e.running || !canReplaceAll(e) || !e.goal.canUse()) continue;
            for (Goal.Flag flag : e.goal.getFlags()) {
                Entry old = lockedFlags.put(flag, e);
                if (old != null && old.running) stop(old);
            }
            e.running = true;
            e.goal.start();
        }
        // Every running goal ticks on each call, and requiresUpdateEveryTick is ignored; the
        // game's selector checks that flag when it ticks running goals.
        for (Entry e : goals) if (e.running) e.goal.tick();
    }

    private boolean canReplaceAll(Entry e) {
        for (Goal.Flag flag : e.goal.getFlags()) {
            Entry old = lockedFlags.get(flag);
            if (old != null && old.running && old.priority <= e.priority) return false;
        }
        return true;
    }

    private void stop(Entry e) {
        e.running = false;
        lockedFlags.values().removeIf(held -> held == e);
        e.goal.stop();
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
