// Stand-in for ManasCore's SkillEvents: the skill tick events, each a plain listener list with an invoker.
package io.github.manasmods.manascore.skill.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import net.minecraft.world.entity.LivingEntity;

public final class SkillEvents {
    public static final Event<SkillTickPre> SKILL_PRE_TICK = new Event<>(listeners -> (instance, owner) -> {
        for (SkillTickPre listener : listeners) {
            if (listener.tick(instance, owner).isFalse()) return EventResult.FALSE;
        }
        return EventResult.PASS;
    });
    public static final Event<SkillTickPost> SKILL_POST_TICK = new Event<>(listeners -> (instance, owner) -> {
        for (SkillTickPost listener : listeners) listener.tick(instance, owner);
    });

    public interface SkillTickPre {
        EventResult tick(ManasSkillInstance instance, LivingEntity owner);
    }

    public interface SkillTickPost {
        void tick(ManasSkillInstance instance, LivingEntity owner);
    }

    public enum EventResult {
        PASS, FALSE;

        public boolean isFalse() {
            return this == FALSE;
        }
    }

    public static final class Event<L> {
        private final List<L> listeners = new CopyOnWriteArrayList<>();
        private final L invoker;

        Event(Function<List<L>, L> invoker) {
            this.invoker = invoker.apply(listeners);
        }

        public void register(L listener) {
            listeners.add(listener);
        }

        public L invoker() {
            return invoker;
        }
    }

    private SkillEvents() {
    }
}
