/*
 * Starts a dance while the entity is idle on the ground and can hear jukebox playback. The dance
 * ends when the music stops, when conditions fail, or when a combat target appears. interrupt()
 * records the game tick and the playback ids audible at that moment, so tick() will not restart
 * for that music; save and load keep this record.
 */
package dev.fenlelio.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

final class MilimDance {
  private final MilimEntity milim;
  private MilimJukeboxMusic.Playback music;
  /**
   * MIN_VALUE means never interrupted, so every start time compares after it.
   */
  private long interruptedAt = Long.MIN_VALUE;
  /**
   * Ids of playback audible at interruptedAt; playback that started earlier is excluded by the
   * time check alone.
   */
  private final Set<UUID> interruptedSameTick = new HashSet<>();

  MilimDance(MilimEntity milim) {
    this.milim = milim;
  }

  void tick() {
    if (milim.action() == MilimEntity.DANCE) {
      if (milim.hasCombatTarget()) {
        interrupt();
        milim.setOrderedToSit(false);
        milim.setInSittingPose(false);
      } else if (!available() || music == null || !MilimJukeboxMusic.isAudible(milim, music)) {
        music = null;
        milim.finishDance(false);
      } else {
        milim.setInSittingPose(false);
      }
      return;
    }

    music = null;
    if (!available() || milim.hasCombatTarget() || !idleAction()) return;
    // Skip playback that was already playing when the last dance was interrupted.
    for (var playing : MilimJukeboxMusic.audible(milim)) {
      // For example, if the dance was interrupted at tick 1000, playback started at 990 is
      // skipped, playback started at 1000 is skipped only if its id is in the set, and playback
      // started at 1001 may dance.
      if (playing.startedAt() < interruptedAt
          || playing.startedAt() == interruptedAt && interruptedSameTick.contains(playing.id())) continue;
      music = playing;
      milim.setInSittingPose(false);
      milim.startAction(MilimEntity.DANCE);
      return;
    }
  }

  private boolean available() {
    return milim.isAlive() && !milim.isNoAi() && !milim.isDemo() && !milim.isDebugAnimation()
        && milim.onGround() && !milim.isInLiquid() && !milim.isPassenger();
  }

  private boolean idleAction() {
    return switch (milim.action()) {
      case MilimEntity.NORMAL, MilimEntity.CUTE, MilimEntity.SIT, MilimEntity.SIT_IDLE, MilimEntity.PROUD, MilimEntity.CURIOUS -> true;
      default -> false;
    };
  }

  void interrupt() {
    if (milim.level().isClientSide) return;
    long now = milim.level().getGameTime();
    // The set resets on a new tick and adds up across several interrupts within the same tick.
    if (interruptedAt != now) interruptedSameTick.clear();
    interruptedAt = now;
    if (music != null) interruptedSameTick.add(music.id());
    for (var playing : MilimJukeboxMusic.audible(milim)) interruptedSameTick.add(playing.id());
    music = null;
    if (milim.action() == MilimEntity.DANCE) milim.finishDance(true);
  }

  void save(CompoundTag tag) {
    // Nothing is written when the dance was never interrupted; load then falls back to MIN_VALUE.
    if (interruptedAt == Long.MIN_VALUE) return;
    tag.putLong("NanodaInterruptedAt", interruptedAt);
    var sessions = new ListTag();
    for (var id : interruptedSameTick) {
      var session = new CompoundTag();
      session.putUUID("Id", id);
      sessions.add(session);
    }
    tag.put("NanodaInterruptedSessions", sessions);
  }

  void load(CompoundTag tag) {
    music = null;
    interruptedAt = tag.contains("NanodaInterruptedAt", Tag.TAG_LONG)
        ? tag.getLong("NanodaInterruptedAt") : Long.MIN_VALUE;
    interruptedSameTick.clear();
    var sessions = tag.getList("NanodaInterruptedSessions", Tag.TAG_COMPOUND);
    for (int i = 0; i < sessions.size(); i++) {
      var session = sessions.getCompound(i);
      if (session.hasUUID("Id")) interruptedSameTick.add(session.getUUID("Id"));
    }
  }
}
