// Stand-in for Minecraft's Mob: a living entity with goals, target, navigation, look and move controls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public abstract class Mob extends LivingEntity {
    private static final EntityDataAccessor<Byte> DATA_MOB_FLAGS_ID = SynchedEntityData.defineId(Mob.class, EntityDataSerializers.BYTE);
    private static final int FLAG_NO_AI = 1, FLAG_LEFTHANDED = 2;

    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected PathNavigation navigation;
    protected int xpReward;
    private LivingEntity target;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        lookControl = new LookControl(this);
        moveControl = new MoveControl(this);
        navigation = createNavigation(level);
        if (level != null && !level.isClientSide) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_MOB_FLAGS_ID, (byte) 0);
    }

    @Override
    protected void aiStep() {
        if (!isNoAi()) super.aiStep();
    }

    @Override
    protected void serverAiStep() {
        // Both selectors do a full tick every tick, whereas Minecraft does a full goal evaluation
        // only on alternate ticks and otherwise ticks the running goals; sensing and jump control
        // are not ticked here.
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        moveControl.tick();
        lookControl.tick();
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        if (target != null && target != this.target) host.EventLog.log("target " + host.EventLog.name(this) + " -> " + host.EventLog.name(target));
        this.target = target;
    }

    private void setMobFlag(int flag, boolean set) {
        byte flags = entityData.get(DATA_MOB_FLAGS_ID);
        entityData.set(DATA_MOB_FLAGS_ID, (byte) (set ? flags | flag : flags & ~flag));
    }

    public boolean isNoAi() {
        return (entityData.get(DATA_MOB_FLAGS_ID) & FLAG_NO_AI) != 0;
    }

    public void setNoAi(boolean noAi) {
        setMobFlag(FLAG_NO_AI, noAi);
    }

    public boolean isLeftHanded() {
        return (entityData.get(DATA_MOB_FLAGS_ID) & FLAG_LEFTHANDED) != 0;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType reason) {
        return true;
    }

    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    public boolean doHurtTarget(Entity target) {
        // Deals only ATTACK_DAMAGE; Minecraft's doHurtTarget also adds enchantment damage,
        // knockback and fire aspect.
        boolean hit = target.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        if (hit) setLastHurtMob(target);
        return hit;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("NoAI", isNoAi());
        tag.putBoolean("LeftHanded", isLeftHanded());
        tag.putBoolean("PersistenceRequired", persistenceRequired);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setNoAi(tag.getBoolean("NoAI"));
        setMobFlag(FLAG_LEFTHANDED, tag.getBoolean("LeftHanded"));
        persistenceRequired = tag.getBoolean("PersistenceRequired");
    }
}
