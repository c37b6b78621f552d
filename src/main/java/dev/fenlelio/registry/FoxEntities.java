/*
 * Declares four entity types on a deferred register for the "fenlelio" namespace: one monster and
 * three miscellaneous entities, each with a fixed hitbox and network sync settings. Each builder
 * runs lazily, only after TYPES is attached to the mod event bus and the entity-type registry
 * event fires. Calling get() on a holder before that point fails.
 */
package dev.fenlelio.registry;

import dev.fenlelio.entity.DragonNovaEntity;
import dev.fenlelio.entity.DragonStarEntity;
import dev.fenlelio.entity.MilimEntity;
import dev.fenlelio.entity.ThrownBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class FoxEntities {
    public static final DeferredRegister<EntityType<?>> TYPES = DeferredRegister.create(
            Registries.ENTITY_TYPE, "fenlelio");

    /**
     * Uses a 0.65 by 1.95 hitbox with eyes at 1.68 and a tracking range of 12 chunks. An update
     * interval of 1 sends its movement to clients every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MilimEntity>> MILIM = TYPES.register("milim",
            () -> EntityType.Builder.of(MilimEntity::new, MobCategory.MONSTER)
                    .sized(0.65F, 1.95F)
                    .eyeHeight(1.68F)
                    .clientTrackingRange(12)
                    .updateInterval(1)
                    .fireImmune()
                    .build("fenlelio:milim"));

    /**
     * noSave keeps this entity out of chunk data, so it is gone after an unload. Its interval of
     * 20 syncs position only once a second.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DragonStarEntity>> DRAGON_STAR = TYPES.register("dragon_star",
            () -> EntityType.Builder.of(DragonStarEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(16)
                    .updateInterval(20)
                    .noSave()
                    .fireImmune()
                    .build("fenlelio:dragon_star"));

    /**
     * This type is saved with the chunk, unlike the star and nova types.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ThrownBlockEntity>> THROWN_BLOCK = TYPES.register(
            "thrown_block",
            () -> EntityType.Builder.of(ThrownBlockEntity::new, MobCategory.MISC)
                    .sized(0.8F, 0.8F)
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .fireImmune()
                    .build("fenlelio:thrown_block"));

    /**
     * Registered like the star type, but it syncs every tick instead of every 20 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DragonNovaEntity>> DRAGON_NOVA = TYPES.register("dragon_nova",
            () -> EntityType.Builder.of(DragonNovaEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .noSave()
                    .fireImmune()
                    .build("fenlelio:dragon_nova"));

    private FoxEntities() {
    }
}
