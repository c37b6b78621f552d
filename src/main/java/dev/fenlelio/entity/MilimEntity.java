/*
 * Runs a tamable humanoid boss whose behaviour is a state machine keyed by a synced action code
 * and the game time at which that action started. On the server, tick advances the current
 * action's timeline, lands hits at fixed ticks, counts down cooldowns and returns to NORMAL
 * through finishAction. While a target is valid, CombatGoal chooses between melee, ultimates and
 * the moves of the helper objects (ranged, dash, spacing, block throw). Clients read the same
 * synced fields in the GeckoLib controllers, so clips line up with the server's hit ticks. Most
 * transitions go through startAction, which stops movement, clears per-action state and stamps the
 * start time; a few places write ACTION directly so that the running timeline keeps going.
 * Cooldowns are saved to NBT and clamped to their configured ranges on load.
 */
package dev.fenlelio.entity;

import dev.fenlelio.FenleLioConfig;
import dev.fenlelio.network.MilimBossBarPayload;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.entity.template.TensuraHumanoidEntity;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.EasingType;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.animation.state.BoneSnapshot;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Server logic and client animation share one instance; the code checks level().isClientSide
 * wherever a path must run on one side only.
 */
public final class MilimEntity extends TensuraHumanoidEntity implements GeoEntity {
    /**
     * Values stored in the ACTION synced field. Each one selects a branch in tick and a clip in
     * animationForState. PREVIEW covers debug clips that have no code of their own, such as walk,
     * run, idle and heavy_punch.
     */
    public static final int NORMAL = 0, CUTE = 1, MELEE = 2, BURST = 3, LEAP = 4, FLY = 5, DEFEAT = 6, SIT = 7, SIT_IDLE = 8, KICK = 9, PROUD = 10, CURIOUS = 11, STAND_UP = 12, PREVIEW = 13, CAST = 14, TACTICAL_FLIGHT = 15, HEAVY = 16, THROW_BLOCK = 17, DANCE = 18, DRAGON_NOVA = 19;
    /**
     * Shared lockout set when either BURST or DRAGON_NOVA starts. It only counts down while
     * neither of them is running, so it measures recovery time after the cast ends.
     */
    private static final int ULTIMATE_RECOVERY_TICKS = 800;
    private static final String NOVA_ANIM_ID = "animation.dragon_nova", NOVA_RECOVERY_ANIM_ID = "animation.dragon_nova_recover";
    private static final RawAnimation NOVA_ANIM = RawAnimation.begin().thenPlayAndHold(NOVA_ANIM_ID);
    private static final RawAnimation NOVA_RECOVERY_ANIM = RawAnimation.begin().thenPlayAndHold(NOVA_RECOVERY_ANIM_ID);
    /**
     * Block-throw timeline in action ticks: between pickup (8) and release (20), tick keeps
     * turning castYaw toward the target, and the action ends at 32.
     */
    public static final int THROW_PICKUP_TICK = 8, THROW_RELEASE_TICK = 20, THROW_END_TICK = 32;
    /**
     * Synced so that clients can render whatever block is held. It defaults to air until the
     * block-throw helper sets it.
     */
    private static final EntityDataAccessor<BlockState> CARRIED_BLOCK = SynchedEntityData.defineId(MilimEntity.class, EntityDataSerializers.BLOCK_STATE);
    private static final String THROW_ANIM_ID = "animation.throw_block";
    private static final RawAnimation THROW_ANIM = RawAnimation.begin().thenPlayAndHold(THROW_ANIM_ID);
    /**
     * The heavy punch lands at tick 13 of a 26-tick action. A combat punch uses a compressed
     * timeline that ends at 12 instead of the 16 used in demo and debug playback.
     */
    public static final int HEAVY_HIT_TICK = 13, HEAVY_DURATION_TICKS = 26, MELEE_DURATION_TICKS = 12;
    public static final int MELEE_HIT_TICK = 7; public static final double MELEE_REACH = 2.0;
    public static final int KICK_HIT_TICK = 7;
    /**
     * Also used on load to replace a saved attack-damage base of exactly 30 or 50.
     */
    public static final double BASE_ATTACK_DAMAGE = 150.0;
    /**
     * Computed once from the contact helper so that aimKick adds the same angle offset to every
     * kick.
     */
    public static final float KICK_DAMAGE = 330.0F, KICK_YAW_OFFSET = MilimMeleeContact.yawOffset(KICK);
    /**
     * Idle rest timer: almost every event resets it to this value, and a random rest pose plays
     * only after it has counted down to zero. It also doubles as the starting nova cooldown and as
     * the fallback when a save has no NovaCooldown.
     */
    public static final int CUTE_COOLDOWN_TICKS = 1200;
    public static final int CUTE_END_TICKS = 76;
    /**
     * ACTION and ACTION_START together define the timeline; actionTicks is the current game time
     * minus ACTION_START. finishAction does not restamp ACTION_START, so after an action ends the
     * tick count keeps growing from that action's start.
     */
    private static final EntityDataAccessor<Integer> ACTION = SynchedEntityData.defineId(MilimEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Long> ACTION_START = SynchedEntityData.defineId(MilimEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Boolean> DEMO = SynchedEntityData.defineId(MilimEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * An empty string means no debug clip is playing. Otherwise it holds one of ANIMATION_IDS, and
     * every debug check tests for a non-empty value.
     */
    private static final EntityDataAccessor<String> DEBUG_ANIMATION = SynchedEntityData.defineId(MilimEntity.class, EntityDataSerializers.STRING);
    /**
     * Set by finishDance. It picks a 2-tick instead of an 8-tick blend out of the dance, and a
     * matching bone reset time.
     */
    private static final EntityDataAccessor<Boolean> FAST_DANCE_EXIT = SynchedEntityData.defineId(MilimEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> LEFT_PUNCH = SynchedEntityData.defineId(MilimEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Dash phase 0 means no dash, 1 is start, 2 is loop, and any higher value is stop, as read in
     * animationForState. DASH_PHASE_START times the clip of the current phase.
     */
    private static final EntityDataAccessor<Integer> DASH_PHASE = SynchedEntityData.defineId(MilimEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Long> DASH_PHASE_START = SynchedEntityData.defineId(MilimEntity.class, EntityDataSerializers.LONG);
    /**
     * -1 means no recovery has begun. Otherwise it holds the action tick, clamped to 0..252, at
     * which the nova switched to its recovery clip; animationTicks and novaPoseWeight measure from
     * it.
     */
    private static final EntityDataAccessor<Integer> NOVA_RECOVERY_START = SynchedEntityData.defineId(MilimEntity.class, EntityDataSerializers.INT);
    /**
     * Serialized MilimNovaAim. Clients rebuild their local novaAim from it in onSyncedDataUpdated,
     * and the server writes it only through setDragonNovaAim.
     */
    private static final EntityDataAccessor<CompoundTag> NOVA_AIM =
            SynchedEntityData.defineId(MilimEntity.class, EntityDataSerializers.COMPOUND_TAG);
    private static final String DANCE_ANIM_ID = "animation.nanoda_dance";
    private static final RawAnimation DANCE_ANIM = RawAnimation.begin().thenPlayAndHold(DANCE_ANIM_ID);
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.walk");
    private static final RawAnimation RUN = RawAnimation.begin().thenLoop("animation.run");
    private static final RawAnimation RUN_LEGS = RawAnimation.begin().thenLoop("animation.run_legs");
    private static final RawAnimation CUTE_ANIM = RawAnimation.begin().thenPlayAndHold("animation.idle_cute");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlayAndHold("animation.attack");
    private static final RawAnimation ATTACK_LEFT = RawAnimation.begin().thenPlayAndHold("animation.attack_left");
    private static final RawAnimation DASH_START_ANIM = RawAnimation.begin().thenPlayAndHold("animation.dash_start");
    private static final RawAnimation DASH_LOOP_ANIM = RawAnimation.begin().thenLoop("animation.dash_loop");
    private static final RawAnimation DASH_STOP_ANIM = RawAnimation.begin().thenPlayAndHold("animation.dash_stop");
    private static final RawAnimation VOLLEY_ANIM = RawAnimation.begin().thenPlayAndHold("animation.aura_volley");
    private static final RawAnimation HEAVY_PUNCH = RawAnimation.begin().thenPlayAndHold("animation.heavy_punch");
    private static final RawAnimation BURST_ANIM = RawAnimation.begin().thenPlayAndHold("animation.dragon_star_diffusion_burst");
    private static final RawAnimation LEAP_ANIM = RawAnimation.begin().thenPlayAndHold("animation.leap_to_air");
    private static final RawAnimation FLY_ANIM = RawAnimation.begin().thenLoop("animation.fly_idle");
    private static final RawAnimation DEFEAT_ANIM = RawAnimation.begin().thenPlayAndHold("animation.defeat_fall");
    private static final RawAnimation SIT_ANIM = RawAnimation.begin().thenPlayAndHold("animation.sit");
    private static final RawAnimation SIT_IDLE_ANIM = RawAnimation.begin().thenLoop("animation.sit_idle");
    private static final RawAnimation KICK_ANIM = RawAnimation.begin().thenPlayAndHold("animation.side_kick");
    private static final RawAnimation PROUD_ANIM = RawAnimation.begin().thenPlayAndHold("animation.idle_proud");
    private static final RawAnimation CURIOUS_ANIM = RawAnimation.begin().thenPlayAndHold("animation.idle_curious");
    private static final RawAnimation STAND_UP_ANIM = RawAnimation.begin().thenPlayAndHold("animation.stand_up");
    /**
     * Whitelist for playDebugAnimation. Dash, volley, throw, dance and nova clips are absent, so
     * they cannot be previewed through that path.
     */
    private static final List<String> ANIMATION_IDS = List.of("animation.idle", "animation.idle_cute", "animation.walk", "animation.run", "animation.attack", "animation.dragon_star_diffusion_burst", "animation.leap_to_air", "animation.fly_idle", "animation.defeat_fall", "animation.sit", "animation.sit_idle", "animation.side_kick", "animation.idle_proud", "animation.idle_curious", "animation.stand_up", "animation.heavy_punch");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * The bar's progress and visibility are refreshed every server tick. Players are added and
     * removed as they start or stop tracking the entity.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(getDisplayName(), BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * Tick counters; an attack is ready at zero. The burst starts at 80, so it cannot fire in the
     * first 80 ticks after spawning.
     */
    private int burstCooldown = 80;
    private int novaCooldown = CUTE_COOLDOWN_TICKS;
    private int ultimateCooldown;
    private int meleeCombo;
    private int cuteCooldown = CUTE_COOLDOWN_TICKS;
    /**
     * Owner snapshot taken at the start of each server tick. It lets updateOwnerMovement detect
     * movement from a position change even when the owner's delta movement reads zero.
     */
    private LivingEntity observedOwner;
    private Vec3 lastOwnerPosition;
    private boolean ownerMoving;
    /**
     * Yaw that tick forces onto body, head and rotation while any action other than NORMAL or
     * TACTICAL_FLIGHT runs. It is set when an action starts and updated by the aiming methods.
     */
    private float castYaw;
    /**
     * Starts at yaw 0, pitch 0, time 0 until the first nova sets a real aim.
     */
    private MilimNovaAim novaAim = MilimNovaAim.initial(0.0F, 0.0F, 0L);
    /**
     * Copied from the saved demo flag on load, so a saved demo copy removes itself on its first
     * server tick.
     */
    private boolean discardOnLoad;
    /**
     * Action replayed by a demo instance at tickCount 6. The heavy punch starts with a 200-tick
     * cooldown.
     */
    private int demoAction = BURST, kickCooldown, heavyPunchCooldown = 200;
    /**
     * heavyPunchTarget and kickTarget are captured when their action starts, so the hit lands on
     * that entity even if getTarget changes. A kicked victim becomes followUpTarget for 40 ticks,
     * during which CombatGoal tries a ranged follow-up.
     */
    private LivingEntity heavyPunchTarget, kickTarget, followUpTarget;
    private int followUpTicks;
    /**
     * Counts consecutive ticks with a valid combat target, capped at 200. tryCombatUltimate needs
     * at least 60, and at 200 it unlocks the close-range opportunity.
     */
    private int engagedTicks;
    /**
     * True when the combat AI started the current attack. If combat becomes disallowed, such as by
     * sitting or turning off AI, tick cancels such actions, except a nova.
     */
    private boolean automaticCombatAction;
    private int debugDuration;
    /**
     * Read by the renderer through getBoneResetTime. SyncedController raises it to 2 or 8 while
     * leaving the dance and puts it back to 5 afterwards.
     */
    private double danceBoneResetTime = 5.0;
    /**
     * Each helper receives this entity during field initialization, after the superclass
     * constructor has run. They are created in the order shown.
     */
    private final MilimCombatTactics tactics = new MilimCombatTactics(this);
    private final MilimRangedCombat rangedCombat = new MilimRangedCombat(this);
    private final MilimDashCombat dashCombat = new MilimDashCombat(this);
    private final MilimDragonAura dragonAura = new MilimDragonAura();
    private final MilimBlockThrow blockThrow = new MilimBlockThrow(this);
    private final MilimCombatSpacing combatSpacing = new MilimCombatSpacing(this);
    private final MilimMeleeApproach meleeApproach = new MilimMeleeApproach(this);
    private final MilimAggroController aggro = new MilimAggroController(this);
    private final MilimBurstPlanner burstPlanner = new MilimBurstPlanner(this);
    private final MilimUltimatePlanner ultimatePlanner = new MilimUltimatePlanner(this);
    private final MilimCombatRecovery combatRecovery = new MilimCombatRecovery(this);
    private final MilimSatanaelCombat satanaelCombat = new MilimSatanaelCombat(this);
    private final MilimDance dance = new MilimDance(this);

    /**
     * Persistence together with removeWhenFarAway and shouldDespawnInPeaceful returning false
     * keeps the boss from despawning.
     */
    public MilimEntity(EntityType<? extends MilimEntity> type, Level level) { super(type, level); this.xpReward = 100; this.setPersistenceRequired(); }
    /**
     * Only the living, tamed owner can open the inventory, from the same level and within 8 blocks
     * (64 is the squared distance).
     */
    public boolean canOpenMountInventory(Player player) { return isAlive() && isTame() && player.getUUID().equals(getOwnerUUID()) && player.level() == level() && distanceToSqr(player) < 64.0; }
    @Override public void openMainInventory(Player player) { if (canOpenMountInventory(player)) super.openMainInventory(player); }
    /**
     * Side pages hold 36 slots each, and the page count rounds up: 40 chest slots give (40 + 35) /
     * 36 = 2 pages, so pages 0 and 1 are accepted; with 0 slots no page passes.
     */
    @Override public void openSideInventory(Player player, int page) { if (canOpenMountInventory(player) && page >= 0 && page < (getChestSlots() + 35) / 36) super.openSideInventory(player, page); }

    /**
     * Swaps the superclass container for one whose stillValid also requires canOpenMountInventory,
     * so an open menu closes once the player walks away or loses ownership. The old container is
     * unhooked before replacement so it stops notifying this entity, and items are copied slot by
     * slot so that nothing is lost.
     */
    @Override
    protected void createInventory() {
        super.createInventory();
        HumanoidContainer original = inventory;
        original.removeListener(this);
        inventory = new HumanoidContainer(this, getInventorySize(), getMiscSlots()) {
            @Override public boolean stillValid(Player player) { return canOpenMountInventory(player) && super.stillValid(player); }
        };
        for (int slot = 0; slot < original.getContainerSize(); slot++) inventory.setItem(slot, original.getItem(slot).copy());
        inventory.addListener(this);
        // Re-applies equipment from the new container after the copy, since the listener was
        // attached only afterwards.
        updateContainerEquipment();
    }

    /**
     * Very high health, damage and full knockback resistance on top of the shared Tensura tamable
     * defaults.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.setAttributes().add(Attributes.MAX_HEALTH, 4_000.0)
                .add(Attributes.ARMOR, 16.0).add(Attributes.ATTACK_DAMAGE, BASE_ATTACK_DAMAGE)
                .add(Attributes.MOVEMENT_SPEED, 0.28).add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Default values define the idle state: NORMAL action, no debug clip, dash phase 0, nova
        // recovery -1, an empty aim tag and an air block.
        super.defineSynchedData(builder); builder.define(ACTION, NORMAL);
        builder.define(ACTION_START, 0L); builder.define(DEMO, false); builder.define(DEBUG_ANIMATION, "");
        builder.define(FAST_DANCE_EXIT, false); builder.define(LEFT_PUNCH, false);
        builder.define(DASH_PHASE, 0); builder.define(DASH_PHASE_START, 0L); builder.define(NOVA_RECOVERY_START, -1);
        builder.define(NOVA_AIM, new CompoundTag()); builder.define(CARRIED_BLOCK, Blocks.AIR.defaultBlockState());
    }
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Only the nova aim is cached locally; every other key is read straight from entityData
        // when needed.
        if (NOVA_AIM.equals(key)) novaAim = MilimNovaAim.read(entityData.get(NOVA_AIM));
    }
    /**
     * A spawn needs both the mod's chance check and the superclass rules to pass.
     */
    @Override public boolean checkSpawnRules(LevelAccessor level, MobSpawnType reason) { return MilimSpawning.checkSpawnChance(level, reason) && super.checkSpawnRules(level, reason); }
    @Override protected PathNavigation createNavigation(Level level) { return new MilimGroundNavigation(this, level); }

    @Override
    protected void registerGoals() {
        // At priority 0 with MOVE, LOOK and JUMP flags, ScriptedGoal blocks combat, following and
        // wandering while a scripted action, a debug clip or sitting is active.
        goalSelector.addGoal(0, new ScriptedGoal());
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new CombatGoal());
        goalSelector.addGoal(3, new MilimFollowOwnerGoal(this));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.75));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // The three target goals only run while no valid combat target exists, so retaliation or
        // owner defence cannot swap away a target that is still fighting.
        targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this) {
            @Override public boolean canUse() { return !hasCombatTarget() && super.canUse(); }
        });
        targetSelector.addGoal(2, new OwnerHurtTargetGoal(this) {
            @Override public boolean canUse() { return !hasCombatTarget() && super.canUse(); }
        });
        targetSelector.addGoal(3, new HurtByTargetGoal(this) {
            @Override public boolean canUse() { return !hasCombatTarget() && super.canUse(); }
        });
    }

    public int action() { return entityData.get(ACTION); }
    public BlockState getCarriedBlockState() { return entityData.get(CARRIED_BLOCK); }
    void setCarriedBlockState(BlockState state) { entityData.set(CARRIED_BLOCK, state); }
    public boolean isDemo() { return entityData.get(DEMO); }
    public boolean isDebugAnimation() { return !entityData.get(DEBUG_ANIMATION).isEmpty(); }
    public static List<String> animationIds() { return ANIMATION_IDS; }

    /**
     * Server only, and refused for demo copies or unknown ids. The id is mapped to an action code
     * and a length, and tick calls stopDebugAnimation once that length is reached. For example,
     * "animation.side_kick" maps to KICK for 22 ticks, while "animation.walk" has no code and
     * becomes PREVIEW for 20 ticks.
     */
    public boolean playDebugAnimation(String id) {
        if (level().isClientSide || !isAlive() || isDemo() || !ANIMATION_IDS.contains(id)) return false;
        int next = switch (id) { case "animation.idle_cute" -> CUTE; case "animation.attack" -> MELEE; case "animation.dragon_star_diffusion_burst" -> BURST;
            case "animation.leap_to_air" -> LEAP; case "animation.fly_idle" -> FLY; case "animation.defeat_fall" -> DEFEAT;
            case "animation.sit" -> SIT; case "animation.sit_idle" -> SIT_IDLE; case "animation.side_kick" -> KICK; case "animation.idle_proud" -> PROUD;
            case "animation.idle_curious" -> CURIOUS; case "animation.stand_up" -> STAND_UP; default -> PREVIEW; };
        debugDuration = switch (id) {
            case "animation.idle_cute" -> CUTE_END_TICKS; case "animation.idle_proud" -> 60; case "animation.idle", "animation.idle_curious" -> 64;
            case "animation.attack", "animation.sit" -> 16; case "animation.leap_to_air" -> 18; case "animation.fly_idle" -> 48;
            case "animation.heavy_punch" -> HEAVY_DURATION_TICKS; case "animation.sit_idle" -> 80; case "animation.side_kick" -> 22;
            case "animation.walk" -> 20; case "animation.run" -> 13; case "animation.dragon_star_diffusion_burst" -> BurstTimeline.END; default -> 30; };
        // The debug id is stored before startAction so that startAction already sees debug mode:
        // the combo and left punch are cleared, and automaticCombatAction comes out false because
        // canActInCombat fails.
        entityData.set(DEBUG_ANIMATION, id); startAction(next); return true;
    }
    /**
     * After the clip is cleared, a sit order resumes SIT_IDLE, a seated clip plays STAND_UP, and
     * anything else drops to NORMAL.
     */
    public void stopDebugAnimation() {
        if (level().isClientSide || !isDebugAnimation()) return;
        boolean seated = action() == SIT || action() == SIT_IDLE; entityData.set(DEBUG_ANIMATION, "");
        if (isOrderedToSit()) startAction(SIT_IDLE);
        else if (seated) startAction(STAND_UP);
        else finishAction();
    }
    /**
     * Counts from the synced start, including the frame's partial tick. The value is floored at 0
     * for the case where the client's game time is behind the stamped start.
     */
    public float actionTicks(float partialTick) { return Math.max(0.0F, level().getGameTime() - entityData.get(ACTION_START) + partialTick); }
    /**
     * During nova recovery the clip restarts at the recovery tick. A combat punch plays 1.6x fast
     * after a 2-tick delay and is capped at 16: tick 7 maps to (7 - 2) * 1.6 = 8, and tick 12 maps
     * to 16, the end of the attack clip.
     */
    double animationTicks(float partialTick) {
        double ticks = actionTicks(partialTick);
        if (action() == DRAGON_NOVA && entityData.get(NOVA_RECOVERY_START) >= 0)
            return Math.max(0.0, ticks - entityData.get(NOVA_RECOVERY_START));
        return isCombatMelee() ? Mth.clamp((ticks - 2.0) * 1.6, 0.0, 16.0) : ticks;
    }
    public Vec3 forward() { return Vec3.directionFromRotation(0.0F, getYRot()); }
    public Vec3 chargeOrigin() { return position().add(0.0, 2.22, 0.0).add(forward().scale(0.22)); }
    public Vec3 novaOrigin() { return novaOrigin(1.0F); }
    public Vec3 novaOrigin(float partial) { Vec3 direction = action() == DRAGON_NOVA ? novaAimDirection(partial) : forward();
        return getPosition(partial).add(0.0, 1.4, 0.0).add(direction.scale(0.85)); }
    public float novaYaw(float partial) { return novaAim.yaw(novaAim.progress(level().getGameTime(), partial)); }
    public float novaPitch(float partial) { return novaAim.pitch(novaAim.progress(level().getGameTime(), partial)); }
    public float novaTurn(float partial) { return novaAim.turn(novaAim.progress(level().getGameTime(), partial)); }
    public Vec3 novaAimDirection(float partial) { return novaAim.direction(novaAim.progress(level().getGameTime(), partial)); }
    public boolean isNovaAimLocked() { return novaAim.locked(); }
    /**
     * Full weight until the release tick, then BurstTimeline.smooth over 16 ticks reduces it.
     * Release is the recovery start plus EARLY_FADE_TICKS when recovery began; otherwise it is
     * FADE_END_TICKS. Outside a nova the weight is 0.
     */
    public float novaPoseWeight(float partial) {
        if (action() != DRAGON_NOVA) return 0.0F;
        int recovery = entityData.get(NOVA_RECOVERY_START);
        float release = recovery >= 0 ? recovery + DragonNovaTimeline.EARLY_FADE_TICKS : DragonNovaTimeline.FADE_END_TICKS;
        return 1.0F - BurstTimeline.smooth((actionTicks(partial) - release) / 16.0F);
    }
    public Vec3 releaseOrigin() { return position().add(0.0, 1.45, 0.0).add(forward().scale(0.75)); }

    /**
     * A demo copy floats, is invulnerable and runs no AI. tick starts demoAction at tickCount 6,
     * and when that action ends, endDemoOrAction makes the copy vanish instead of idling.
     */
    public void prepareDemo(int action) {
        entityData.set(DEMO, true); demoAction = action; setNoAi(true); setNoGravity(true);
        setInvulnerable(true); castYaw = getYRot();
    }

    /**
     * Server only. A new action other than NORMAL cancels a running dash, and any action other
     * than THROW_BLOCK cancels the throw. It then resets spacing and sprint, stops navigation and
     * stamps ACTION_START with the current game time, so actionTicks restarts at 0.
     */
    public void startAction(int action) {
        if (level().isClientSide) return;
        if (action != NORMAL && dashCombat.busy()) dashCombat.cancel();
        if (action != THROW_BLOCK) blockThrow.cancel();
        combatSpacing.reset(); setSprinting(false);
        // Only a combat punch keeps the combo count. startMelee increments it before this call, so
        // the reset must not touch MELEE outside demo and debug.
        if (action != MELEE || isDemo() || isDebugAnimation()) meleeCombo = 0;
        getNavigation().stop(); entityData.set(ACTION_START, level().getGameTime()); entityData.set(ACTION, action);
        // Only the five attack codes can be automatic. castDragonNova and castDragonStarBurst
        // overwrite the flag after calling this.
        automaticCombatAction = hasCombatTarget() && canActInCombat()
                && (action == MELEE || action == HEAVY || action == KICK || action == BURST || action == THROW_BLOCK);
        entityData.set(NOVA_RECOVERY_START, -1);
        if (action != MELEE || isDemo() || isDebugAnimation()) entityData.set(LEFT_PUNCH, false);
        cuteCooldown = CUTE_COOLDOWN_TICKS;
        // Each burst draws a fresh cooldown between the configured bounds, inclusive.
        if (action == BURST) burstCooldown = randomRecovery(FenleLioConfig.BURST_COOLDOWN_MIN.get(), FenleLioConfig.BURST_COOLDOWN_MAX.get());
        if (action == BURST || action == DRAGON_NOVA) ultimateCooldown = ULTIMATE_RECOVERY_TICKS;
        castYaw = getYRot();
        // The nova aim starts level along the current yaw, timed from this tick;
        // refreshDragonNovaAim then steers it.
        if (action == DRAGON_NOVA) setDragonNovaAim(MilimNovaAim.initial(castYaw, 0.0F, level().getGameTime()));
        // Gravity is off for demos and for the airborne actions. finishAction restores it.
        setNoGravity(isDemo() || action == BURST || action == DRAGON_NOVA || action == FLY || action == LEAP);
        if (action == KICK) { kickTarget = getTarget(); aimKick(); }
        if (action == HEAVY) { heavyPunchTarget = getTarget(); heavyPunchCooldown = 400;
            if (heavyPunchTarget != null) faceCombatTarget(heavyPunchTarget, HEAVY); }
    }

    /**
     * Accepts the bounds in either order and includes both ends: (300, 200) gives 200 +
     * nextInt(101), which is 200..300. Equal bounds return that value.
     */
    private int randomRecovery(int first, int second) {
        int min = Math.min(first, second), max = Math.max(first, second);
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Returns to NORMAL without restamping ACTION_START. It levels the pitch after a nova,
     * restores gravity unless in demo, kills horizontal drift (and vertical drift when floating),
     * and drops the captured kick and heavy-punch targets.
     */
    private void finishAction() {
        if (action() == THROW_BLOCK) blockThrow.cancel();
        if (action() == DRAGON_NOVA) setXRot(0.0F); cuteCooldown = CUTE_COOLDOWN_TICKS;
        entityData.set(ACTION, NORMAL); automaticCombatAction = false;
        entityData.set(NOVA_RECOVERY_START, -1);
        setNoGravity(isDemo()); setDeltaMovement(0.0, isNoGravity() ? 0.0 : getDeltaMovement().y, 0.0);
        kickTarget = null; heavyPunchTarget = null;
    }

    /**
     * Ignored unless dancing. The interrupted flag is synced so clients pick the short blend out
     * of the dance.
     */
    void finishDance(boolean interrupted) {
        if (action() != DANCE) return;
        entityData.set(FAST_DANCE_EXIT, interrupted);
        finishAction();
    }

    /**
     * A forced cast skips the cooldowns and the NORMAL and combat checks, and clears debug and sit
     * state. Neither kind can start during another nova or burst. If DragonNovaEntity.start
     * returns null, the action is rolled back and no cooldown is charged; the cooldown is drawn
     * only after a successful start.
     */
    public boolean castDragonNova(boolean forced) {
        if (!(level() instanceof ServerLevel server) || !isAlive() || isDemo()
                || action() == DRAGON_NOVA || action() == BURST) return false;
        if (!forced && (novaCooldown > 0 || ultimateCooldown > 0
                || action() != NORMAL || !canActInCombat())) return false;
        if (action() == DANCE) dance.interrupt();
        if (forced) { entityData.set(DEBUG_ANIMATION, ""); setOrderedToSit(false); setInSittingPose(false); }
        tactics.cancelForRetarget(); startAction(DRAGON_NOVA); automaticCombatAction = !forced;
        // The aim passed to the nova entity was initialized by startAction, so it points along the
        // yaw the entity had when the cast began.
        if (DragonNovaEntity.start(server, this, novaAimDirection(1.0F), !forced) == null) { finishAction(); return false; }
        novaCooldown = randomRecovery(FenleLioConfig.NOVA_COOLDOWN_MIN.get(), FenleLioConfig.NOVA_COOLDOWN_MAX.get());
        return true;
    }

    /**
     * The recovery start is recorded only once per nova and clamped to 0..252 action ticks.
     */
    void beginAutomaticNovaRecovery(int castAge) {
        if (action() == DRAGON_NOVA && entityData.get(NOVA_RECOVERY_START) < 0)
            entityData.set(NOVA_RECOVERY_START, Mth.clamp(castAge,
                    0, 252));
    }
    void finishAutomaticNova() {
        if (action() != DRAGON_NOVA) return;
        finishAction(); tactics.preferPursuit(100);
    }

    /**
     * Same gating as castDragonNova, but nothing can fail after the checks, so any call that
     * passes them returns true.
     */
    public boolean castDragonStarBurst(boolean forced) {
        if (!(level() instanceof ServerLevel) || !isAlive() || isDemo() || action() == BURST || action() == DRAGON_NOVA) return false;
        if (!forced && (burstCooldown > 0 || ultimateCooldown > 0 || action() != NORMAL || !canActInCombat())) return false;
        if (action() == DANCE) dance.interrupt();
        if (forced) { entityData.set(DEBUG_ANIMATION, ""); setOrderedToSit(false); setInSittingPose(false); }
        tactics.cancelForRetarget();
        // The body turns to face the target before startAction, because startAction copies getYRot
        // into castYaw. A target straight along +z gives atan2(1, 0) = 90 degrees, minus 90, so
        // yaw 0. A target within 1e-4 blocks horizontally leaves the yaw unchanged.
        if (hasCombatTarget()) { Vec3 delta = getTarget().position().subtract(position());
            if (delta.horizontalDistanceSqr() > 1.0e-8) { float yaw = (float) (Mth.atan2(delta.z, delta.x) * 180.0 / Math.PI) - 90.0F;
                setYRot(yaw); setYHeadRot(yaw); setYBodyRot(yaw); } }
        startAction(BURST); automaticCombatAction = !forced; return true;
    }

    /**
     * If the requested direction already equals the current aim, up to 1e-12 in squared distance,
     * nothing happens, so the aim's start time is not reset by a repeated call.
     */
    void initializeDragonNovaAim(Vec3 direction) {
        if (direction.normalize().distanceToSqr(novaAimDirection(1.0F)) < 1.0e-12) return;
        setDragonNovaAim(MilimNovaAim.initial(MilimNovaAim.yawOf(direction, getYRot()),
                MilimNovaAim.pitchOf(direction), level().getGameTime()));
    }

    /**
     * Syncs the aim and turns yaw, head, body and pitch to it in one step, so the model and
     * castYaw agree.
     */
    private void setDragonNovaAim(MilimNovaAim aim) {
        entityData.set(NOVA_AIM, aim.save()); castYaw = aim.yaw(); setYRot(castYaw);
        setYHeadRot(castYaw); setYBodyRot(castYaw); setXRot(aim.pitch());
    }

    void lockDragonNovaAim() { if (!novaAim.locked()) setDragonNovaAim(novaAim.lock()); }

    /**
     * A locked aim is returned unchanged. Otherwise the aim advances toward the target, or with a
     * null offset when there is no target, and is written back only when advance returns a
     * different object.
     */
    Vec3 refreshDragonNovaAim() {
        if (novaAim.locked()) return novaAimDirection(1.0F);
        Vec3 offset = null;
        if (hasCombatTarget()) { AABB bounds = getTarget().getBoundingBox();
            Vec3 center = bounds.getCenter(); double height = bounds.maxY - bounds.minY;
            Vec3 anchor = position().add(0.0, 1.4, 0.0);
            // Horizontally the aim point is the target's centre. Vertically the chest height is
            // kept but clamped to the band from 35% to 85% of the target's height: for a box from
            // y 64 to 66 the band is 64.7..65.7, so an anchor at 65.4 stays and one at 70 becomes
            // 65.7.
            Vec3 aimPoint = new Vec3(center.x, Mth.clamp(anchor.y, bounds.minY + height * 0.35,
                    bounds.maxY - height * 0.15), center.z); offset = aimPoint.subtract(anchor); }
        MilimNovaAim next = novaAim.advance(offset, level().getGameTime(), actionTicks(0.0F));
        if (next != novaAim) setDragonNovaAim(next);
        return novaAimDirection(1.0F);
    }

    /**
     * Server order matters: owner movement and idle interruption run before super.tick; after it
     * come the target checks, AI helpers, cooldown counters and finally the action's timeline
     * branch.
     */
    @Override
    public void tick() {
        // Samples owner movement before movement runs, so the comparison uses last tick's recorded
        // position.
        if (!level().isClientSide) { updateOwnerMovement(); interruptIdleForActivity(); dance.tick(); }
        super.tick();
        if (level().isClientSide) return;
        // A saved demo copy is removed here, before any other server logic runs.
        if (discardOnLoad) { discard(); return; }
        blockThrow.tick();
        MilimEnergyUpgrade.migrate(this);
        MilimResistances.migrate(this);
        if (!isDemo() && !isDebugAnimation() && isAlive()) {
            // A sit order clears the target and starts SIT, unless dancing. Losing the order while
            // seated plays STAND_UP. Demo and debug instances are left alone.
            if (isOrderedToSit() && action() != DANCE) { clearTarget(); setInSittingPose(true); if (action() != SIT && action() != SIT_IDLE) startAction(SIT); }
            else if (action() == SIT || action() == SIT_IDLE) { setInSittingPose(false); startAction(STAND_UP); }
        }
        // Drops a target that died, changed level or became unattackable, such as one that turned
        // allied.
        if (getTarget() != null && (!getTarget().isAlive() || getTarget().level() != level() || !canAttack(getTarget()))) clearTarget();
        dance.tick(); interruptIdleForActivity(); aggro.tick(); ultimatePlanner.tick();
        tactics.tick();
        // If the tactics helper uses defensive haki in the middle of a ranged or dash move, both
        // of those moves are cancelled before they tick.
        if ((rangedCombat.busy() || dashCombat.busy()) && hasCombatTarget() && tactics.tryDefensiveHaki(getTarget())) {
            rangedCombat.cancel(); dashCombat.cancel();
        }
        rangedCombat.tick(); dashCombat.tick();
        // An AI-started attack is ended as soon as combat is disallowed. A nova runs on to its own
        // end.
        if (automaticCombatAction && !canActInCombat() && action() != DRAGON_NOVA) finishAction();
        // Tactical flight lasts at least 10 ticks and ends once the tactics helper is no longer
        // busy.
        if (canActInCombat() && action() == TACTICAL_FLIGHT && !tactics.busy()
                && actionTicks(0.0F) >= 10.0F) finishTacticalFlight();
        combatRecovery.tick(tactics.busy() || rangedCombat.busy() || dashCombat.busy());
        // Resets to zero the moment the target is lost or the entity is seated, demo, debug or
        // without AI.
        engagedTicks = hasCombatTarget() && !isNoAi() && !isOrderedToSit() && !isDemo() && !isDebugAnimation()
                ? Math.min(200, engagedTicks + 1) : 0;
        if (followUpTicks > 0) followUpTicks--;
        // The follow-up window also closes early if the target changes or becomes invalid.
        if (followUpTicks == 0 || followUpTarget != getTarget() || !hasCombatTarget()) followUpTarget = null;
        MilimWrathController.tick(this);
        bossEvent.setProgress(getHealth() / getMaxHealth());
        bossEvent.setVisible(!isDemo() && !isTame() && isAlive());
        // Once dead, cooldowns freeze and no timeline runs; tickDeath handles removal.
        if (!isAlive()) return;
        // Each cooldown pauses while its own action plays, so the recovery counts from the end of
        // the cast.
        if (burstCooldown > 0 && action() != BURST) burstCooldown--;
        if (novaCooldown > 0 && action() != DRAGON_NOVA) novaCooldown--;
        if (ultimateCooldown > 0 && action() != BURST && action() != DRAGON_NOVA) ultimateCooldown--;
        // The rest timer counts down only while canRest holds. Any activity sets it back to the
        // full 1200.
        if (canRest()) cuteCooldown = Math.max(0, cuteCooldown - 1); else cuteCooldown = CUTE_COOLDOWN_TICKS;
        if (kickCooldown > 0) kickCooldown--;
        if (heavyPunchCooldown > 0 && action() != HEAVY) heavyPunchCooldown--;
        if (isDemo() && tickCount == 6) startAction(demoAction);
        // A debug clip stops at its length and returns, so the normal timeline does not run for
        // that tick.
        int t = (int) actionTicks(0.0F); if (isDebugAnimation() && t >= debugDuration) { stopDebugAnimation(); return; }
        // Windups keep turning toward the target until the hit tick, so a moving target is still
        // met at contact.
        if (isCombatMelee() && t <= MELEE_HIT_TICK && hasCombatTarget()) faceCombatTarget(getTarget());
        if (action() == THROW_BLOCK && t > THROW_PICKUP_TICK && t <= THROW_RELEASE_TICK && hasCombatTarget())
            castYaw = (float) (Mth.atan2(getTarget().getZ() - getZ(), getTarget().getX() - getX()) * 180 / Math.PI) - 90;
        if (action() == KICK && t <= KICK_HIT_TICK) aimKick();
        if (action() == HEAVY && t <= HEAVY_HIT_TICK && canReachAttack(heavyPunchTarget, HEAVY)) faceCombatTarget(heavyPunchTarget, HEAVY);
        // Scripted actions pin the rotation to castYaw, and a nova also takes its pitch from the
        // aim.
        if (action() != NORMAL && action() != TACTICAL_FLIGHT) {
            if (action() == DRAGON_NOVA) { castYaw = novaAim.yaw(); setXRot(novaAim.pitch()); }
            setYRot(castYaw); setYHeadRot(castYaw); setYBodyRot(castYaw);
            // Horizontal motion is cancelled except during LEAP and combat punches, which may keep
            // moving while CombatGoal pursues.
            if (action() != LEAP && !isCombatMelee()) setDeltaMovement(0.0, isNoGravity() ? 0.0 : getDeltaMovement().y, 0.0);
        }
        switch (action()) {
            case CUTE -> { if (t >= CUTE_END_TICKS) endDemoOrAction(); }
            // A combat punch hits at 7 and ends at 12, and a demo or debug punch uses 8 and 16.
            // The hit happens only if attackContacts passes at that tick, wrapped by the dragon
            // aura.
            case MELEE -> { LivingEntity victim = getTarget(); if (t == (isCombatMelee() ? MELEE_HIT_TICK : 8) && attackContacts(victim, MELEE)) dragonAura.strike(false, () -> doHurtTarget(victim));
                if (t >= (isCombatMelee() ? MELEE_DURATION_TICKS : 16)) {
                    // The chain is decided at the punch's end: once the combo reaches 2, haki,
                    // heavy punch and kick are tried in that order. Otherwise it keeps punching
                    // while the combo is under 3 and the target is in reach. Example: combo 3 with
                    // no heavy or kick available ends the chain and asks for spacing.
                    if (isCombatMelee() && canActInCombat() && hasCombatTarget()) {
                        if (meleeCombo >= 2 && tactics.tryDefensiveHaki(victim)) { meleeCombo = 0; finishAction(); }
                        else if (meleeCombo >= 2 && heavyPunchCooldown <= 0 && canReachAttack(victim, HEAVY)) startAction(HEAVY);
                        else if (meleeCombo >= 2 && kickCooldown <= 0 && canReachAttack(victim, KICK)) { meleeCombo = 0; kickCooldown = 100; tactics.preferPursuit(100); startAction(KICK); }
                        else if (meleeCombo < 3 && inMeleeReach(victim)) startMelee(victim); else { meleeCombo = 0; finishAction(); combatSpacing.request(); }
                    }
                    else { meleeCombo = 0; endDemoOrAction(); } } }
            // The kick lands at its hit tick and ends at 22, then the tactics helper is asked to
            // favour pursuit for 100 ticks and spacing is requested.
            case KICK -> { if (t == KICK_HIT_TICK) hitKick(); if (t >= 22) { tactics.preferPursuit(100); endDemoOrAction(); combatSpacing.request(); } }
            case HEAVY -> { if (t == HEAVY_HIT_TICK) hitHeavyPunch(); if (t >= HEAVY_DURATION_TICKS) { tactics.preferPursuit(100); endDemoOrAction(); combatSpacing.request(); } }
            case PROUD -> { if (t >= 60) endDemoOrAction(); }
            case CURIOUS -> { if (t >= 64) endDemoOrAction(); }
            case STAND_UP -> { if (t >= 30) endDemoOrAction(); }
            // The charge sound plays once at CHARGE_START. Volleys fire whenever
            // BurstTimeline.shouldFire accepts the tick for the configured interval.
            case BURST -> { if (t == BurstTimeline.CHARGE_START) playSound(SoundEvents.BEACON_POWER_SELECT, 1.2F, 1.6F);
                if (BurstTimeline.shouldFire(t, FenleLioConfig.VOLLEY_INTERVAL.get())) fireVolley(t);
                if (t >= BurstTimeline.END) { tactics.preferPursuit(100); endDemoOrAction(); } }
            case THROW_BLOCK -> { blockThrow.animateTick(t); if (t >= THROW_END_TICK) endDemoOrAction(); }
            // The rise slows as the leap goes on: 0.13 at t 0, 0.065 at t 9, about 0.051 at t 11,
            // then a hover from 12. At 18 the action becomes FLY unless it is a debug clip.
            case LEAP -> { setDeltaMovement(0.0, t < 12 ? 0.13 * (1.0 - t / 18.0) : 0.0, 0.0);
                if (t >= 18 && !isDebugAnimation()) startAction(FLY); }
            case FLY -> { if (t >= 48) endDemoOrAction(); }
            case DEFEAT -> { if (t >= 30) endDemoOrAction(); }
            // Writes ACTION directly instead of calling startAction, so ACTION_START keeps
            // counting from the sit and the pose is not interrupted.
            case SIT -> { if (t >= 16 && !isDebugAnimation()) entityData.set(ACTION, SIT_IDLE); }
            case SIT_IDLE, TACTICAL_FLIGHT -> {}
            case CAST -> { if (t >= 16 && !rangedCombat.busy()) endDemoOrAction(); }
            case DRAGON_NOVA -> { if (t >= DragonNovaTimeline.END_TICKS) endDemoOrAction(); }
            // With no action and the rest timer at zero, one of three idle poses is picked at
            // random, each with a 1-in-3 chance, and the timer restarts.
            default -> { if (canRest() && cuteCooldown <= 0) { cuteCooldown = CUTE_COOLDOWN_TICKS;
                startAction(switch (random.nextInt(3)) { case 0 -> PROUD; case 1 -> CURIOUS; default -> CUTE; }); } }
        }
    }

    /**
     * The owner counts as moving if its velocity is non-trivial, or if it is the same owner as
     * last tick and its horizontal position changed by more than about 0.003 blocks.
     */
    private void updateOwnerMovement() {
        LivingEntity owner = getOwner();
        ownerMoving = owner != null && (owner.getDeltaMovement().horizontalDistanceSqr() > 1.0e-5
                || owner == observedOwner && lastOwnerPosition != null
                && owner.position().subtract(lastOwnerPosition).horizontalDistanceSqr() > 1.0e-5);
        observedOwner = owner; lastOwnerPosition = owner == null ? null : owner.position();
    }

    /**
     * Not needed while wandering, sitting, unable to reach the owner, or with the owner absent,
     * dead, spectating or on another level.
     */
    boolean needsOwnerFollowing() {
        LivingEntity owner = getOwner();
        if (owner == null || !owner.isAlive() || owner.isSpectator() || owner.level() != level()
                || isWandering() || isOrderedToSit() || unableToMoveToOwner()) return false;
        double distance = distanceToSqr(owner);
        // Squared distances: beyond 6 blocks the entity always follows, and between 2 and 6 blocks
        // only while the owner moves.
        return distance >= 36.0 || distance > 4.0
                && (ownerMoving || owner.getDeltaMovement().horizontalDistanceSqr() > 1.0e-5);
    }

    private boolean isIdleAction() {
        return action() == CUTE || action() == PROUD || action() == CURIOUS;
    }

    /**
     * Counts as movement if a path is active, it is sprinting, it has velocity, or its position
     * changed since the previous tick (xo, zo).
     */
    private boolean hasIdleMovement() {
        double dx = getX() - xo, dz = getZ() - zo;
        return !getNavigation().isDone() || isSprinting()
                || getDeltaMovement().horizontalDistanceSqr() > 1.0e-5 || dx * dx + dz * dz > 1.0e-5;
    }

    /**
     * Resting needs full calm: no action, no demo, debug, sit or target, standing on dry ground,
     * not riding, not moving, and no owner to follow.
     */
    private boolean canRest() {
        return action() == NORMAL && !isDemo() && !isDebugAnimation() && !isNoAi()
                && !isOrderedToSit() && onGround() && !isInLiquid() && !isPassenger()
                && !hasCombatTarget() && !hasIdleMovement() && !needsOwnerFollowing();
    }

    /**
     * Cancels a CUTE, PROUD or CURIOUS pose as soon as combat, following or movement begins.
     */
    private void interruptIdleForActivity() {
        if (isIdleAction() && !isDemo() && !isDebugAnimation()
                && (hasCombatTarget() || needsOwnerFollowing() || hasIdleMovement())) finishAction();
    }

    void finishTacticalFlight() { if (action() == TACTICAL_FLIGHT) finishAction(); }

    /**
     * Snaps rotation to the target at once, with no yaw offset and no turn limit, unlike
     * faceCombatTarget.
     */
    void faceRangedTarget(LivingEntity target) { castYaw = (float) (Mth.atan2(target.getZ() - getZ(), target.getX() - getX()) * 180 / Math.PI) - 90; getLookControl().setLookAt(target, 360, 360); setYRot(castYaw); setYHeadRot(castYaw); setYBodyRot(castYaw); }
    void finishRangedCast() { if (action() == CAST) finishAction(); tactics.preferPursuit(50); }
    void startDashMelee(LivingEntity target) { tactics.preferPursuit(60); startMelee(target); }
    boolean canActInCombat() { return isAlive() && !isNoAi() && !isOrderedToSit() && !isDemo() && !isDebugAnimation() && !isSleeping(); }
    public boolean isLeftPunch() { return isCombatMelee() && entityData.get(LEFT_PUNCH); }
    /**
     * The phase start is only restamped when the phase actually changes, so repeated calls with
     * the same phase keep the clip's timing.
     */
    void setDashPhase(int phase) { if (!level().isClientSide && entityData.get(DASH_PHASE) != phase) { entityData.set(DASH_PHASE_START, level().getGameTime()); entityData.set(DASH_PHASE, phase); } }
    public int dashPhase() { return entityData.get(DASH_PHASE); }
    public float dashPhaseTicks(float partialTick) { return Math.max(0.0F, level().getGameTime() - entityData.get(DASH_PHASE_START) + partialTick); }

    /**
     * Applies only in NORMAL while still on the same target. It clears spacing, follow-up and
     * combo state, then paths straight to the target at speed 1.45.
     */
    void recoverCombatPursuit(LivingEntity target) {
        if (!canActInCombat() || action() != NORMAL || target != getTarget()) return;
        combatSpacing.reset(); followUpTarget = null; followUpTicks = 0; meleeCombo = 0;
        tactics.reconsiderPursuit(); getNavigation().stop();
        getNavigation().moveTo(target, 1.45);
    }
    public boolean isCombatMelee() { return action() == MELEE && !isDemo() && !isDebugAnimation(); }
    private boolean inMeleeReach(LivingEntity target) {
        return canReachAttack(target, MELEE);
    }
    /**
     * Pre-check used to choose an attack; attackContacts is the test at the hit tick itself.
     */
    private boolean canReachAttack(LivingEntity target, int attack) {
        return target != null && target.level() == level() && target.isAlive()
                && canAttack(target) && hasLineOfSight(target) && MilimMeleeContact.canReach(this, target, attack);
    }
    /**
     * Also refuses while sleeping, and refuses an AI-started attack that has lost permission to
     * fight, so a hit cannot land after the entity was ordered to sit.
     */
    private boolean attackContacts(LivingEntity target, int attack) {
        return !isSleeping() && (!automaticCombatAction || canActInCombat()) && target != null
                && target.level() == level() && target.isAlive() && canAttack(target) && hasLineOfSight(target)
                && MilimMeleeContact.hits(this, target, attack);
    }
    private void faceCombatTarget(LivingEntity target) {
        faceCombatTarget(target, MELEE);
    }

    /**
     * During a combat punch's windup the yaw turns at most 18 degrees per tick toward the target;
     * in every other case it snaps. Each attack adds its own yaw offset from the contact helper.
     */
    private void faceCombatTarget(LivingEntity target, int attack) {
        float desiredYaw = (float) (Mth.atan2(target.getZ() - getZ(), target.getX() - getX()) * 180 / Math.PI)
                - 90 + MilimMeleeContact.yawOffset(this, attack);
        castYaw = isCombatMelee() && actionTicks(0.0F) < MELEE_HIT_TICK
                ? Mth.approachDegrees(getYRot(), desiredYaw, 18.0F) : desiredYaw;
        getLookControl().setLookAt(target, 360, 360);
        setYRot(castYaw); setYHeadRot(castYaw); setYBodyRot(castYaw);
    }
    /**
     * Odd combo counts use the left punch: the first punch is left, the second right, the third
     * left.
     */
    private void startMelee(LivingEntity target) {
        meleeCombo++; entityData.set(LEFT_PUNCH, (meleeCombo & 1) == 1);
        startAction(MELEE); faceCombatTarget(target);
    }
    private void aimKick() {
        if (kickTarget == null || !kickTarget.isAlive()) return;
        float targetYaw = (float) (Mth.atan2(kickTarget.getZ() - getZ(), kickTarget.getX() - getX()) * 180 / Math.PI) - 90;
        castYaw = targetYaw + KICK_YAW_OFFSET;
    }
    /**
     * The damage comes from the kick base scaled by the Satanael bonus. Knockback is applied only
     * when the aura strike reports success: 0.52 horizontally away from the entity plus 0.2
     * upward, and hurtMarked makes the server send that velocity to the victim's client.
     */
    private void hitKick() {
        LivingEntity victim = kickTarget;
        if (!attackContacts(victim, KICK)) return;
        if (dragonAura.strike(false, () -> victim.hurt(getBaseDamageSource(),
                MilimSatanaelBonuses.kickDamage(this, KICK_DAMAGE)))) {
            followUpTarget = victim; followUpTicks = 40; satanaelCombat.contact(victim);
            // Vertical difference is dropped so the push stays horizontal.
            Vec3 away = victim.position().subtract(position()).multiply(1.0, 0.0, 1.0).normalize();
            victim.setDeltaMovement(away.scale(0.52).add(0.0, 0.2, 0.0)); victim.hurtMarked = true;
            setLastHurtMob(victim); playSound(SoundEvents.PLAYER_ATTACK_KNOCKBACK, 1.0F, 0.9F);
        }
    }
    private void hitHeavyPunch() {
        LivingEntity victim = heavyPunchTarget;
        if (!attackContacts(victim, HEAVY)) return;
        if (dragonAura.strike(true, () -> doHurtTarget(victim, 3.0F))) {
            // If the victim stands directly above or below, the away vector is near zero, so the
            // push falls back to the entity's facing.
            Vec3 away = victim.position().subtract(position()).multiply(1.0, 0, 1.0).normalize();
            if (away.lengthSqr() < 1e-6) away = forward();
            victim.setDeltaMovement(away.scale(1.2).add(0, 0.35, 0)); victim.hurtMarked = true;
            playSound(SoundEvents.PLAYER_ATTACK_KNOCKBACK, 1.0F, 0.7F);
        }
    }

    /**
     * Allies include the owner and the owner's other pets, as defined in isAlliedTo.
     */
    @Override public boolean canAttack(LivingEntity target) { return target != this && !isAlliedTo(target) && super.canAttack(target); }
    @Override public DamageSource getBaseDamageSource() { return dragonAura.decorate(super.getBaseDamageSource()); }
    @Override
    public boolean doHurtTarget(Entity target, float multiplier) {
        boolean hit = super.doHurtTarget(target, multiplier);
        if (hit && target instanceof LivingEntity living) satanaelCombat.contact(living);
        return hit;
    }
    void tickSatanaelCombat(SkillStorage skills, ManasSkillInstance skill, boolean fighting) {
        satanaelCombat.tick(skills, skill, fighting);
    }
    void recordSatanaelContact(LivingEntity target) { satanaelCombat.contact(target); }

    /**
     * Only while tamed with a known owner: the owner and any TamableAnimal with the same owner
     * UUID count as allies.
     */
    @Override
    public boolean isAlliedTo(Entity other) {
        if (isTame() && getOwnerUUID() != null) {
            if (getOwnerUUID().equals(other.getUUID())) return true;
            if (other instanceof TamableAnimal pet && getOwnerUUID().equals(pet.getOwnerUUID())) return true;
        }
        return super.isAlliedTo(other);
    }

    private void endDemoOrAction() { if (isDemo()) vanish(); else finishAction(); }
    private void vanish() { ((ServerLevel) level()).sendParticles(ParticleTypes.END_ROD, getX(), getY() + 1.0, getZ(), 24, 0.35, 0.75, 0.35, 0.05); discard(); }

    /**
     * Collects living entities within the configured range box, excluding itself, allies,
     * spectators and invulnerable players. BurstTimeline.isInFront then keeps those in front of
     * the facing direction within range.
     */
    public List<LivingEntity> burstTargets() {
        double range = FenleLioConfig.BURST_RANGE.get(); Vec3 f = forward();
        return level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(range),
                target -> target != this && !isAlliedTo(target) && target.isAlive() && !target.isSpectator()
                        && !(target instanceof Player p && p.getAbilities().invulnerable)
                        && BurstTimeline.isInFront(target.position().subtract(position()).x, target.position().subtract(position()).y, target.position().subtract(position()).z, f.x, f.z, range));
    }

    /**
     * Each volley launches one star per target, plus 11 untargeted stars in a fan.
     */
    private void fireVolley(int tick) {
        ServerLevel server = (ServerLevel) level(); List<LivingEntity> targets = burstTargets();
        // The volley number comes from the tick: with FIRST_VOLLEY at f and interval 4, tick f + 8
        // is volley 2. Targeted stars get ids index + volley * 7.
        int volley = (tick - BurstTimeline.FIRST_VOLLEY) / FenleLioConfig.VOLLEY_INTERVAL.get(), index = 0;
        for (LivingEntity target : targets) DragonStarEntity.launch(server, this, target, releaseOrigin(),
                target.getBoundingBox().getCenter(), index++ + volley * 7, false);
        // The fan runs from -5 to +5 steps of 0.12 rad (about ±34 degrees), with reach 22, 26 and
        // 30 and height offsets -0.7, -0.3 and +0.1 cycling by i mod 3. For example, i 0 turns
        // -0.6 rad and lands 22 blocks out, 0.7 below the release point.
        for (int i = 0; i < 11; i++) {
            Vec3 dir = forward().yRot((i - 5) * 0.12F);
            Vec3 end = releaseOrigin().add(dir.scale(22 + i % 3 * 4)).add(0, i % 3 * 0.4 - 0.7, 0);
            DragonStarEntity.launch(server, this, null, releaseOrigin(), end, i + volley * 11, true);
        }
        server.playSound(null, blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 1.6F, 1.4F + random.nextFloat() * 0.2F);
        if (tick == BurstTimeline.FIRST_VOLLEY) playSound(SoundEvents.TRIDENT_THUNDER.value(), 1.3F, 1.8F);
    }

    /**
     * hostileAttempt is judged before damage is applied, so a blocked or zero-damage hit from a
     * valid enemy still counts as provocation.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        LivingEntity previousTarget = getTarget();
        boolean wasDancing = action() == DANCE;
        boolean hostileAttempt = !level().isClientSide && amount > 0.0F
                && !isInvulnerable() && source.getEntity() instanceof LivingEntity attacker
                && attacker.isAlive() && canAttack(attacker);
        // A hostile hit on a dancing, non-demo instance interrupts the dance and cancels sitting
        // before the superclass processes damage.
        if (wasDancing && hostileAttempt && !isDemo() && !isDebugAnimation()) {
            dance.interrupt(); setOrderedToSit(false); setInSittingPose(false);
        }
        boolean wasOrderedToSit = isOrderedToSit();
        boolean result = super.hurt(source, amount);
        // Aggro is only updated if the entity was not already sitting before the hit.
        if (!wasOrderedToSit) aggro.attacked(source, amount, previousTarget);
        if (wasDancing && result && !level().isClientSide) dance.interrupt();
        if (!wasOrderedToSit && hostileAttempt)
            satanaelCombat.contact((LivingEntity) source.getEntity());
        // Any hit or attempt restarts the rest timer. An idle pose is cut short, and a debug clip
        // is cleared with it.
        if (result || hostileAttempt) cuteCooldown = CUTE_COOLDOWN_TICKS;
        if (isIdleAction() && (result || hostileAttempt && !isDemo() && !isDebugAnimation())) {
            entityData.set(DEBUG_ANIMATION, ""); finishAction();
        }
        return result;
    }

    /**
     * The same validity test as the stale-target check in tick: same level, alive and attackable.
     */
    boolean hasCombatTarget() {
        LivingEntity target = getTarget(); return target != null && target.level() == level() && target.isAlive() && canAttack(target);
    }

    /**
     * Drops every combat plan and switches to the attacker. Short attacks and idle poses end
     * immediately, while ultimates, flight and throws keep running.
     */
    void prioritizeAttacker(LivingEntity attacker) {
        tactics.cancelForRetarget(); rangedCombat.cancel(); dashCombat.cancel();
        followUpTarget = null; followUpTicks = 0; engagedTicks = 0; meleeCombo = 0;
        clearTarget(); setTarget(attacker); getNavigation().stop();
        if (isIdleAction() || action() == MELEE || action() == KICK
                || action() == HEAVY || action() == CAST) finishAction();
    }
    /**
     * Starts the DEFEAT clip with gravity on, so the body falls. tickDeath removes it after 30
     * ticks, the length of that clip.
     */
    @Override public void die(DamageSource source) {
        entityData.set(DEBUG_ANIMATION, "");
        if (!level().isClientSide) startAction(DEFEAT);
        setNoGravity(false); super.die(source);
    }
    /**
     * Replaces the superclass death timing with a 30-tick fall, followed by the POOF event and
     * removal on the server.
     */
    @Override protected void tickDeath() { deathTime++; if (deathTime >= 30 && !level().isClientSide) { level().broadcastEntityEvent(this, EntityEvent.POOF); remove(Entity.RemovalReason.KILLED); } }
    /**
     * The custom payload is sent before the player joins the bar and after they leave it.
     */
    @Override public void startSeenByPlayer(ServerPlayer player) { super.startSeenByPlayer(player); bossEvent.setVisible(!isDemo() && !isTame() && isAlive()); PacketDistributor.sendToPlayer(player, new MilimBossBarPayload(bossEvent.getId(), true)); bossEvent.addPlayer(player); }
    @Override public void stopSeenByPlayer(ServerPlayer player) { super.stopSeenByPlayer(player); bossEvent.removePlayer(player); PacketDistributor.sendToPlayer(player, new MilimBossBarPayload(bossEvent.getId(), false)); }
    public boolean removeWhenFarAway(double distance) { return false; }
    @Override protected boolean shouldDespawnInPeaceful() { return false; }

    /**
     * FenleLioDebug marks a demo copy so it is discarded on load. FenleLioRestTimer marks that
     * CuteCooldown holds a valid rest timer.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag); tag.putBoolean("FenleLioDebug", isDemo());
        tag.putInt("BurstCooldown", burstCooldown);
        tag.putInt("NovaCooldown", novaCooldown);
        tag.putInt("UltimateCooldown", ultimateCooldown);
        // Loading trusts CuteCooldown only when this marker is present.
        tag.putInt("CuteCooldown", cuteCooldown); tag.putBoolean("FenleLioRestTimer", true);
        tag.putInt("KickCooldown", kickCooldown);
        tag.putInt("HeavyPunchCooldown", heavyPunchCooldown);
        blockThrow.save(tag); rangedCombat.save(tag); dashCombat.save(tag); dance.save(tag);
    }
    /**
     * The energy upgrade is re-applied after the full load so that it sees the saved values.
     */
    @Override public void load(CompoundTag tag) { super.load(tag); MilimEnergyUpgrade.migrate(this); }
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Saves without an Items list keep equipment in HandItems/ArmorItems; rebuild the list from those
        if (!tag.contains("Items")) {
            // Works on a copy so the caller's tag is not changed.
            tag = tag.copy();
            ListTag items = new ListTag();
            // Order matches the lookup below: indices 0 and 1 read HandItems 0 and 1, and indices
            // 2..5 read ArmorItems 0..3 as feet, legs, chest, head. Entries without an id are
            // skipped.
            EquipmentSlot[] slots = {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND,
                    EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST,
                    EquipmentSlot.HEAD};
            for (int i = 0; i < slots.length; i++) {
                // The slot byte comes from getSlotId for the matching equipment slot, so the
                // rebuilt list lands where the container expects it.
                CompoundTag item = tag.getList(i < 2 ? "HandItems" : "ArmorItems", Tag.TAG_COMPOUND)
                        .getCompound(i < 2 ? i : i - 2).copy();
                if (item.contains("id")) {
                    item.putByte("Slot", (byte) getSlotId(slots[i]));
                    items.add(item);
                }
            }
            tag.put("Items", items);
        }
        super.readAdditionalSaveData(tag); blockThrow.load(tag); rangedCombat.load(tag);
        dashCombat.load(tag); followUpTarget = null; followUpTicks = 0;
        engagedTicks = 0; ultimatePlanner.reset(); combatRecovery.reset();
        automaticCombatAction = false; dance.load(tag);
        // A saved base of exactly 30 or 50 is raised to BASE_ATTACK_DAMAGE; any other value is
        // kept.
        AttributeInstance attackDamage = getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackDamage != null && (attackDamage.getBaseValue() == 30.0
                || attackDamage.getBaseValue() == 50.0)) attackDamage.setBaseValue(BASE_ATTACK_DAMAGE);
        // Transient combat state is never restored from a save: combo, follow-up, engagement,
        // planners and Satanael state all restart.
        meleeCombo = 0; discardOnLoad = tag.getBoolean("FenleLioDebug"); satanaelCombat.reset();
        // Cooldowns are clamped to the current config maximum, so a lowered config cannot leave a
        // longer wait behind. A missing nova or heavy-punch entry falls back to its default.
        burstCooldown = Mth.clamp(tag.getInt("BurstCooldown"), 0,
                Math.max(FenleLioConfig.BURST_COOLDOWN_MIN.get(), FenleLioConfig.BURST_COOLDOWN_MAX.get()));
        novaCooldown = tag.contains("NovaCooldown") ? Mth.clamp(tag.getInt("NovaCooldown"), 0,
                Math.max(FenleLioConfig.NOVA_COOLDOWN_MIN.get(), FenleLioConfig.NOVA_COOLDOWN_MAX.get())) : CUTE_COOLDOWN_TICKS;
        ultimateCooldown = Mth.clamp(tag.getInt("UltimateCooldown"), 0, ULTIMATE_RECOVERY_TICKS);
        kickCooldown = tag.getInt("KickCooldown");
        heavyPunchCooldown = tag.contains("HeavyPunchCooldown")
                ? Mth.clamp(tag.getInt("HeavyPunchCooldown"), 0, 400) : 200;
        cuteCooldown = tag.getBoolean("FenleLioRestTimer") && tag.contains("CuteCooldown") ? Mth.clamp(tag.getInt("CuteCooldown"),
                0, CUTE_COOLDOWN_TICKS) : CUTE_COOLDOWN_TICKS;
        // Synced animation state restarts clean. A sitting entity resumes SIT_IDLE directly,
        // without replaying the sit-down clip.
        setNoGravity(false); entityData.set(LEFT_PUNCH, false); entityData.set(DASH_PHASE, 0);
        entityData.set(NOVA_RECOVERY_START, -1);
        entityData.set(DEBUG_ANIMATION, "");
        if (isOrderedToSit()) entityData.set(ACTION, SIT_IDLE);
    }

    /**
     * A leg overlay plays the run cycle while a combat punch moves. The body controller handles
     * everything else.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "punch_legs", 2, state -> isCombatMelee() && state.isMoving()
                ? state.setAndContinue(RUN_LEGS) : PlayState.STOP));
        controllers.add(new SyncedController(this));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
    public double getBoneResetTime() { return danceBoneResetTime; }
    /**
     * Dash phases take priority only in NORMAL. PREVIEW looks at the debug id, and unknown ids
     * show idle.
     */
    public RawAnimation animationForState(boolean moving) {
        if (action() == NORMAL && dashPhase() > 0) return switch (dashPhase()) {
            case 1 -> DASH_START_ANIM;
            case 2 -> DASH_LOOP_ANIM;
            default -> DASH_STOP_ANIM;
        };
        if (action() == PREVIEW) return switch (entityData.get(DEBUG_ANIMATION)) {
            case "animation.walk" -> WALK; case "animation.run" -> RUN;
            case "animation.heavy_punch" -> HEAVY_PUNCH; default -> IDLE;
        };
        return switch (action()) {
            case CUTE -> CUTE_ANIM;
            case MELEE -> isLeftPunch() ? ATTACK_LEFT : ATTACK;
            case KICK -> KICK_ANIM;
            case HEAVY -> HEAVY_PUNCH;
            case BURST -> BURST_ANIM;
            case LEAP -> LEAP_ANIM;
            case TACTICAL_FLIGHT, FLY -> FLY_ANIM;
            case DEFEAT -> DEFEAT_ANIM;
            case SIT -> SIT_ANIM;
            case SIT_IDLE -> SIT_IDLE_ANIM;
            case PROUD -> PROUD_ANIM;
            case CURIOUS -> CURIOUS_ANIM;
            case STAND_UP -> STAND_UP_ANIM;
            case CAST -> VOLLEY_ANIM;
            case THROW_BLOCK -> THROW_ANIM;
            case DANCE -> DANCE_ANIM;
            case DRAGON_NOVA -> entityData.get(NOVA_RECOVERY_START) >= 0 ? NOVA_RECOVERY_ANIM : NOVA_ANIM;
            default -> moving ? (isSprinting() ? RUN : WALK) : IDLE;
        };
    }

    /**
     * Sets the blend length before each clip change. exit turns true once a finished one-shot
     * clip's length has passed in NORMAL, such as PROUD at 60 ticks, giving a zero-length snap to
     * idle. A seated clip reaching SIT_IDLE uses the same rule at 16 ticks.
     */
    private PlayState animate(AnimationState<MilimEntity> state) {
        RawAnimation previous = state.getController().getCurrentRawAnimation();
        String clip = previous == null || previous.getAnimationStages().isEmpty() ? ""
                : previous.getAnimationStages().getFirst().animationName();
        // Clip lengths in action ticks, keyed by the name of the clip now playing. A length of
        // Integer.MAX_VALUE never reaches exit.
        int endTick = switch (clip) {
            case "animation.idle_cute" -> CUTE_END_TICKS; case "animation.side_kick" -> 22;
            case "animation.idle_proud" -> 60; case "animation.idle_curious" -> 64;
            case "animation.stand_up" -> 30; case "animation.attack", "animation.attack_left" -> 16; case NOVA_RECOVERY_ANIM_ID -> 28;
            case "animation.aura_volley" -> 28; case "animation.dragon_star_diffusion_burst" -> BurstTimeline.END;
            case "animation.sit" -> action() == SIT_IDLE ? 16 : Integer.MAX_VALUE; default -> Integer.MAX_VALUE;
        };
        boolean exit = dashPhase() == 0 && (action() == NORMAL || action() == SIT_IDLE && clip.equals("animation.sit"))
                && !state.isMoving() && actionTicks(state.getPartialTick()) >= endTick;
        boolean leavingDance = clip.equals(DANCE_ANIM_ID) && action() != DANCE;
        RawAnimation next = animationForState(state.isMoving());
        // The blend length is only changed when the clip changes or no blend is already in
        // progress, so an active blend keeps its length.
        if (!next.equals(previous) || state.getController().getAnimationState() != AnimationController.State.TRANSITIONING)
            state.getController().transitionLength(action() == DRAGON_NOVA ? entityData.get(NOVA_RECOVERY_START) >= 0 ? 4 : 1
                    : dashPhase() > 1 ? 0 : dashPhase() == 1 ? 2 : leavingDance
                    ? (entityData.get(FAST_DANCE_EXIT) ? 2 : 8)
                    : action() == DANCE ? 6 : exit ? 0 : action() == MELEE ? 2 : 4);
        return state.setAndContinue(next);
    }

    /**
     * Body controller whose clip time follows the synced server ticks, and which restarts the
     * dance and punch clips when a new action instance begins.
     */
    static class SyncedController extends AnimationController<MilimEntity> {
        private float partial; private long meleeStart = Long.MIN_VALUE;
        private long danceStart = Long.MIN_VALUE;
        private double danceBoneResetUntil = Double.NEGATIVE_INFINITY;

        SyncedController(MilimEntity entity) {
            super(entity, "body", 4, entity::animate);
            setOverrideEasingTypeFunction(e -> getAnimationState() == State.TRANSITIONING
                    ? EasingType.EASE_IN_OUT_SINE : null);
        }
        /**
         * While the dance clip is still showing after the action ended, a longer bone reset is
         * kept until at least 6 seconds of seek time have passed. A new ACTION_START for a dance
         * or combat punch forces the same clip to restart from the beginning.
         */
        @Override
        public void process(GeoModel<MilimEntity> model, AnimationState<MilimEntity> state, Map<String, GeoBone> bones, Map<String, BoneSnapshot> snapshots, double seekTime, boolean crashIfBoneMissing) {
            partial = state.getPartialTick();
            if (DANCE_ANIM.equals(getCurrentRawAnimation()) && animatable.action() != DANCE) {
                animatable.danceBoneResetTime = animatable.entityData.get(FAST_DANCE_EXIT) ? 2.0 : 8.0;
                danceBoneResetUntil = seekTime + Math.max(5.0, animatable.danceBoneResetTime) + 1.0;
            } else if (seekTime >= danceBoneResetUntil) {
                animatable.danceBoneResetTime = 5.0;
            }
            if (animatable.action() == DANCE) { long start = animatable.entityData.get(ACTION_START);
                if (start != danceStart) { forceAnimationReset(); danceStart = start; } }
            if (animatable.isCombatMelee()) { long start = animatable.entityData.get(ACTION_START);
                if (start != meleeStart) { forceAnimationReset(); meleeStart = start; } }
            super.process(model, state, bones, snapshots, seekTime, crashIfBoneMissing);
        }
        /**
         * Scripted actions take their time from animationTicks, so a punch or burst frame matches
         * the server's hit tick. Looping actions (FLY, TACTICAL_FLIGHT, SIT_IDLE) and previews
         * other than heavy_punch keep the controller's own time, and a dash uses its phase time.
         */
        @Override
        protected double adjustTick(double tick) { double local = super.adjustTick(tick);
            if ((getAnimationState() == State.RUNNING || getAnimationState() == State.PAUSED) && animatable.action() == NORMAL && animatable.dashPhase() > 0) return animatable.dashPhaseTicks(partial);
            return (getAnimationState() == State.RUNNING || getAnimationState() == State.PAUSED) && animatable.action() != NORMAL && animatable.action() != FLY && animatable.action() != TACTICAL_FLIGHT && animatable.action() != SIT_IDLE && !(animatable.action() == PREVIEW && !animatable.entityData.get(DEBUG_ANIMATION).equals("animation.heavy_punch")) ? animatable.animationTicks(partial) : local; }
    }

    /**
     * Holds movement, look and jump while scripted actions, debug clips or sitting run. A combat
     * punch is excluded so that CombatGoal can chase during it.
     */
    private final class ScriptedGoal extends Goal {
        ScriptedGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP)); }
        public boolean canUse() { return action() != NORMAL && !isCombatMelee() || isDebugAnimation() || isOrderedToSit(); }
        public void start() { getNavigation().stop(); }
    }

    /**
     * Squared distances: 144 is 12 blocks, 100 is 10 and 4096 is 64. After 200 engaged ticks, a
     * target with 200+ max health within 12 blocks opens a close opportunity that overrides the
     * pursuit preference. A spread burst is tried first, then a nova at 10..64 blocks or in the
     * close case, and otherwise any ready burst.
     */
    private boolean tryCombatUltimate(LivingEntity target) {
        if (!canActInCombat() || engagedTicks < 60 || ultimateCooldown > 0
                || !hasLineOfSight(target)) return false;
        double distance = distanceToSqr(target);
        boolean closeOpportunity = engagedTicks >= 200 && target.getMaxHealth() >= 200.0F && distance <= 144.0;
        if (tactics.prefersPursuit() && !closeOpportunity) return false;
        boolean burstReady = burstCooldown <= 0 && (closeOpportunity
                && distance < FenleLioConfig.BURST_RANGE.get() * FenleLioConfig.BURST_RANGE.get()
                || burstPlanner.wantsBurst(target, burstCooldown, false));
        if (burstReady && ultimatePlanner.prefersSpread(target) && castDragonStarBurst(false)) return true;
        if (novaCooldown <= 0 && distance <= 64.0 * 64.0 && target.getMaxHealth() >= 200.0F
                && (distance >= 100.0 || closeOpportunity)
                && ultimatePlanner.canAimNova(target)
                && castDragonNova(false)) return true;
        return burstReady && castDragonStarBurst(false);
    }

    /**
     * Runs each tick while a valid target exists in NORMAL or during a combat punch. It chooses
     * the next move in a fixed priority order.
     */
    private final class CombatGoal extends Goal {
        private int nextPathRequestTick, blockedChaseTicks, pursuitTicks;

        CombatGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
        @Override public void start() { nextPathRequestTick = 0; blockedChaseTicks = 0;
            pursuitTicks = 0; }
        /**
         * The pursuit counter caps at 100 and gates the dash attempt at 20.
         */
        private void pursue(LivingEntity target) {
            pursuitTicks = Math.min(100, pursuitTicks + 1);
            PathNavigation navigation = getNavigation();
            // A new path is requested at most every 10 ticks, and only if the path is finished or
            // the target changed block.
            if (tickCount >= nextPathRequestTick && (navigation.isDone()
                    || !target.blockPosition().equals(navigation.getTargetPos()))) {
                navigation.moveTo(target, 1.45); nextPathRequestTick = tickCount + 10;
            }
            navigation.setSpeedModifier(1.45);
            // Stuck detection: 20 ticks pressed against a wall without moving on dry ground forces
            // a path recompute.
            if (!navigation.isDone() && onGround() && horizontalCollision
                    && getDeltaMovement().horizontalDistanceSqr() < 1.0e-5 && !isInLiquid()
                    && !isPassenger()) {
                if (++blockedChaseTicks >= 20) { navigation.recomputePath(); blockedChaseTicks = 0; }
            } else blockedChaseTicks = 0;
            if (!meleeApproach.tick(target)) setSprinting(!navigation.isDone());
        }
        @Override public boolean canUse() {
            return canActInCombat() && hasCombatTarget()
                    && (action() == NORMAL || isCombatMelee());
        }
        @Override public boolean requiresUpdateEveryTick() { return true; }
        /**
         * During a punch it only chases or holds position. In NORMAL it tries, in order: follow-up
         * ranged, ultimates, spacing, melee, stalled-pursuit ranged, tactics, dash, ranged, block
         * throw, and finally pursuit.
         */
        @Override
        public void tick() {
            if (!canActInCombat()) return;
            LivingEntity target = getTarget();
            if (!hasCombatTarget()) return;
            if (isCombatMelee()) {
                if (!inMeleeReach(target)) pursue(target);
                else { setSprinting(false); getNavigation().stop(); }
                return;
            }
            if (action() != NORMAL) return;
            if (dashCombat.busy() || rangedCombat.busy()) return;
            if (tactics.busy()) { setSprinting(false); getNavigation().stop(); return; }
            getLookControl().setLookAt(target, 30, 30);
            double distance = distanceToSqr(target);
            // A kick victim within its 40-tick window gets one ranged follow-up attempt, and the
            // window closes once it starts.
            if (followUpTarget == target && rangedCombat.tryStart(target, true)) {
                followUpTarget = null; followUpTicks = 0; return;
            }
            if (tryCombatUltimate(target)) { combatSpacing.reset(); meleeCombo = 0; return; }
            if (combatSpacing.tick(target)) return;
            // Ranged is skipped while the tactics helper prefers pursuit, unless the target stands
            // more than 1.25 blocks higher.
            if (inMeleeReach(target)) { pursuitTicks = 0; startMelee(target); }
            else if (rangedCombat.tryStartAfterStalledPursuit(target,
                    tactics.stalledPursuitTicks(target))) pursuitTicks = 0;
            else if (tactics.choose(target, distance)) { setSprinting(false); getNavigation().stop(); }
            else if (pursuitTicks >= 20 && dashCombat.tryStart(target)) pursuitTicks = 0;
            else if (!(tactics.prefersPursuit() && !(target.getY() > getY() + 1.25))
                    && rangedCombat.tryStart(target, false)) pursuitTicks = 0;
            else if (blockThrow.tryStart(target)) pursuitTicks = 0;
            else { meleeCombo = 0; pursue(target); }
        }
        /**
         * Clears sprint, path and the refresh timer so that the next start begins with a fresh
         * path.
         */
        @Override public void stop() { setSprinting(false); getNavigation().stop();
            nextPathRequestTick = 0; blockedChaseTicks = 0; }
    }
}
