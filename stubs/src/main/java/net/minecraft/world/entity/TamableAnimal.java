// Stand-in for Minecraft's TamableAnimal: a mob with an owner, tame and sitting flags.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The game's TamableAnimal extends Animal, which lies between it and PathfinderMob; here it
 * extends PathfinderMob directly.
 */
public abstract class TamableAnimal extends PathfinderMob {
    private static final EntityDataAccessor<Byte> DATA_FLAGS_ID = SynchedEntityData.defineId(TamableAnimal.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNERUUID_ID = SynchedEntityData.defineId(TamableAnimal.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final int FLAG_SITTING = 1, FLAG_TAME = 4;
    private boolean orderedToSit;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_FLAGS_ID, (byte) 0);
        builder.define(DATA_OWNERUUID_ID, Optional.empty());
    }

    private void setFlag(int flag, boolean set) {
        byte flags = entityData.get(DATA_FLAGS_ID);
        entityData.set(DATA_FLAGS_ID, (byte) (set ? flags | flag : flags & ~flag));
    }

    public boolean isTame() {
        return (entityData.get(DATA_FLAGS_ID) & FLAG_TAME) != 0;
    }

    public void tame(Player player) {
        setFlag(FLAG_TAME, true);
        entityData.set(DATA_OWNERUUID_ID, Optional.of(player.getUUID()));
    }

    public UUID getOwnerUUID() {
        return entityData.get(DATA_OWNERUUID_ID).orElse(null);
    }

    public LivingEntity getOwner() {
        UUID owner = getOwnerUUID();
        return owner != null && level() instanceof ServerLevel server && server.getEntity(owner) instanceof LivingEntity living ? living : null;
    }

    public boolean isOrderedToSit() {
        return orderedToSit;
    }

    public void setOrderedToSit(boolean orderedToSit) {
        this.orderedToSit = orderedToSit;
    }

    public void setInSittingPose(boolean sitting) {
        setFlag(FLAG_SITTING, sitting);
    }

    public boolean unableToMoveToOwner() {
        LivingEntity owner = getOwner();
        return isOrderedToSit() || isPassenger() || owner != null && owner.isSpectator();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (getOwnerUUID() != null) tag.putUUID("Owner", getOwnerUUID());
        tag.putBoolean("Sitting", orderedToSit);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) {
            entityData.set(DATA_OWNERUUID_ID, Optional.of(tag.getUUID("Owner")));
            setFlag(FLAG_TAME, true);
        }
        orderedToSit = tag.getBoolean("Sitting");
        setInSittingPose(orderedToSit);
    }
}
