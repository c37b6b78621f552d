// Stand-in for Minecraft's SynchedEntityData: an entity's synced values; a change calls the entity's onSyncedDataUpdated.
package net.minecraft.network.syncher;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static int nextId;
    private final Entity entity;
    private final Map<EntityDataAccessor<?>, Object> values;

    private SynchedEntityData(Entity entity, Map<EntityDataAccessor<?>, Object> values) {
        this.entity = entity;
        this.values = values;
    }

    /**
     * The owner class is ignored, and ids come from one global counter. Minecraft numbers ids per
     * entity class, continuing after its superclass's ids, and caps how many a class may have.
     */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(nextId++, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Unknown synced data " + key.id() + " on " + entity);
        return (T) values.get(key);
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        if (Objects.equals(get(key), value)) return;
        values.put(key, value);
        entity.onSyncedDataUpdated(key);
    }

    // The integrated client's copy: takes the server entity's values, each change reaching onSyncedDataUpdated.
    @SuppressWarnings("unchecked")
    public void assignValues(SynchedEntityData from) {
        from.values.forEach((key, value) -> {
            if (values.containsKey(key)) set((EntityDataAccessor<Object>) key, value);
        });
    }

    public static class Builder {
        private final Entity entity;
        private final Map<EntityDataAccessor<?>, Object> values = new LinkedHashMap<>();

        public Builder(Entity entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.containsKey(key)) throw new IllegalArgumentException("Duplicate synced data " + key.id());
            values.put(key, Objects.requireNonNull(value));
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(entity, values);
        }
    }
}
