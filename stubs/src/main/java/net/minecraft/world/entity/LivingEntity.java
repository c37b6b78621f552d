// Stand-in for Minecraft's LivingEntity: health, attributes, effects, equipment, attackers and death of an entity.
package net.minecraft.world.entity;

import host.EventLog;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    public static final Map<EntityType<?>, AttributeSupplier> DEFAULT_ATTRIBUTES = new HashMap<>();
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final AttributeSupplier attributeSupplier;
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Brain<?> brain = makeBrain();
    public float yBodyRot;
    public float yHeadRot;
    public int deathTime;
    protected boolean dead;
    private boolean discardFriction;
    private LivingEntity lastHurtByMob;
    private LivingEntity lastHurtMob;
    private int lastHurtByMobTimestamp;
    private int lastHurtMobTimestamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DEFAULT_ATTRIBUTES.get(type);
        this.attributeSupplier = supplier != null ? supplier : createLivingAttributes().build();
        setHealth(getMaxHealth());
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH, 20.0).add(Attributes.KNOCKBACK_RESISTANCE, 0.0)
                .add(Attributes.MOVEMENT_SPEED, 0.7).add(Attributes.ARMOR, 0.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) SkillAPI.getSkillsFrom(this).tick();
        // A dying entity skips aiStep here, whereas Minecraft still calls aiStep each tick while
        // tickDeath counts down.
        if (isDeadOrDying()) tickDeath();
        else aiStep();
    }

    // Server side: the AI, then the move with friction and gravity.
    protected void aiStep() {
        if (level().isClientSide) return;
        serverAiStep();
        move(getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        BlockPos below = getBlockPosBelowThatAffectsMyMovement();
        double friction = shouldDiscardFriction() ? 1.0
                : onGround() ? level().getBlockState(below).getFriction(level(), below, this) * 0.91 : 0.91;
        setDeltaMovement(motion.x * friction, (motion.y - (isNoGravity() ? 0.0 : 0.08)) * 0.98, motion.z * friction);
    }

    protected void serverAiStep() {
    }

    // Posts LivingIncomingDamageEvent, then applies the amount as it is (no armour, no hurt immunity: nothing the mod relies on).
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isInvulnerable() || isRemoved() || isDeadOrDying()) return false;
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount)).isCanceled() || amount <= 0) return false;
        setHealth(getHealth() - amount);
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            attacker.setLastHurtMob(this);
        }
        float resistance = source.tensura$getResistanceBypassLevel(), barrier = source.tensura$getBarrierBypassLevel();
        EventLog.log("damage " + EventLog.name(this) + " " + amount + " by " + source.type().msgId() + " from "
                + EventLog.name(source.getEntity()) + ", health " + getHealth() + " at tick " + level().getGameTime()
                + (resistance > 0 || barrier > 0 ? ", bypassing resistance " + resistance + " and barrier " + barrier : ""));
        if (isDeadOrDying()) die(source);
        return true;
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        // Only marks the entity dead and logs it; Minecraft's die also drops loot and experience,
        // credits the killer and broadcasts the death event.
        dead = true;
        EventLog.log("died " + EventLog.name(this) + " at tick " + level().getGameTime());
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !level().isClientSide && !isRemoved()) {
            level().broadcastEntityEvent(this, EntityEvent.POOF);
            remove(RemovalReason.KILLED);
        }
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    public float getHealth() {
        return entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        entityData.set(DATA_HEALTH_ID, Math.max(0.0F, Math.min(health, getMaxHealth())));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, key -> attributeSupplier.createInstance(key));
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        return instance != null ? instance.getValue() : attribute.value().getDefaultValue();
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        return instance != null ? instance.getBaseValue() : attribute.value().getDefaultValue();
    }

    public float getScale() {
        // Fixed at 1, unlike Minecraft, which reads the scale attribute.
        return 1.0F;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    protected Brain<?> makeBrain() {
        return new Brain<>();
    }

    public Brain<?> getBrain() {
        return brain;
    }

    public boolean canAttack(LivingEntity target) {
        // Has no peaceful-difficulty rule, unlike Minecraft, where a mob cannot attack a player on
        // peaceful.
        return target.isAlive() && !target.isInvulnerable() && !target.isSpectator()
                && !(target instanceof Player player && player.getAbilities().invulnerable);
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        return from.distanceToSqr(to) <= 128.0 * 128.0 && level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(LivingEntity attacker) {
        lastHurtByMob = attacker;
        lastHurtByMobTimestamp = tickCount;
    }

    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public void setLastHurtMob(Entity victim) {
        lastHurtMob = victim instanceof LivingEntity living ? living : null;
        lastHurtMobTimestamp = tickCount;
    }

    public boolean isSleeping() {
        // Always false; Minecraft reports sleeping while a sleeping position is set.
        return false;
    }

    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public boolean shouldDiscardFriction() {
        return discardFriction;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        ListTag saved = new ListTag();
        attributes.forEach((attribute, instance) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Name", attribute.value().getDescriptionId());
            entry.putDouble("Base", instance.getBaseValue());
            saved.add(entry);
        });
        tag.put("Attributes", saved);
        tag.put("ManasSkills", SkillAPI.getSkillsFrom(this).save());
        TensuraStorages.save(this, tag);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        ListTag saved = tag.getList("Attributes", 10);
        for (int i = 0; i < saved.size(); i++) {
            CompoundTag entry = saved.getCompound(i);
            attributeSupplier.attributes().stream().filter(attribute -> attribute.value().getDescriptionId().equals(entry.getString("Name")))
                    .forEach(attribute -> getAttribute(attribute).setBaseValue(entry.getDouble("Base")));
        }
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        SkillAPI.getSkillsFrom(this).load(tag.getList("ManasSkills", 10));
        TensuraStorages.load(this, tag);
    }
}
