// Stand-in for ManasCore's ConfigRegistry: one config object per class, built with its default values.
package io.github.manasmods.manascore.config;

import java.util.HashMap;
import java.util.Map;

public final class ConfigRegistry {
    private static final Map<Class<?>, Object> CONFIGS = new HashMap<>();

    public static synchronized <T> T getConfig(Class<T> type) {
        return type.cast(CONFIGS.computeIfAbsent(type, ConfigRegistry::create));
    }

    private static Object create(Class<?> type) {
        try {
            return type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Not a config class: " + type.getName(), e);
        }
    }

    private ConfigRegistry() {
    }
}
