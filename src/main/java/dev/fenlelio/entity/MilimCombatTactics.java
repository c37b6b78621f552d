/*
 * Runs the entity's scripted skill use in combat. Each tick counts down the cooldowns, keeps the
 * listed passive skills switched on, uses the barrier, and watches whichever skill is held in one
 * fixed ability slot until it should be let go. choose() returns true when a skill is already held
 * or a new move was started, and false when pursuit is preferred or nothing applies. Skills start
 * through begin(), which binds them to the slot and starts holding them; press() begins a skill
 * and releases it at once. Stall tracking watches whether the entity stands still while chasing
 * one target, which can trigger a climb toward a nearby ledge.
 */
package dev.fenlelio.entity;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.config.ability.skill.ExtraSkillConfig;
import io.github.manasmods.tensura.entity.projectile.magic.AuraBulletProjectile;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

final class MilimCombatTactics {
  /**
   * Key number that every skill is bound to and held on; tick() also matches the held skill by
   * this number.
   */
  private static final int SLOT = 2;
  /**
   * Skills switched on every 20 ticks, when present, off, and able to be toggled.
   */
  private static final String[] PASSIVES = {"magic_sense", "dragon_ear", "infinite_regeneration", "physical_attack_nullification", "magic_nullification"};

  private final MilimEntity milim;
  /**
   * Skill currently held on SLOT, or null; busy() and most branches depend on it.
   */
  private ManasSkillInstance active;
  /**
   * heldTicks mirrors the skill system's hold duration; the cooldowns drop by one per tick;
   * stalledTicks is capped at 100.
   */
  private int heldTicks, barrierCooldown, hakiCooldown, movementCooldown, pursuitTicks, specialCooldown, stalledTicks;
  private LivingEntity stalledTarget;
  private Vec3 stalledPosition = Vec3.ZERO;
  /**
   * Flight state: the height to reach before steering, a latch set once that height is reached,
   * and the landing spot.
   */
  private double flightClearanceY;
  private boolean flightCleared;
  private Vec3 flightExit = Vec3.ZERO;

  MilimCombatTactics(MilimEntity milim) {
    this.milim = milim;
  }

  boolean busy() {
    return active != null;
  }

  /**
   * Reads 0 for any target other than the one being tracked.
   */
  int stalledPursuitTicks(LivingEntity target) {
    return target == stalledTarget ? stalledTicks : 0;
  }

  void cancelForRetarget() {
    // The held skill is dropped without firing, and pursuit is then preferred for at least 40
    // ticks.
    release(false);
    preferPursuit(40);
  }

  boolean prefersPursuit() {
    // After most releases both timers run (60 and 100 ticks), so choose() skips haki for that
    // time.
    return pursuitTicks > 0 || specialCooldown > 0;
  }

  void preferPursuit(int ticks) {
    // Takes the max, so a shorter request never cuts an existing longer window.
    pursuitTicks = Math.max(pursuitTicks, ticks);
  }

  void reconsiderPursuit() {
    pursuitTicks = 0;
  }

  /**
   * Skill identifier that removeLegacyBullet strips whenever the entity has it.
   */
  private static final ResourceLocation REMOVED_BULLET = ResourceLocation.fromNamespaceAndPath("tensura", "magic_bullet");

  void tick() {
    // Runs before the ability check, so the skill is stripped even while the entity cannot act.
    removeLegacyBullet();
    trackStalledPursuit();
    if (barrierCooldown > 0) barrierCooldown--;
    if (hakiCooldown > 0) hakiCooldown--;
    if (movementCooldown > 0) movementCooldown--;
    if (pursuitTicks > 0) pursuitTicks--;
    if (specialCooldown > 0) specialCooldown--;
    // An entity that cannot act loses any held skill, unfired.
    if (!milim.canActInCombat()) {
      release(false);
      return;
    }

    if (milim.tickCount % 20 == 0) {
      for (var name : PASSIVES) {
        var skill = skill(name);
        if (skill != null && !skill.isToggled() && skill.canBeToggled(milim) && skill.canInteractSkill(milim)) {
          skill.setToggled(true);
          skill.onToggleOn(milim);
          SkillAPI.getSkillsFrom(milim).checkAndMarkDirty(skill);
        }
      }

      var sense = skill("magic_sense");
      // Only reachable when the loop above could not toggle magic_sense on. Pressing it is then
      // tried when tickCount is 20, 120, 220 and so on.
      if (active == null && milim.hasCombatTarget() && sense != null && !sense.isToggled() && milim.tickCount % 100 == 20) {
        press("magic_sense");
      }
    }

    // Triggers when the barrier attribute is not positive. The 160-tick cooldown is set before
    // pressing, so a failed press also waits.
    if (active == null && milim.hasCombatTarget() && barrierCooldown <= 0
        && (milim.action() == MilimEntity.NORMAL || milim.isCombatMelee())
        && milim.getAttributeValue(TensuraAttributes.MULTILAYER_BARRIER) <= 0) {
      barrierCooldown = 160;
      press("multilayer_barrier");
    }

    if (active == null) return;
    var target = milim.getTarget();
    // A lost, dead or unattackable target, or a skill that can no longer be used, cancels the hold
    // unfired.
    if (target == null || !target.isAlive() || !milim.canAttack(target) || !active.canInteractSkill(milim)) {
      release(false);
      return;
    }

    // Confirms the skill system still holds this skill on SLOT; if it was released elsewhere, the
    // local state is cleared to match.
    var held = SkillAPI.getSkillsFrom(milim).getHeldSkills().stream()
        .filter(skill -> skill.getSkill() == active.getSkill() && skill.getKeyNumber() == SLOT)
        .findFirst();
    if (held.isEmpty()) {
      release(false);
      return;
    }
    heldTicks = held.get().getDuration();
    var name = active.getSkillId().getPath();
    if (name.equals("demon_lord_haki")) {
      // Haki is held for up to 20 ticks, and fires early once the target is more than 10 blocks
      // away (100 = 10²).
      if (heldTicks >= 20 || milim.distanceToSqr(target) > 100) release(true);
    } else if (name.equals("flight")) {
      // Flight continues only while the tactical flight action is running; release() ends that
      // action.
      if (milim.action() != MilimEntity.TACTICAL_FLIGHT) {
        release(false);
        return;
      }
      // Rise straight up until clear, then steer toward the chosen exit.
      if (milim.getY() >= flightClearanceY) flightCleared = true;
      // While climbing, the entity aims 6 blocks straight up; once cleared, it aims at eye height
      // above the exit so it steers horizontally toward it.
      aim(!flightCleared ? milim.position().add(0, 6, 0) : flightExit.add(0, milim.getEyeHeight(), 0));
      int castTime = ((Magic) active.getSkill()).getCastingTime(active, milim);
      // The entity counts as over the exit when it is within 0.8 blocks of it horizontally (0.64 =
      // 0.8²) and a box shifted 0.6 down touches blocks, meaning ground is just below.
      boolean overExit = flightCleared
          && milim.position().subtract(flightExit).horizontalDistanceSqr() < 0.64
          && milim.level().getBlockCollisions(milim, milim.getBoundingBox().deflate(0.01).move(0, -0.6, 0))
          .iterator().hasNext();
      // A hard limit of cast time plus 100 ticks ends the flight even if the exit is never
      // reached.
      if (heldTicks >= castTime + 100 || overExit) release(true);
    }
  }

  /**
   * Priority order is stall rescue, barrier, blink, pursuit gate, then haki. distance is compared
   * with 24*24, so it is expected squared.
   */
  boolean choose(LivingEntity target, double distance) {
    if (active != null) return true;
    // A rescue needs at least 40 ticks of standing still.
    if (movementCooldown <= 0 && stalledTicks >= 40 && tryFlightRescue(target)) return true;
    if (barrierCooldown <= 0 && milim.getAttributeValue(TensuraAttributes.MULTILAYER_BARRIER) <= 0) {
      barrierCooldown = 160;
      if (press("multilayer_barrier")) return true;
    }
    if (movementCooldown <= 0 && (distance > 24 * 24 || !milim.hasLineOfSight(target))) {
      // The cooldown is set even when the blink fails, so blink attempts are at least 120 ticks
      // apart.
      movementCooldown = 120;
      if (blinkNear(target)) return true;
    }
    // Returning false here leaves the caller's pursuit to run.
    if (prefersPursuit()) return false;
    if (tryDefensiveHaki(target)) return true;
    return false;
  }

  /**
   * Counts ticks spent within 0.5 blocks (0.25 squared) of one spot while chasing the same target
   * in NORMAL action with no held skill. For example, a 0.6-block step re-anchors the spot and
   * resets the count to 0.
   */
  private void trackStalledPursuit() {
    var target = milim.getTarget();
    if (target == null || !target.isAlive() || !milim.canActInCombat() || milim.action() != MilimEntity.NORMAL || active != null) {
      stalledTicks = 0;
      stalledTarget = null;
      return;
    }
    if (target != stalledTarget || milim.position().distanceToSqr(stalledPosition) > 0.25) {
      stalledTarget = target;
      stalledPosition = milim.position();
      stalledTicks = 0;
      return;
    }
    stalledTicks = Math.min(100, stalledTicks + 1);
  }

  private boolean tryFlightRescue(LivingEntity target) {
    // Only applies on the ground, out of liquid, not riding or ridden, once navigation has given
    // up, and while melee cannot reach.
    if (!milim.onGround() || milim.isInLiquid() || milim.isPassenger() || milim.isVehicle()
        || !milim.getNavigation().isDone() || MilimMeleeContact.canReach(milim, target, MilimEntity.MELEE)) return false;
    var bounds = milim.getBoundingBox().deflate(0.01);
    // Requires a block within 0.25 blocks to the side, so a wall is pressing against the entity.
    if (!milim.level().getBlockCollisions(milim, bounds.inflate(0.25, 0, 0.25)).iterator().hasNext()) return false;
    var exit = findFlightExit(target);
    if (exit == null) return false;
    // Climb height is at least 2.5 above the current height and half a block above the exit. For
    // example, at y 64 with an exit at 67, max(66.5, 67.5) gives 67.5.
    double y = Math.max(milim.getY() + 2.5, exit.y + 0.5);
    // The column straight up to that height must be free of blocks, and flight must start.
    if (milim.level().getBlockCollisions(milim, bounds.expandTowards(0, y - milim.getY(), 0)).iterator().hasNext() || !begin("flight")) return false;
    movementCooldown = 200;
    flightExit = exit;
    flightClearanceY = y;
    flightCleared = false;
    aim(milim.position().add(0, 6, 0));
    milim.startAction(MilimEntity.TACTICAL_FLIGHT);
    stalledTicks = 0;
    return true;
  }

  // Looks for a standable, collision-free spot 1-4 blocks higher, preferring the direction of the target.
  private Vec3 findFlightExit(LivingEntity target) {
    // Horizontal direction to the target, falling back to the facing direction when the target is
    // nearly straight above or below.
    var toward = target.position().subtract(milim.position()).multiply(1, 0, 1);
    if (toward.lengthSqr() < 0.01) toward = milim.forward();
    toward = toward.normalize();
    // Radius is the outer loop, so every angle at 2 blocks is tried before 3. Angles run ahead,
    // diagonals, sides, then behind, and heights run from highest down.
    for (int radius = 2; radius <= 4; radius++) {
      for (double angle : new double[] {0, Math.PI / 4, -Math.PI / 4, Math.PI / 2, -Math.PI / 2, Math.PI}) {
        var candidate = milim.position().add(toward.yRot((float) angle).scale(radius));
        for (int dy = 4; dy >= 1; dy--) {
          var feet = BlockPos.containing(candidate.x, milim.getY() + dy, candidate.z);
          var destination = Vec3.atBottomCenterOf(feet);
          var level = milim.level();
          var bounds = milim.getBoundingBox().move(destination.subtract(milim.position()));
          if (level.hasChunkAt(feet) && level.getWorldBorder().isWithinBounds(bounds)
              && level.getFluidState(feet).isEmpty()
              && level.getBlockState(feet.below()).isFaceSturdy(level, feet.below(), Direction.UP)
              && level.noCollision(milim, bounds)) return destination;
        }
      }
    }
    return null;
  }

  boolean tryDefensiveHaki(LivingEntity target) {
    // Needs the target within 10 blocks; the 300-tick cooldown is set before begin, so a failed
    // start also waits.
    if (active != null || specialCooldown > 0 || hakiCooldown > 0 || milim.distanceToSqr(target) >= 100 || !needsHaki(target)) return false;
    hakiCooldown = 300;
    return begin("demon_lord_haki");
  }

  /**
   * Haki is skipped if the target already has fear, or if own EP is not more than double the
   * target's. Otherwise it is used below half health, or when at least two hostile living entities
   * are within 8 blocks, the target included.
   */
  private boolean needsHaki(LivingEntity target) {
    if (target.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.FEAR))) return false;
    double enemyEP = TensuraStorages.getExistenceFrom(target).getEP();
    if (TensuraStorages.getExistenceFrom(milim).getEP() <= enemyEP * 2) return false;
    if (milim.getHealth() < milim.getMaxHealth() * .5f) return true;
    return milim.level().getEntitiesOfClass(LivingEntity.class, milim.getBoundingBox().inflate(8),
            enemy -> enemy.isAlive() && milim.canAttack(enemy)
                && (enemy == target || enemy.getLastHurtMob() == milim || enemy instanceof Mob mob && mob.getTarget() == milim))
        .size() >= 2;
  }

  // Strips the removed magic bullet skill, including any projectile it is still charging.
  private void removeLegacyBullet() {
    var skills = SkillAPI.getSkillsFrom(milim);
    skills.getSkill(REMOVED_BULLET).ifPresent(bullet -> {
      var charging = milim.level().getEntity(bullet.getOrCreateTag().getInt("BulletID"));
      // Only a projectile this entity owns that still has noPhysics set is discarded.
      if (charging instanceof AuraBulletProjectile projectile && projectile.getOwner() == milim && projectile.noPhysics) {
        projectile.discard();
      }
      bullet.getOrCreateTag().putInt("BulletID", 0);
      bullet.getOrCreateTag().putInt("PowerScale", 0);
      // Loops over a copy, so releasing skills cannot disturb the loop.
      for (var held : List.copyOf(skills.getHeldSkills())) {
        if (held.getSkill() == bullet.getSkill()) {
          skills.handleSkillRelease(bullet, held.getKeyNumber(), held.getMode(), false);
        }
      }
      skills.forgetSkill(REMOVED_BULLET, null);
      var abilities = TensuraStorages.getAbilityFrom(milim);
      if (abilities.removeSkillFromPresets(bullet.getSkill())) abilities.markDirty();
    });
  }

  /**
   * Aims at a point 2.5 blocks from the target on the entity's side, just below foot level, so the
   * view ray lands on the ground there.
   */
  private boolean blinkNear(LivingEntity target) {
    var skill = skill("spatial_motion");
    if (skill == null) return false;
    var away = milim.position().subtract(target.position()).multiply(1, 0, 1).normalize();
    aim(target.position().add(away.scale(2.5)).add(0, -0.01, 0));
    var range = ConfigRegistry.getConfig(ExtraSkillConfig.class).SpatialMotion;
    var hit = ObjectSelectionHelper.getPlayerPOVHitResult(milim.level(), milim, ClipContext.Fluid.NONE,
        skill.isMastered(milim) ? range.blinkRangeMastered : range.blinkRange);
    // Only the top face of a block is accepted; the destination is the block space above it.
    if (hit.getType() != HitResult.Type.BLOCK || hit.getDirection() != Direction.UP) return false;
    var pos = hit.getBlockPos().relative(hit.getDirection());
    var destination = Vec3.atBottomCenterOf(pos);
    var bounds = milim.getBoundingBox().move(destination.subtract(milim.position()));
    if (!milim.level().hasChunkAt(pos) || !milim.level().getWorldBorder().isWithinBounds(bounds)
        || !milim.level().noCollision(milim, bounds)
        || destination.distanceToSqr(milim.position()) < 9) return false;
    return press("spatial_motion");
  }

  private void aim(Vec3 point) {
    milim.getLookControl().setLookAt(point.x, point.y, point.z, 360, 360);
    // Yaw uses atan2(z, x) minus 90 to match the game's yaw convention. For example, a point
    // straight along +z gives 90 − 90 = 0. Pitch is negated, so looking up is negative.
    var delta = point.subtract(milim.getEyePosition());
    float yaw = (float) Math.toDegrees(Mth.atan2(delta.z, delta.x)) - 90;
    milim.setYRot(yaw);
    milim.setYHeadRot(yaw);
    milim.setYBodyRot(yaw);
    milim.setXRot((float) -Math.toDegrees(Mth.atan2(delta.y, delta.horizontalDistance())));
  }

  private ManasSkillInstance skill(String name) {
    // Returns null when the entity lacks the skill in the tensura namespace.
    return SkillAPI.getSkillsFrom(milim).getSkill(ResourceLocation.fromNamespaceAndPath("tensura", name)).orElse(null);
  }

  private boolean begin(String name) {
    var candidate = skill(name);
    // Rejects skills that are missing, unusable, or on cooldown.
    if (candidate == null || !candidate.canInteractSkill(milim) || candidate.onCoolDown(0)) return false;
    var abilities = TensuraStorages.getAbilityFrom(milim);
    // The slot is rebound and marked dirty before the hold starts, and stays rebound even if
    // starting fails.
    abilities.setAbilitySlot(SLOT, candidate.getSkill(), 0);
    abilities.markDirty();
    if (!SkillAPI.getSkillsFrom(milim).startHoldSkill(candidate, SLOT, 0)) return false;
    active = candidate;
    heldTicks = 0;
    return true;
  }

  private boolean press(String name) {
    if (!begin(name)) return false;
    // Releases straight after beginning, for instant one-shot casts.
    release(true);
    return true;
  }

  private boolean release(boolean fire) {
    if (active == null) return false;
    var name = active.getSkillId().getPath();
    SkillAPI.getSkillsFrom(milim).handleSkillRelease(active, SLOT, 0, false);
    active = null;
    milim.setXRot(0);
    // Tactical flight is ended on every release, whichever skill was held.
    milim.finishTacticalFlight();
    // Barrier and magic sense releases set no cooldown and no pursuit preference.
    if (!name.equals("multilayer_barrier") && !name.equals("magic_sense")) {
      specialCooldown = 60;
      preferPursuit(100);
    }
    return fire;
  }
}
