// Stand-in for Minecraft's EntityType: an entity kind with its factory, dimensions and client tracking range.
package net.minecraft.world.entity;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = Builder.<Player>of((type, level) -> null, MobCategory.MISC)
            .sized(0.6F, 1.8F).eyeHeight(1.62F).build("minecraft:player");
    public static final EntityType<ItemEntity> ITEM = Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC)
            .sized(0.25F, 0.25F).build("minecraft:item");

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final String id;
    private final int clientTrackingRange;

    private EntityType(EntityFactory<T> factory, EntityDimensions dimensions, String id, int clientTrackingRange) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.id = id;
        this.clientTrackingRange = clientTrackingRange;
    }

    // Chunks around a player within which the server shows this entity to that player's client.
    public int clientTrackingRange() {
        return clientTrackingRange;
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public String getDescriptionId() {
        return "entity." + id.replace(':', '.');
    }

    @Override
    public String toString() {
        return id;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;
        private Float eyeHeight;
        private int clientTrackingRange = 5;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            // The MobCategory is dropped, where Minecraft's builder keeps it on the type.
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        /**
         * updateInterval, fireImmune and noSave record nothing here, whereas Minecraft's builder
         * stores each on the type.
         */
        public Builder<T> updateInterval(int interval) {
            return this;
        }

        public Builder<T> fireImmune() {
            return this;
        }

        public Builder<T> noSave() {
            return this;
        }

        public EntityType<T> build(String id) {
            return new EntityType<>(factory, new EntityDimensions(width, height, eyeHeight != null ? eyeHeight : height * 0.85F), id,
                    clientTrackingRange);
        }
    }
}
